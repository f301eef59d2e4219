package com.landicorp.mpos.util;

/**
 * Byte array and hex conversions.
 */
public class ByteUtils {

    /** Upper-case hex of all bytes; null gives "". */
    public static String byte2hex(byte[] b) {
        if (b == null) {
            return "";
        }
        return StringUtil.bytesToHexString(b, b.length);
    }

    /** Hex text to bytes (see StringUtil.hexStringToBytes). */
    public static byte[] hexString2ByteArray(String hex) {
        return StringUtil.hexStringToBytes(hex);
    }
}
