/*
 * Sends command E2 01 with a card type and a two-byte timeout, and parses the reply into a card
 * type byte, a serial number and a two-byte ATQA. The layout matches CardActivateCommand, except
 * that the serial here may be up to 1024 bytes.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.quickpass.QPCardType;

@CommandEntity(code = { (byte) 0xE2, 0x01 }, responseClass = CardSearchCommand.CardSearchResponse.class)
public class CardSearchCommand extends PlainRequest {
    @CommandField(maxLength = 1, minLength = 1, index = 0, formatter = QPCardTypeFormatter.class, description = "")
    private QPCardType qPCardType;
    @CommandField(maxLength = 2, minLength = 2, index = 1, formatter = TwoByteIntFormatter.class, description = "")
    private int timeOut;

    public CardSearchCommand(QPCardType qpCardType, int timeOut) {
        if(qpCardType != null)
            this.qPCardType = qpCardType;
        this.timeOut = timeOut;
    }

    @ResponseEntity
    public static class CardSearchResponse extends FinalResult {
        @CommandField(index = 0, maxLength = 1, minLength = 1, formatter = ByteFormatter.class, description = "")
        private byte qpCardType;
        /**
         * Variable length up to 1024 bytes with no minimum, followed at index 2 by the fixed
         * two-byte ATQA.
         */
        @CommandField(index = 1, maxLength = 1024, formatter = ByteArrayFormatter.class, description = "")
        private byte[] cardSerialNo;
        @CommandField(index = 2, maxLength = 2, minLength = 2, formatter = ByteArrayFormatter.class, description = "ATQA")
        private byte[] ATQA;

        public byte getQpCardType() {
            return qpCardType;
        }

        public byte[] getCardSerialNo() {
            return cardSerialNo;
        }

        public byte[] getAtqa() {
            return ATQA;
        }
    }
}
