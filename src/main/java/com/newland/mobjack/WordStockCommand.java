/*
 * Sends printer setting command 1B 53 with type byte 'D' and a one-byte word stock choice.
 * WordStockTypeMapping encodes the WordStockType enum as the character '1' or '2'.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.printer.WordStockType;

@CommandEntity(code = { 0x1b, 0x53 }, responseClass = WordStockCommand.WordStockResponse.class)
public class WordStockCommand extends PlainRequest {

	@CommandField(maxLength = 1, minLength = 1, index = 0, formatter = ByteFormatter.class, description = "")
	private byte type = 'D';

	@CommandField(maxLength = 1, minLength = 1, index = 1, formatter = WordStockTypeMapping.class, description = "")
	private WordStockType wordStockType;
	
	// The parameter named type sets wordStockType, while the type field keeps its 'D'.
	public WordStockCommand(WordStockType type) {
		this.wordStockType = type;
	}

	@ResponseEntity
	public static class WordStockResponse extends FinalResult {
	}
	
	public static class WordStockTypeMapping extends EnumMapping {
		public WordStockTypeMapping() {
			super(WordStockType.class,new byte[][] {
					{'1'},{'2'},
			});
		}
	}
}
