/*
 * Sends printer setting command 1B 53 with a one-byte line space value. Its leading type byte 'E'
 * sets it apart from the other commands on that code, which use 'B' for density and 'D' for word
 * stock.
 */
package com.newland.mobjack;

@CommandEntity(code = { 0x1b, 0x53 }, responseClass = LineSpaceCommand.LineSpaceResponse.class)
public class LineSpaceCommand extends PlainRequest {

	@CommandField(maxLength = 1, minLength = 1, index = 0, formatter = ByteFormatter.class, description = "")
	private byte type = 'E';

	@CommandField(maxLength = 1, minLength = 1, index = 1, formatter = OneByteIntFormatter.class, description = "")
	private int lineSpace;

	public LineSpaceCommand(int lineSpace) {
		this.lineSpace = lineSpace;
	}

	@ResponseEntity
	public static class LineSpaceResponse extends FinalResult {
	}
}
