/*
 * Renames a device file under command 0xC1 0x09. It sends two name strings, each limited to
 * maxLength 128.
 */
package com.newland.mobjack;

@MessageSpec(command = {(byte) 0xc1, 0x09}, responseType = FileRenameRequest.FileRenameResponse.class)
public class FileRenameRequest extends PlainRequest {

	@FieldSpec(label = "原文件名", order = 0, maxLength = 128, converter = StringSerializer.class)
	String oldName;
	// Order 1 places the new name after the old one in the request.
	@FieldSpec(label = "新文件名", order = 1, maxLength = 128, converter = StringSerializer.class)
	String newName;

	public FileRenameRequest(String oldName, String newName) {
		this.oldName = oldName;
		this.newName = newName;
	}
	
	@ResultSpec
	public static class FileRenameResponse extends FinalResult{

	}

}
