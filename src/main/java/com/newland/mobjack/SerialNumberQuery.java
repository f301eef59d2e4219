/*
 * Sends command E2 11 with no request fields and reads back a serial number of up to 200 bytes,
 * available through getSerial.
 */
package com.newland.mobjack;

@CommandEntity(code = { (byte) 0xE2, 0x11 }, responseClass = SerialNumberQuery.SerialNumberQueryResponse.class)
public class SerialNumberQuery extends PlainRequest {

    @ResponseEntity
    public static class SerialNumberQueryResponse extends FinalResult {
        @CommandField(maxLength = 200, index = 0, formatter = ByteArrayFormatter.class, description = "")
        private byte[] serial;

        public byte[] getSerial() {
            return serial;
        }
    }
}
