/*
 * Asks for the current position in an open device file, under command 0xC1 0x0A. It sends the
 * two-byte handle and gets back one position field.
 */
package com.newland.mobjack;

@MessageSpec(command = {(byte) 0xc1, 0x0a}, responseType = FilePosRequest.FilePosResponse.class)
public class FilePosRequest extends PlainRequest {

	@FieldSpec(label = "文件句柄", order = 0, maxLength = 2, length = 2, converter = TwoByteIntegerSerializer.class)
	int fileHandle;

	public FilePosRequest(int fileHandle) {
		this.fileHandle = fileHandle;
	}
	
	@ResultSpec
	public static class FilePosResponse extends FinalResult{
		/**
		 * Two bytes, the same width as the offset that FileSeekRequest sends. DeviceFile.getPos
		 * returns it.
		 */
		@FieldSpec(label = "指针位置", order = 0, maxLength = 2, length = 2, converter = TwoByteIntegerSerializer.class)
		int position;
		public int getPosition(){
			return position;
		}
	}

}
