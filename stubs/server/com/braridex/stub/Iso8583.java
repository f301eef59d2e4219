// Stand-in helper of the replacement ISO8583 acquirer host (test side): packs and unpacks messages in the
// layout the app's ISOMSGOperate uses: [TPDU 5][13 04][MTI 2 BCD][bitmap 8][fields], numeric fields BCD
// padded on the left to an even number of digits, LL / LLL lengths as 1 / 2 BCD bytes, text in GBK.
package com.braridex.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns the whole message into one hex string and walks it with a character index. parse reads the
 * TPDU, skips the fixed 1304, reads the MTI and the 8-byte bitmap, and then, for each set bit,
 * looks up F[n] for the field's type, size and length digits. pack builds the same string back
 * from the TreeMap, whose key order puts the fields in ascending order, sets the bitmap bits from
 * the keys, and puts the body length in front as two big-endian bytes.
 */
final class Iso8583 {

    static final Charset GBK = Charset.forName("GBK");

    private static final int N = 0;   // numeric, BCD
    private static final int Z = 1;   // track, BCD with '=' as D
    private static final int B = 2;   // binary (hex text)
    private static final int A = 3;   // text (GBK)
    private static final int RAW = 4; // bytes as hex text, length counted in bytes (F55, F46 as the app packs them)

    /** {type, max size, length digits 0 (fixed) / 2 (LL) / 4 (LLL)} for fields 1..64, as the app's table. */
    private static final int[][] F = new int[65][];

    static {
        int[] fixedN = {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,
            27, 28, 49, 50, 51, 53, 64};
        int[] sizeN = {6, 12, 12, 12, 10, 8, 8, 8, 6, 6, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 2, 2,
            1, 1, 3, 3, 3, 16, 16};
        for (int i = 0; i < fixedN.length; i++) {
            F[fixedN[i]] = new int[] {N, sizeN[i], 0};
        }
        F[1] = new int[] {B, 64, 0};
        F[2] = new int[] {N, 19, 2};
        F[29] = new int[] {A, 9, 0};
        F[30] = new int[] {A, 9, 0};
        F[31] = new int[] {A, 9, 0};
        F[32] = new int[] {N, 11, 2};
        F[33] = new int[] {N, 11, 2};
        F[34] = new int[] {A, 28, 2};
        F[35] = new int[] {Z, 37, 2};
        F[36] = new int[] {N, 105, 4};
        F[37] = new int[] {A, 12, 0};
        F[38] = new int[] {A, 6, 0};
        F[39] = new int[] {A, 2, 0};
        F[40] = new int[] {A, 3, 0};
        F[41] = new int[] {A, 8, 0};
        F[42] = new int[] {A, 15, 0};
        F[43] = new int[] {A, 40, 0};
        F[44] = new int[] {A, 25, 2};
        F[45] = new int[] {A, 76, 2};
        F[46] = new int[] {RAW, 25, 2};
        F[47] = new int[] {A, 999, 4};
        F[48] = new int[] {A, 999, 4};
        F[52] = new int[] {B, 64, 0};
        F[54] = new int[] {A, 120, 4}; // the app reads F54 as LLLVAR ans (parser override)
        F[55] = new int[] {RAW, 999, 4};
        for (int i = 56; i <= 63; i++) {
            F[i] = new int[] {A, 999, 4};
        }
    }

    String tpdu = "6000000000";
    String mti;
    final Map<Integer, String> fields = new TreeMap<Integer, String>();

    String get(int n) {
        return fields.get(n);
    }

    Iso8583 set(int n, String v) {
        if (v != null) {
            fields.put(n, v);
        }
        return this;
    }

    /** Unpacks one message (without the 2-byte length). */
    static Iso8583 parse(byte[] msg) {
        String hex = Hex.encode(msg);
        Iso8583 m = new Iso8583();
        int i = 0;
        m.tpdu = hex.substring(i, i + 10);
        i += 10;
        i += 4; // 13 04
        m.mti = hex.substring(i, i + 4);
        i += 4;
        byte[] bitmap = Hex.decode(hex.substring(i, i + 16));
        i += 16;
        // Only the primary bitmap is read and bit 1 is skipped, so fields 65 to 128 are not
        // handled; in ISO 8583 a set bit 1 means a secondary bitmap follows.
        for (int n = 2; n <= 64; n++) {
            if ((bitmap[(n - 1) / 8] & (0x80 >> ((n - 1) % 8))) == 0) {
                continue;
            }
            int[] f = F[n];
            if (f == null) {
                throw new IllegalArgumentException("field " + n + " has no format");
            }
            int len = f[1];
            if (f[2] > 0) {
                len = Integer.parseInt(hex.substring(i, i + f[2]));
                i += f[2];
            }
            String v;
            switch (f[0]) {
                case N:
                case Z: {
                    int digits = len % 2 == 0 ? len : len + 1;
                    v = hex.substring(i, i + digits);
                    i += digits;
                    if (len % 2 != 0) {
                        v = v.substring(1);
                    }
                    if (f[0] == Z) {
                        v = v.replace('D', '=');
                    }
                    break;
                }
                case B: {
                    int chars = f[2] > 0 ? len * 2 : len / 4;
                    v = hex.substring(i, i + chars);
                    i += chars;
                    break;
                }
                case RAW:
                    v = hex.substring(i, i + len * 2);
                    i += len * 2;
                    break;
                default:
                    v = new String(Hex.decode(hex.substring(i, i + len * 2)), GBK);
                    i += len * 2;
                    break;
            }
            m.fields.put(n, v);
        }
        return m;
    }

    /** Packs the message with its 2-byte length in front. */
    byte[] pack() {
        StringBuilder sb = new StringBuilder();
        sb.append(tpdu).append("1304").append(mti);
        byte[] bitmap = new byte[8];
        for (int n : fields.keySet()) {
            bitmap[(n - 1) / 8] |= (byte) (0x80 >> ((n - 1) % 8));
        }
        sb.append(Hex.encode(bitmap));
        for (Map.Entry<Integer, String> e : fields.entrySet()) {
            int n = e.getKey();
            int[] f = F[n];
            String v = e.getValue();
            switch (f[0]) {
                case N:
                case Z: {
                    String d = f[0] == Z ? v.replace('=', 'D') : v;
                    if (f[2] == 0) {
                        while (d.length() < f[1]) {
                            d = (n == 64 ? d + "0" : "0" + d);
                        }
                    }
                    if (f[2] > 0) {
                        sb.append(lenPrefix(d.length(), f[2]));
                    }
                    if (d.length() % 2 != 0) {
                        d = "0" + d;
                    }
                    sb.append(d);
                    break;
                }
                case B:
                    sb.append(v);
                    break;
                case RAW:
                    sb.append(lenPrefix(v.length() / 2, f[2])).append(v);
                    break;
                default: {
                    byte[] b = v.getBytes(GBK);
                    if (f[2] == 0 && b.length != f[1]) {
                        byte[] fixed = new byte[f[1]];
                        java.util.Arrays.fill(fixed, (byte) ' ');
                        System.arraycopy(b, 0, fixed, 0, Math.min(b.length, f[1]));
                        b = fixed;
                    } else if (f[2] > 0) {
                        sb.append(lenPrefix(b.length, f[2]));
                    }
                    sb.append(Hex.encode(b));
                    break;
                }
            }
        }
        byte[] body = Hex.decode(sb.toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(body.length >> 8);
        out.write(body.length & 0xff);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static String lenPrefix(int len, int digits) {
        return String.format("%0" + digits + "d", len);
    }

    @Override
    public String toString() {
        return "MTI " + mti + " " + fields;
    }
}
