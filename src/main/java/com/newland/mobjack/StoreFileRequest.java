/*
 * Stores a named byte payload, then decodes a one-byte StorageResult from the response through the
 * nested StorageResultMapping, which WriteRecordRequest reuses as well.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.storage.StorageResult;

@CommandEntity(commandCode = {(byte) 0xc1, 0x03}, responseClass = StoreFileRequest.StoreFileResponse.class)
public class StoreFileRequest extends PlainRequest {

    @PackField(description = "", index = 0, maxLen = 12, converter = StringSerializer.class)
    private String recordName;

    // A payload of up to 1024 bytes, passed to ByteArraySerializer as the very array the caller
    // supplied.
    @PackField(description = "", index = 1, maxLen = 1024, converter = ByteArraySerializer.class)
    private byte[] content;

    public StoreFileRequest(String recordName, byte[] content) {
        this.recordName = recordName;
        this.content = content;
    }

    @ResponseEntity
    public static class StoreFileResponse extends FinalResult {

        /**
         * fixLen 1 matches the one-byte entries in the mapping table.
         */
        @PackField(description = "", index = 0, maxLen = 1, fixLen = 1, converter = StorageResultMapping.class)
        private StorageResult result;

        public StorageResult getResult() {
            return result;
        }

    }

    // Static and public so other annotations can name it; it maps StorageResult through a table of
    // three single-byte codes.
    public static class StorageResultMapping extends EnumMapping {

        public StorageResultMapping() {
            super(StorageResult.class, new byte[][]{new byte[]{0x00},
                    new byte[]{0x01}, new byte[]{0x02}});
        }

    }
}
