// Stand-in for the merchant platform's picture store (test side): makes small real PNG pictures in code
// (banners for the home screen's ad carousel) without any image library.
package com.braridex.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class Pictures {

    private Pictures() {
    }

    /**
     * A width x height RGB banner: a vertical gradient from {@code top} to {@code bottom} (0xRRGGBB)
     * with {@code bars} light bars across it, so that two banners differ visibly.
     */
    public static byte[] banner(int width, int height, int top, int bottom, int bars) {
        byte[] raw = new byte[height * (1 + width * 3)];
        int k = 0;
        for (int y = 0; y < height; y++) {
            raw[k++] = 0; // filter: none
            float t = height <= 1 ? 0f : (float) y / (height - 1);
            int r = mix((top >> 16) & 0xff, (bottom >> 16) & 0xff, t);
            int g = mix((top >> 8) & 0xff, (bottom >> 8) & 0xff, t);
            int b = mix(top & 0xff, bottom & 0xff, t);
            for (int x = 0; x < width; x++) {
                boolean bar = bars > 0 && ((x * bars * 2) / Math.max(1, width)) % 2 == 1
                        && y > height / 3 && y < height * 2 / 3;
                raw[k++] = (byte) (bar ? 0xff : r);
                raw[k++] = (byte) (bar ? 0xff : g);
                raw[k++] = (byte) (bar ? 0xff : b);
            }
        }
        return png(width, height, raw);
    }

    private static int mix(int a, int b, float t) {
        return Math.round(a + (b - a) * t);
    }

    private static byte[] png(int width, int height, byte[] raw) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(width);
            d.writeInt(height);
            d.writeByte(8);  // bit depth
            d.writeByte(2);  // colour type: RGB
            d.writeByte(0);
            d.writeByte(0);
            d.writeByte(0);
            chunk(out, "IHDR", ihdr.toByteArray());
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) {
                int n = deflater.deflate(buf);
                z.write(buf, 0, n);
            }
            deflater.end();
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
