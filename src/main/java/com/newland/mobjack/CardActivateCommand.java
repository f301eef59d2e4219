/*
 * Sends command E2 10 with a card type and a two-byte timeout, then reads the reply into
 * CardActivateResponse, whose three fields are exposed through getters. The request carries the
 * card type as the QPCardType enum, but the reply keeps it as a raw byte.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.quickpass.QPCardType;

@CommandEntity(code = { (byte) 0xE2, 0x10 }, responseClass = CardActivateCommand.CardActivateResponse.class)
public class CardActivateCommand extends PlainRequest {
    @CommandField(maxLength = 1, minLength = 1, index = 0, formatter = QPCardTypeFormatter.class, description = "")
    private QPCardType qPCardType;
    @CommandField(maxLength = 2, minLength = 2, index = 1, formatter = TwoByteIntFormatter.class, description = "")
    private int timeOut;

    public CardActivateCommand(QPCardType qPCardType, int timeOut) {
        this.qPCardType = qPCardType;
        this.timeOut = timeOut;
    }

    @ResponseEntity
    public static class CardActivateResponse extends FinalResult {
        @CommandField(index = 0, maxLength = 1, minLength = 1, formatter = ByteFormatter.class, description = "")
        private byte qPCardType;
        /**
         * The serial has no minLength and a limit of 200 bytes, so its length can vary; the ATQA
         * after it is fixed at two bytes.
         */
        @CommandField(index = 1, maxLength = 200, formatter = ByteArrayFormatter.class, description = "")
        private byte[] serial;
        @CommandField(index = 2, maxLength = 2, minLength = 2, formatter = ByteArrayFormatter.class, description = "ATQA")
        private byte[] atqa;

        public byte[] getAtqa() {
            return atqa;
        }

        public byte[] getSerial() {
            return serial;
        }

        /**
         * Returns the raw byte rather than a QPCardType, so callers map it themselves.
         */
        public byte getQpCardType() {
            return qPCardType;
        }
    }
}
