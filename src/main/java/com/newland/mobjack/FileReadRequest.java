/*
 * Reads from an open device file under command 0xC1 0x03. It sends the two-byte handle followed by
 * a two-byte length to read.
 */
package com.newland.mobjack;

@MessageSpec(command = {(byte) 0xc1, 0x03}, responseType = FileReadRequest.FileReadResponse.class)
public class FileReadRequest extends PlainRequest {

	@FieldSpec(label = "文件句柄", order = 0, maxLength = 2, length = 2, converter = TwoByteIntegerSerializer.class)
	int fileHandle;
	@FieldSpec(label = "读取长度", order = 1, maxLength = 2, length = 2, converter = TwoByteIntegerSerializer.class)
	int readLength;


	public FileReadRequest(int fileHandle, int readLength) {
		this.fileHandle = fileHandle;
		this.readLength = readLength;
	}
	
	@ResultSpec
	public static class FileReadResponse extends FinalResult{
		/**
		 * Variable length up to maxLength 1024. DeviceFile.read copies it into the caller's buffer
		 * and returns its length.
		 */
		@FieldSpec(label = "读取的数据", order = 0, maxLength = 1024, converter = ByteArraySerializer.class)
		byte[] data;
		public byte[] getData(){
			return data;
		}
	}

}
