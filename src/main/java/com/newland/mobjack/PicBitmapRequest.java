/*
 * Draws a bitmap. The constructor copies the start point, size and Android Bitmap out of a
 * PicBitmap. The payload is four two-byte integers followed by the image, which is written by
 * BitmapSerializer.
 */
package com.newland.mobjack;

import android.graphics.Bitmap;

import com.newland.me11.mtype.module.common.lcd.PicBitmap;

@Message(codes = {-95, 7}, resultClass = PicBitmapRequest.PicBitmapResult.class)
public class PicBitmapRequest extends PlainRequest {

    @Field(index = 0, maxLength = 2, fixedLength = 2, name = "X坐标",
            serializer = TwoByteIntegerSerializer.class)
    private int x;

    @Field(index = 1, maxLength = 2, fixedLength = 2, name = "Y坐标",
            serializer = TwoByteIntegerSerializer.class)
    private int y;

    @Field(index = 2, maxLength = 2, fixedLength = 2, name = "图片宽度",
            serializer = TwoByteIntegerSerializer.class)
    private int width;

    @Field(index = 3, maxLength = 2, fixedLength = 2, name = "图片高度",
            serializer = TwoByteIntegerSerializer.class)
    private int height;

    // No fixedLength, only a 1024-byte upper bound for the serialized image.
    @Field(index = 4, maxLength = 1024, name = "图片",
            serializer = BitmapSerializer.class)
    private Bitmap bitmap;

    public PicBitmapRequest(PicBitmap bitmap) {
        this.x = bitmap.getStartPoint().getX();
        this.y = bitmap.getStartPoint().getY();
        // Width and height come from PicBitmap's getters rather than being measured from the
        // Bitmap.
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.bitmap = bitmap.getBitmap();
    }

    @Response
    public static class PicBitmapResult extends FinalResult {
    }
}
