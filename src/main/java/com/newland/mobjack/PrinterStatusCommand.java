/*
 * Sends status query 1B 47 with the single byte 'S' and reads a one-byte reply into a
 * PrinterStatus enum through PrinterStatusTypeMapping.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.printer.PrinterStatus;

@CommandEntity(code = { 0x1b, 0x47 }, responseClass = PrinterStatusCommand.PrinterStatusResponse.class)
public class PrinterStatusCommand extends PlainRequest {

	@CommandField(maxLength = 1, minLength = 1, index = 0, formatter = ByteFormatter.class, description = "")
	private byte getStatus = 'S';

	public PrinterStatusCommand() {
		super();
	}

	@ResponseEntity
	public static class PrinterStatusResponse extends FinalResult {

		public PrinterStatus getPrinterStatus() {
			return printerStatus;
		}

		/**
		 * Decoded from one byte through PrinterStatusTypeMapping; getPrinterStatus returns it as
		 * parsed.
		 */
		@CommandField(maxLength = 1, minLength = 1, index = 0, formatter = PrinterStatusTypeMapping.class, description = "")
		private PrinterStatus printerStatus;
	}

	public static class PrinterStatusTypeMapping extends EnumMapping {
		public PrinterStatusTypeMapping() {
			super(PrinterStatus.class, new byte[][] {

			});
		}
	}
}
