// Stand-in helper of the replacement servers (test side): hex text <-> bytes.
package com.braridex.stub;

final class Hex {

    private Hex() {
    }

    static String encode(byte[] b) {
        return encode(b, 0, b.length);
    }

    static String encode(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = off; i < off + len; i++) {
            sb.append(Character.forDigit((b[i] >> 4) & 0xf, 16)).append(Character.forDigit(b[i] & 0xf, 16));
        }
        return sb.toString().toUpperCase();
    }

    static byte[] decode(String s) {
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
