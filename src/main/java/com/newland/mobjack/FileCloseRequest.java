/*
 * Closes a device file by sending, under command 0xC1 0x02, the two-byte handle that an open
 * response returned. The response carries no fields.
 */
package com.newland.mobjack;

@MessageSpec(command = {(byte) 0xc1, 0x02}, responseType = FileCloseRequest.FileCloseResponse.class)
public class FileCloseRequest extends PlainRequest {
	/**
	 * 文件句柄
	 */
	@FieldSpec(label = "文件句柄", order = 0, maxLength = 2, length = 2, converter = TwoByteIntegerSerializer.class)
	int fileHandle;

	public FileCloseRequest(int fileHandle) {
		this.fileHandle = fileHandle;
	}
	
	@ResultSpec
	public static class FileCloseResponse extends FinalResult{
		
	}

}
