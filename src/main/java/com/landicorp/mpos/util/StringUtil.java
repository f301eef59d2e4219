package com.landicorp.mpos.util;

/**
 * Hex text and byte conversions.
 */
public class StringUtil {

    /** The first len bytes of data as upper-case hex; null data gives "". */
    public static String bytesToHexString(byte[] data, int len) {
        if (data == null) {
            return "";
        }
        if (len > data.length) {
            len = data.length;
        }
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            sb.append(Character.forDigit((data[i] >> 4) & 0x0F, 16));
            sb.append(Character.forDigit(data[i] & 0x0F, 16));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Hex text to bytes; an odd length is padded with a leading 0. Null or empty text gives an
     * empty array. Characters that are not hex digits count as 0.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.length() == 0) {
            return new byte[0];
        }
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            out[i] = (byte) (((hi < 0 ? 0 : hi) << 4) | (lo < 0 ? 0 : lo));
        }
        return out;
    }
}
