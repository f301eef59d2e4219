/*
 * A request that names a record by its name, its number and two search strings, each packed with
 * the converter and limits declared on its field. The nested response exposes the record content
 * as raw bytes.
 */
package com.newland.mobjack;

@CommandEntity(commandCode = {(byte) 0xc1, 0x05}, responseClass = ReadRecordRequest.ReadRecordResponse.class)
public class ReadRecordRequest extends PlainRequest {

    // Index values 0 to 3 number the four request fields; the name is capped at 12 and each search
    // string at 32.
    @PackField(description = "", index = 0, maxLen = 12, converter = StringSerializer.class)
    private String recordName;

    // recordNo is a primitive int, which autoboxes to the Integer that FourByteIntegerSerializer
    // requires, and fixLen 4 matches that converter's width.
    @PackField(description = "", index = 1, maxLen = 4, fixLen = 4, converter = FourByteIntegerSerializer.class)
    private int recordNo;

    @PackField(description = "", index = 2, maxLen = 32, converter = StringSerializer.class)
    private String params1;

    @PackField(description = "", index = 3, maxLen = 32, converter = StringSerializer.class)
    private String params2;

    public ReadRecordRequest(String recordName, int recordNo, String params1,
                             String params2) {
        this.recordName = recordName;
        this.recordNo = recordNo;
        this.params1 = params1;
        this.params2 = params2;
    }

    @ResponseEntity
    public static class ReadRecordResponse extends FinalResult {

        /**
         * Raw bytes of up to 1024, which getContent returns without copying.
         */
        @PackField(description = "", index = 4, maxLen = 1024, converter = ByteArraySerializer.class)
        private byte[] content;

        public byte[] getContent() {
            return content;
        }

    }
}
