/*
 * Sends command E2 09 with one block-number byte and parses the reply into BlockReadResponse,
 * whose data field is declared as exactly 16 bytes.
 */
package com.newland.mobjack;

@CommandEntity(code = { (byte) 0xE2, 0x09 }, responseClass = BlockReadCommand.BlockReadResponse.class)
public class BlockReadCommand extends PlainRequest {
    @CommandField(maxLength = 1, minLength = 1, index = 0, formatter = OneByteIntFormatter.class, description = "")
    private int blockNo;

    public BlockReadCommand(int blockNo) {
        this.blockNo = blockNo;
    }

    @ResponseEntity
    public static class BlockReadResponse extends FinalResult {
        /**
         * Fixed at 16 bytes, while BlockWriteCommand writes only 4.
         */
        @CommandField(maxLength = 16, minLength = 16, index = 0, formatter = ByteArrayFormatter.class, description = "Data")
        private byte[] data;

        public byte[] getData() {
            return data;
        }
    }
}
