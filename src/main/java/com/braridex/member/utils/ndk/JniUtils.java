package com.braridex.member.utils.ndk;

import java.io.UnsupportedEncodingException;

/**
 * Encodes the card fields sent with a transaction upload: the UTF-8 bytes of the text in the
 * 64-character alphabet of {@link Shared}, padded with {@link Shared#pad}.
 */
public class JniUtils {

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        byte[] data;
        try {
            data = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            data = text.getBytes();
        }
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xff;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
            int triple = (b0 << 16) | (b1 << 8) | b2;
            sb.append(Shared.chars.charAt((triple >> 18) & 0x3f));
            sb.append(Shared.chars.charAt((triple >> 12) & 0x3f));
            sb.append(i + 1 < data.length ? Shared.chars.charAt((triple >> 6) & 0x3f) : Shared.pad);
            sb.append(i + 2 < data.length ? Shared.chars.charAt(triple & 0x3f) : Shared.pad);
        }
        return sb.toString();
    }
}
