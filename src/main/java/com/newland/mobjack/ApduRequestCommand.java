/*
 * Wraps a raw byte payload in command E2 03 and parses the reply into ApduResponse. Both the
 * request and the reply carry one byte-array field of up to 1024 bytes.
 */
package com.newland.mobjack;

@CommandEntity(code = { (byte) 0xE2, 0x03 }, responseClass = ApduRequestCommand.ApduResponse.class)
public class ApduRequestCommand extends PlainRequest {
    @CommandField(maxLength = 1024, index = 0, formatter = ByteArrayFormatter.class, description = "")
    private byte[] req;

    public ApduRequestCommand(byte[] req) {
        this.req = req;
    }

    @ResponseEntity
    public static class ApduResponse extends FinalResult {
        @CommandField(maxLength = 1024, index = 0, formatter = ByteArrayFormatter.class, description = "")
        private byte[] data;

        public byte[] getData() {
            return data;
        }
    }
}
