/*
 * Places an Android Bitmap on the LCD for LCD.draw(Picture). It carries a start point plus a width
 * and height that are stored separately from the bitmap itself.
 */
package com.newland.me11.mtype.module.common.lcd;

import android.graphics.Bitmap;

/**
 * <p/>
 * 绘制图片
 *
 */
public class PicBitmap implements Picture {

    /**
     * 起点
     */
    private Point startPoint;

    /**
     * 图片宽
     */
    private int width;

    /**
     * 图片高
     */
    private int height;
    /**
     * 图片
     */
    
    private Bitmap bitmap;
    /**
     * 构造器（画图形：起点+宽+高）
     *
     * @param startPoint 起点
     * @param width      图片宽
     * @param height     图片高
     * @param bitmap     图片数据
     */
    public PicBitmap(Point startPoint, int width, int height, Bitmap bitmap) {
        // Arguments are stored as given; width and height are never compared with the bitmap's own
        // dimensions.
        this.startPoint = startPoint;
        this.width = width;
        this.height = height;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public Point getStartPoint() {
        return startPoint;
    }

    public int getWidth() {
        return width;
    }

    /**
     * The bitmap is left out of the text, and the start point prints through Point's own toString.
     */
    @Override
    public String toString() {
        return "picBitmap(" + this.startPoint + "," + this.width + "," + this.height + ")";
    }
}
