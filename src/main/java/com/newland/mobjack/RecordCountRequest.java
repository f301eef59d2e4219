/*
 * Asks how many records exist under a name; the response decodes a four-byte count through
 * HexIntegerSerializer.
 */
package com.newland.mobjack;

@CommandEntity(commandCode = {(byte) 0xc1, 0x02}, responseClass = RecordCountRequest.RecordCountResponse.class)
public class RecordCountRequest extends PlainRequest {

    @PackField(description = "", index = 0, maxLen = 12, converter = StringSerializer.class)
    private String recordName;

    public RecordCountRequest(String recordName) {
        this.recordName = recordName;
    }

    @ResponseEntity
    public static class RecordCountResponse extends FinalResult {

        /**
         * The four bytes are read as hex text and parsed in base 16, so a count whose text exceeds
         * 7FFFFFFF would throw on decode.
         */
        @PackField(description = "", index = 0, maxLen = 4, fixLen = 4, converter = HexIntegerSerializer.class)
        private int recordCount;

        public int getRecordCount() {
            return recordCount;
        }

    }
}
