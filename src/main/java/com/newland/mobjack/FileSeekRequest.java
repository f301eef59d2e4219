/*
 * Moves the position in an open device file under command 0xC1 0x05. It sends the handle, a
 * two-byte offset and a one-byte mode in that order, and the response carries no fields.
 */
package com.newland.mobjack;

@MessageSpec(command = {(byte) 0xc1, 0x05}, responseType = FileSeekRequest.FileSeekResponse.class)
public class FileSeekRequest extends PlainRequest {

    @FieldSpec(label = "文件句柄", order = 0, maxLength = 2, length = 2, converter = TwoByteIntegerSerializer.class)
    int fileHandle;
    // DeviceFile.setPos passes its pos argument straight into this two-byte field.
    @FieldSpec(label = "位移数", order = 1, maxLength = 2, length = 2, converter = TwoByteIntegerSerializer.class)
    int offset;
    // DeviceFile.setPos always sends 1 here.
    @FieldSpec(label = "偏移模式", order = 2, maxLength = 1, length = 1, converter = IntegerSerializer.class)
    int seekMode;

    public FileSeekRequest(int fileHandle, int offset, int seekMode) {
        this.fileHandle = fileHandle;
        this.offset = offset;
        this.seekMode = seekMode;
    }

    @ResultSpec
    public static class FileSeekResponse extends FinalResult {

    }

}
