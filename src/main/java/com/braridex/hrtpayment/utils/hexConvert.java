/*
 * Converts between bytes, upper-case hex strings and GBK text, and encodes an int as little-endian
 * bytes. hexStringToByte is strict and throws on bad input. The text helpers build on it and on
 * byte2HexString.
 */
package com.braridex.hrtpayment.utils;

import java.io.UnsupportedEncodingException;

/**
 * 十六进制字符串与字节、文本之间的转换
 */
public class hexConvert {

    /**
     * Indexed by nibble value to give upper-case digits.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 十六进制字符串转字节数组，如 "1F0A" -> {0x1F, 0x0A}；长度为奇数或含非十六进制字符时抛出异常
     */
    public static byte[] hexStringToByte(String hex) {
        // Odd length is refused before anything is allocated, since each byte needs two chars.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("十六进制字符串长度须为偶数: " + hex);
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("非十六进制字符串: " + hex);
            }
            result[i] = (byte) ((hi << 4) | lo);
        }
        return result;
    }

    /**
     * 同 hexStringToByte
     */
    public static byte[] HexString2Bytes(String hex) {
        return hexStringToByte(hex);
    }

    /**
     * 字节数组转大写十六进制字符串
     */
    public static String byte2HexString(byte[] b) {
        return bytesToHexString(b, b.length);
    }

    /**
     * 前 len 个字节转大写十六进制字符串
     */
    public static String bytesToHexString(byte[] b, int len) {
        // A len beyond b.length throws ArrayIndexOutOfBoundsException; len 0 gives an empty
        // string.
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            // The shift sign-extends negative bytes, so the mask keeps only the high nibble;
            // (byte)0xAB gives A, then B.
            sb.append(HEX[(b[i] >> 4) & 0x0F]);
            sb.append(HEX[b[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * 文本按 GBK 编码转十六进制，如 "00" -> "3030"
     */
    public static String toHexString(String s) {
        try {
            return byte2HexString(s.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            // If GBK is not available, the platform default charset is used instead, so the output
            // can differ between systems.
            return byte2HexString(s.getBytes());
        }
    }

    /**
     * 同 toHexString（持卡人姓名转十六进制）
     */
    public static String stringCinvertHex(String s) {
        return toHexString(s);
    }

    /**
     * 十六进制按 GBK 编码还原为文本，如 "D5C5C8FD" -> "张三"
     */
    public static String hexConvertString(String hex) {
        byte[] b = hexStringToByte(hex);
        try {
            return new String(b, "GBK");
        } catch (UnsupportedEncodingException e) {
            return new String(b);
        }
    }

    /**
     * int 转 4 字节，低位在前
     */
    public static byte[] intToByte(int i) {
        byte[] b = new byte[4];
        // Low byte first: 0x12345678 becomes 78 56 34 12.
        b[0] = (byte) i;
        b[1] = (byte) (i >> 8);
        b[2] = (byte) (i >> 16);
        b[3] = (byte) (i >> 24);
        return b;
    }
}
