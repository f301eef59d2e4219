/*
 * Turns text into a QR code bitmap with zxing, and sizes it from the screen. createQRCode encodes
 * the string into a bit matrix and paints each module black or white into an ARGB pixel array.
 * getQRWidth returns a side length of two thirds of the screen's shorter side.
 */
package com.braridex.member.encoding;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 二维码生成 (zxing)
 */
public class EncodingHandler {
    /**
     * Fully opaque black and white in ARGB, matching the ARGB_8888 bitmap.
     */
    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;

    /**
     * @return a QR code of the text, widthAndHeight pixels square
     */
    public static Bitmap createQRCode(String str, int widthAndHeight, Context context) throws WriterException {
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        // The charset hint makes non-Latin text such as Chinese be encoded as UTF-8 bytes.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
        // The size is read back from the matrix instead of reusing widthAndHeight, because the
        // writer can return a matrix larger than requested.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: with width 300, the module at x=5, y=2 lands at 2*300+5 = 605.
                pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 二维码边长: two thirds of the screen's shorter side
     */
    public static int getQRWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // On a 1080×1920 screen the shorter side is 1080, giving 1080*2/3 = 720 pixels.
        // Multiplying before dividing keeps integer truncation to one step.
        return Math.min(dm.widthPixels, dm.heightPixels) * 2 / 3;
    }
}
