/*
 * Asks for the length of a device file by name, under command 0xC1 0x06. The response carries one
 * length field.
 */
package com.newland.mobjack;

@MessageSpec(command = {(byte) 0xc1, 0x06}, responseType = FileLengthRequest.FileLengthResponse.class)
public class FileLengthRequest extends PlainRequest {

	@FieldSpec(label = "文件名称", order = 0, maxLength = 128, converter = StringSerializer.class)
	String fileName;

	public FileLengthRequest(String fileName) {
		this.fileName = fileName;
	}
	
	@ResultSpec
	public static class FileLengthResponse extends FinalResult{
		
		/**
		 * Eight bytes on the wire, kept in an int, which getLength and then DeviceFile.length
		 * return.
		 */
		@FieldSpec(label = "文件长度", order = 0, maxLength = 8, length = 8, converter = EightByteIntegerSerializer.class)
		int length;
		
		public int getLength() {
			return length;
		}
	}

}
