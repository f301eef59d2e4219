package com.landicorp.robert.comm.util;

import java.util.List;

/**
 * Conversions used by the communication layer.
 */
public class StringUtil {

    public static byte[] ByteList2byteArray(List<Byte> list) {
        if (list == null) {
            return new byte[0];
        }
        byte[] out = new byte[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i);
        }
        return out;
    }

    /** Hex of the bytes, upper case, with a space after each byte when withSpace is set. */
    public static String byte2HexStr(byte[] b, boolean withSpace) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            sb.append(String.format("%02X", b[i] & 0xFF));
            if (withSpace) {
                sb.append(' ');
            }
        }
        return sb.toString().trim();
    }

    /** 16-bit samples to bytes, little-endian (low byte first). */
    public static byte[] shortArrayToByteArray(short[] s) {
        if (s == null) {
            return new byte[0];
        }
        byte[] out = new byte[s.length * 2];
        for (int i = 0; i < s.length; i++) {
            out[2 * i] = (byte) (s[i] & 0xFF);
            out[2 * i + 1] = (byte) ((s[i] >> 8) & 0xFF);
        }
        return out;
    }
}
