/*
 * Asks whether a named device file exists, under command 0xC1 0x08. It sends the name with
 * maxLength 128 and gets back one flag.
 */
package com.newland.mobjack;

@MessageSpec(command = {(byte) 0xc1, 0x08}, responseType = FileExistsRequest.FileExistsResponse.class)
public class FileExistsRequest extends PlainRequest {
	/**
	 * 文件名称
	 */
	@FieldSpec(label = "文件名称", order = 0, maxLength = 128, converter = StringSerializer.class)
	String fileName;

	public FileExistsRequest(String fileName) {
		this.fileName = fileName;
	}

	@ResultSpec
	public static class FileExistsResponse extends FinalResult {
		/**
		 * One byte decoded as a boolean by BooleanSerializer; exists() returns it.
		 */
		@FieldSpec(label = "文件存在标志", order = 0, maxLength = 1, converter = BooleanSerializer.class)
		boolean exists;
		public boolean exists(){return exists;}
	}
}
