/*
 * Writes one record: a name, a four-byte record number, two search strings and up to 1024 bytes of
 * content. These are packed with the same converters and limits as ReadRecordRequest, plus the
 * content field at index 4. The response decodes a one-byte StorageResult using StoreFileRequest's
 * mapping.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.storage.StorageResult;

@CommandEntity(commandCode = {(byte) 0xc1, 0x04}, responseClass = WriteRecordRequest.WriteRecordResponse.class)
public class WriteRecordRequest extends PlainRequest {

    @PackField(description = "", index = 0, maxLen = 12, converter = StringSerializer.class)
    private String recordName;

    // A primitive int autoboxes to the Integer that FourByteIntegerSerializer checks for; four
    // bytes cover the full int range.
    @PackField(description = "", index = 1, maxLen = 4, fixLen = 4, converter = FourByteIntegerSerializer.class)
    private int recordNo;

    @PackField(description = "", index = 2, maxLen = 32, converter = StringSerializer.class)
    private String params1;

    @PackField(description = "", index = 3, maxLen = 32, converter = StringSerializer.class)
    private String params2;

    // The constructor keeps the caller's array rather than a copy, so later changes to that array
    // show up in this field.
    @PackField(description = "", index = 4, maxLen = 1024, converter = ByteArraySerializer.class)
    private byte[] content;

    public WriteRecordRequest(String recordName, int recordNo, String params1,
                              String params2, byte[] content) {
        this.recordName = recordName;
        this.recordNo = recordNo;
        this.params1 = params1;
        this.params2 = params2;
        this.content = content;
    }

    @ResponseEntity
    public static class WriteRecordResponse extends FinalResult {

        /**
         * Shares StoreFileRequest.StorageResultMapping, so both commands decode their results from
         * one table.
         */
        @PackField(description = "", index = 0, maxLen = 1, fixLen = 1, converter = StoreFileRequest.StorageResultMapping.class)
        private StorageResult result;

        public StorageResult getResult() {
            return result;
        }

    }

}
