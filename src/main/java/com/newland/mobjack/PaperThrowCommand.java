/*
 * Sends command 1B 46 with a throw type byte and a one-byte distance. ThrowTypeMapping turns the
 * ThrowType enum into 'L' or 'S'.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.printer.ThrowType;

@CommandEntity(code = { 0x1b, 0x46 }, responseClass = PaperThrowCommand.PaperThrowResponse.class)
public class PaperThrowCommand extends PlainRequest {

	@CommandField(maxLength = 1, minLength = 1, index = 0, formatter = ThrowTypeMapping.class, description = "")
	private ThrowType throwType = ThrowType.BY_LINE;

	@CommandField(maxLength = 1, minLength = 1, index = 1, formatter = OneByteIntFormatter.class, description = "")
	private int distance;

	public PaperThrowCommand(ThrowType throwType, int distance) {
		// A null throwType keeps the BY_LINE default, so a null argument still sends a type byte.
		if (throwType != null) {
			this.throwType = throwType;
		}
		this.distance = distance;
	}

	@ResponseEntity
	public static class PaperThrowResponse extends FinalResult {
	}

	public static class ThrowTypeMapping extends EnumMapping {
		public ThrowTypeMapping() {
			// Two one-byte rows, 'L' and then 'S', form the byte table for ThrowType.
			super(ThrowType.class, new byte[][] { { (byte) 'L' }, { (byte) 'S' }, });
		}
	}

}
