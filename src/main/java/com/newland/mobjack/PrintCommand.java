/*
 * Builds print command 1B 50 from a print type, a MAC algorithm byte, a key index, an encrypted
 * working key, an 8-byte MAC and the payload, ordered by index attributes 0 to 5. The three
 * constructors differ in how they fill the MAC-related fields: the context and text constructors
 * go through applyPrintContext, and the bitmap constructor writes the no-MAC values inline.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.DeviceRTException;
import com.newland.me11.mtype.module.common.printer.PrintContext;
import com.newland.me11.mtype.module.common.printer.PrintMacCheckType;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * 打印命令.<br>
 * 
 * {@link PrintCommand#PrintCommand(com.newland.me11.mtype.module.common.printer.PrintContext, byte[])}
 * 构造方法支持明文、带mac等多种打印方式的数据<br>
 * {@link PrintCommand#PrintCommand(String)} 构造方法支持文本方式的数据<br>
 * {@link PrintCommand#PrintCommand(boolean, byte[])} 构造方法支持不带mac的位图打印<br>
 */
@CommandEntity(code = { 0x1b, 0x50 }, responseClass = PrintCommand.PrintResponse.class)
public class PrintCommand extends PlainRequest {

	// 'Z' marks text printing and is the default print type.
	private static final byte PRINT_TYPE_TEXT = 'Z';

	private static final byte PRINT_TYPE_BITMAP = 'M';

	@CommandField(maxLength = 1, minLength = 1, index = 0, formatter = ByteFormatter.class, description = "")
	private byte printType = PRINT_TYPE_TEXT;

	@CommandField(maxLength = 1, minLength = 1, index = 1, formatter = ByteFormatter.class, description = "")
	private byte algorithm;
	
	// Declared before keytIndex but given index 4, so in index order it follows the key index and
	// working key.
	@CommandField(maxLength = 8, minLength = 8, index = 4, alignment = FieldAlignment.RIGHT,formatter = ByteArrayFormatter.class,description = "MAC DATA")
	private byte[] macData;

	@CommandField(maxLength = 1, minLength = 1, index = 2, formatter = OneByteIntFormatter.class, description = "")
	private int keytIndex;

	// Up to 24 bytes with no minimum, so the empty array set for the no-MAC case stays within
	// range.
	@CommandField(index = 3, maxLength = 24, formatter = ByteArrayFormatter.class, description = "工作密钥(密文)")
	private byte[] workingKey;

	@CommandField(index = 5, maxLength = 1024, formatter = ByteArrayFormatter.class, description = "Data")
	private byte[] data;

	/**
	 * 打印带mac数据
	 */
	public PrintCommand(PrintContext printContext, byte[] data) {
		this.applyPrintContext(printContext);
		this.data = data;
	}

	/**
	 * 打印明文文本数据.
	 */
	public PrintCommand(String text) {
		// Text printing always takes the default context, and whichever algorithm that context
		// reports decides the MAC fields.
		this.applyPrintContext(PrintContext.defaultContext());

		try {
			this.data = text.getBytes("");
		} catch (UnsupportedEncodingException e) {
			// An encoding failure is rethrown as an unchecked DeviceRTException with code -105, so
			// the constructor declares no checked exception.
			throw new DeviceRTException(-105, e.getMessage(), e);
		}
	}

	/**
	 * @param isBmpImage
	 *            是否是图片.<br>
	 *            主要是针对位图打印方式的一些区别.
	 */
	public PrintCommand(boolean isBmpImage, byte[] data) {
		if (isBmpImage) {
			this.printType = PRINT_TYPE_BITMAP;
		} else {
			this.printType = PRINT_TYPE_TEXT;
		}

		// These four assignments repeat the MAC_NONE branch of applyPrintContext: algorithm 0xFF,
		// eight 0xFF MAC bytes, key index 0 and an empty key.
		this.algorithm = (byte) 0xFF;
		this.macData = new byte[8];
		Arrays.fill(this.macData, (byte)0xFF);
		this.keytIndex = 0;
		this.workingKey = new byte[0];

		this.data = data;
	}

	private void applyPrintContext(PrintContext printContext) {
		// MAC_NONE and MAC_X99 are the only algorithms accepted; any other value throws before a
		// field is set.
		if (printContext.getAlgorithm() == PrintMacCheckType.MAC_NONE) {
			this.algorithm = (byte) 0xFF;
			this.macData = new byte[8];
			Arrays.fill(this.macData, (byte)0xFF);
			this.keytIndex = 0;
			this.workingKey = new byte[0];
		} else if (printContext.getAlgorithm() == PrintMacCheckType.MAC_X99) {
			// X99 is signalled by algorithm byte 0, and the MAC, key index and key bytes all come
			// from the context.
			this.algorithm = 0;
			this.macData = printContext.getMacData();
			this.keytIndex = printContext.getWorkingKey().getIndex();
			this.workingKey = printContext.getWorkingKey().getWk();
		} else {
			throw new UnsupportedOperationException("not support mac algorithm:" + printContext.getAlgorithm());
		}
	}

	@ResponseEntity
	public static class PrintResponse extends FinalResult {
	}

}
