package com.mf.mpos.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Small byte helpers of the MF message layer.
 */
public class MFUtils {

    private static final String TAG = "MFUtils";

    /** Upper-case hex of the first len bytes. */
    public static String bytes2Hex(byte[] b, int len) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len && i < b.length; i++) {
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }

    /** GBK bytes of the text (the reader's character set); null gives an empty array. */
    public static byte[] getBytes(String s) {
        return Misc.StrToBytes(s);
    }

    /** Logs the first len bytes as hex; always true. */
    public static boolean printHex(byte[] b, int len) {
        Log.d(TAG, bytes2Hex(b, len));
        return true;
    }

    /** The arrays of the list joined in order; null entries are skipped. */
    public static byte[] streamCopy(List<byte[]> arrays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (arrays != null) {
            for (byte[] b : arrays) {
                if (b != null) {
                    out.write(b, 0, b.length);
                }
            }
        }
        return out.toByteArray();
    }
}
