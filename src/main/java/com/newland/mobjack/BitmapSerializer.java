/*
 * Carries Android Bitmap fields as PNG bytes. Encoding compresses the bitmap at quality 100 into
 * an in-memory stream, and decoding hands the slice to BitmapFactory.
 */
package com.newland.mobjack;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapSerializer implements FieldConverter {

    /**
     * Returns null for a null bitmap so that encode can pass absence through; otherwise it returns
     * the whole PNG stream.
     */
    private static byte[] compressBitmap(Bitmap b) {
        byte[] data = null;
        if (b == null) {
            data = null;
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, baos);
            data = baos.toByteArray();
        }
        return data;
    }

    /**
     * Public so image bytes can be decoded outside the converter; a null buffer yields null rather
     * than an exception.
     */
    public static Bitmap decodeBitmap(byte[] buffer, int offset, int len) {
        Bitmap b;
        if (buffer != null) {
            b = BitmapFactory.decodeByteArray(buffer, offset, len);
        } else {
            b = null;
        }
        return b;
    }

    @Override
    public Object decode(byte[] buf, int offset, int len) throws Exception {
        return decodeBitmap(buf, offset, len);
    }

    @Override
    public byte[] encode(Object value) throws Exception {
        // Any non-Bitmap value, null included, encodes to null instead of throwing, unlike the
        // other converters here.
        if (value instanceof Bitmap) {
            return compressBitmap((Bitmap) value);
        } else {
            return null;
        }
    }

}
