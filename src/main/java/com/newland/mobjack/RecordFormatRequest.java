/*
 * A request that describes a record layout: a name plus five two-byte integers giving a record
 * length and an offset and length for each of two search fields. The six fields carry indices 0 to
 * 5, and the nested response adds nothing to FinalResult.
 */
package com.newland.mobjack;

@CommandEntity(commandCode = {(byte) 0xc1, 0x01}, responseClass = RecordFormatRequest.RecordFormatResponse.class)
public class RecordFormatRequest extends PlainRequest {

    @PackField(description = "", index = 0, maxLen = 12, converter = StringSerializer.class)
    private String recordName;

    // Each of the five numeric fields uses TwoByteIntegerSerializer with fixLen 2, so every one
    // must fit two bytes.
    @PackField(description = "每条记录长度", index = 1, maxLen = 2, fixLen = 2, converter = TwoByteIntegerSerializer.class)
    private int recordLength;

    // The params1 pair comes at indices 2 and 3 and the params2 pair at 4 and 5, each an offset
    // followed by its length.
    @PackField(description = "", index = 2, maxLen = 2, fixLen = 2, converter = TwoByteIntegerSerializer.class)
    private int params1Offset;

    @PackField(description = "检索字段 1 的长度", index = 3, maxLen = 2, fixLen = 2, converter = TwoByteIntegerSerializer.class)
    private int params1Length;

    @PackField(description = "", index = 4, maxLen = 2, fixLen = 2, converter = TwoByteIntegerSerializer.class)
    private int params2Offset;

    @PackField(description = "检索字段 2 的长度", index = 5, maxLen = 2, fixLen = 2, converter = TwoByteIntegerSerializer.class)
    private int params2Length;

    // Values are stored without range checks; a two-byte width can hold only 0 to 65535 unsigned
    // or -32768 to 32767 signed, so 70000 cannot be represented.
    public RecordFormatRequest(String recordName, int recordLength,
                               int params1Offset, int params1Length, int params2Offset,
                               int params2Length) {
        this.recordName = recordName;
        this.recordLength = recordLength;
        this.params1Offset = params1Offset;
        this.params1Length = params1Length;
        this.params2Offset = params2Offset;
        this.params2Length = params2Length;
    }

    @ResponseEntity
    public static class RecordFormatResponse extends FinalResult {

    }
}
