package com.newland.mobjack;

@MessageSpec(command = {(byte) 0xc1, 0x01}, responseType = FileOpenRequest.FileOpenResponse.class)
public class FileOpenRequest extends PlainRequest {
	/**
	 * 文件名称
	 */
	@FieldSpec(label = "文件名称", order = 0, maxLength = 128, converter = StringSerializer.class)
	String fileName;
	/**
	 * 打开模式
	 */
	@FieldSpec(label = "打开模式", order = 1, maxLength = 1, length = 1, converter = IntegerSerializer.class)
	int openMode;

	public FileOpenRequest(String fileName, int openMode) {
		this.fileName = fileName;
		this.openMode = openMode;
	}

	@ResultSpec
	public static class FileOpenResponse extends FinalResult {
		/**
		 * maxLength of 2 here matches the two-byte handle that the close, read, seek and pos
		 * requests send.
		 */
		@FieldSpec(label = "文件句柄", order = 0, maxLength = 2, converter = TwoByteIntegerSerializer.class)
		int fileHandle;
		public int getFileHandle(){
			return fileHandle;
		}
	}

}
