/*
 * A request with no fields, tagged with a two-byte command code; its response yields an eight-byte
 * securityRandom value decoded by ByteArraySerializer and returned without copying.
 */
package com.newland.mobjack;

@CommandEntity(commandCode = {(byte) 0xf1, 0x02}, responseClass = SecurityRandomMessage.SecurityRandomResponse.class)
public class SecurityRandomMessage extends PlainRequest {

    @ResponseEntity
    public static class SecurityRandomResponse extends FinalResult {

        @PackField(description = "", index = 0, maxLen = 8, fixLen = 8, converter = ByteArraySerializer.class)
        private byte[] securityRandom;

        public byte[] getSecurityRandom() {
            return securityRandom;
        }
    }
}
