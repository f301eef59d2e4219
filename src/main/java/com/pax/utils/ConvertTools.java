package com.pax.utils;

/**
 * Byte/hex/BCD conversions used by the MIS TLV codec.
 */
public class ConvertTools {

	/** Bytes to upper-case hex. */
	public static String byteToHexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0x0F, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(b & 0x0F, 16)));
		}
		return sb.toString();
	}

	/** Decimal digits to packed BCD; an odd count gets a leading 0. */
	public static byte[] decimalStringToBCD(String digits) {
		if (digits.length() % 2 != 0) {
			digits = "0" + digits;
		}
		byte[] bcd = new byte[digits.length() / 2];
		for (int i = 0; i < bcd.length; i++) {
			int hi = Character.digit(digits.charAt(2 * i), 10);
			int lo = Character.digit(digits.charAt(2 * i + 1), 10);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not a decimal string: " + digits);
			}
			bcd[i] = (byte) ((hi << 4) | lo);
		}
		return bcd;
	}
}
