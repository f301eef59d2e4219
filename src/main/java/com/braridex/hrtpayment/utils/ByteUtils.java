/*
 * Converts hex text to bytes without ever throwing on malformed input.
 */
package com.braridex.hrtpayment.utils;

/**
 * 字节工具
 */
public class ByteUtils {

    /**
     * 十六进制字符串转字节数组，两个字符一个字节；奇数长度时最后一个字符单独成一字节（高半字节）。
     * 非十六进制字符按0处理。
     */
    public static byte[] string2hex(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        // Rounds up, so "ABC" yields two bytes, 0xAB and 0xC0.
        int len = (hex.length() + 1) / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < hex.length(); i++) {
            int d = Character.digit(hex.charAt(i), 16);
            if (d < 0) {
                d = 0;
            }
            if (i % 2 == 0) {
                // Even positions set a fresh high nibble, and the following odd position ORs in
                // the low nibble.
                out[i / 2] = (byte) (d << 4);
            } else {
                out[i / 2] |= (byte) d;
            }
        }
        return out;
    }
}
