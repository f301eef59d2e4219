/*
 * Exchanges raw bytes with their hexadecimal text through ISOUtils, so a string produced by decode
 * can be passed straight back to encode.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.util.ISOUtils;

/**
 * {@link String}转16进制和16进制转{@link String}
 */
public class HexStringSerializer implements FieldConverter {

	@Override
	public Object decode(byte[] buf, int offset, int len)
			throws Exception {
		return ISOUtils.hexString(buf, offset, len);
	}

	@Override
	public byte[] encode(Object value) throws Exception {
		// A value that is not a String is refused rather than converted through toString.
		if (!(value instanceof String)) {
			throw new IllegalArgumentException(
					"StringHexSerializer not support type:"
							+ value.getClass());
		}
		return ISOUtils.hex2byte(value.toString());
	}
}
