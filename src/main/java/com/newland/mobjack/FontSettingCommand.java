/*
 * Sends printer setting command 1B 53, the code it shares with the density, line space and word
 * stock commands, with three one-byte enum fields: literal type, setting scope and font type. Each
 * enum is turned into its byte by a nested EnumMapping subclass, which passes its enum class and a
 * byte table to the EnumMapping constructor and is named in the matching field's formatter
 * attribute.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.printer.FontSettingScope;
import com.newland.me11.mtype.module.common.printer.FontType;
import com.newland.me11.mtype.module.common.printer.LiteralType;

@CommandEntity(code = { 0x1b, 0x53 }, responseClass = FontSettingCommand.FontSettingResponse.class)
public class FontSettingCommand extends PlainRequest {

	// Sits first at index 0, the position where the other 1B 53 commands place a fixed type
	// letter.
	@CommandField(maxLength = 1, minLength = 1, index = 0, formatter = LiteralTypeMapping.class, description = "中文/西文标识")
	private LiteralType literalType;

	@CommandField(maxLength = 1, minLength = 1, index = 1, formatter = FontSettingScopeMapping.class, description = "")
	private FontSettingScope fontSettingScope;

	@CommandField(maxLength = 1, minLength = 1, index = 2, formatter = FontTypeMapping.class, description = "")
	private FontType fontType;

	public FontSettingCommand(LiteralType literalType, FontSettingScope fontSettingScope, FontType fontType) {
		this.literalType = literalType;
		this.fontSettingScope = fontSettingScope;
		this.fontType = fontType;
	}

	@ResponseEntity
	public static class FontSettingResponse extends FinalResult {
	}

	// Named by the literalType formatter attribute, which ties the LiteralType enum to
	// EnumMapping.
	public static class LiteralTypeMapping extends EnumMapping {
		public LiteralTypeMapping() {
			super(LiteralType.class, new byte[][] {

			});
		}
	}

	public static class FontSettingScopeMapping extends EnumMapping {
		public FontSettingScopeMapping() {
			super(FontSettingScope.class, new byte[][] {

			});
		}
	}

	public static class FontTypeMapping extends EnumMapping {
		public FontTypeMapping() {
			super(FontType.class, new byte[][] {

			});
		}
	}
}
