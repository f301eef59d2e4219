/*
 * Deletes a device file named by a string field limited to maxLength 128, under command 0xC1 0x07.
 * The response carries no fields.
 */
package com.newland.mobjack;

@MessageSpec(command = {(byte) 0xc1, 0x07}, responseType = FileDeleteRequest.FileDeleteResponse.class)
public class FileDeleteRequest extends PlainRequest {

	@FieldSpec(label = "文件名称", order = 0, maxLength = 128, converter = StringSerializer.class)
	String fileName;

	public FileDeleteRequest(String fileName) {
		this.fileName = fileName;
	}
	
	@ResultSpec
	public static class FileDeleteResponse extends FinalResult{
		
	}

}
