package com.newland.me11.mtype.module.common.lcd;

/**
 * <p/>
 * LCD上的坐标点（光标位置、图片起点）
 *
 */
public class Point {

    /**
     * X坐标
     */
    private int x;

    /**
     * Y坐标
     */
    private int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        return "point(" + this.x + "," + this.y + ")";
    }
}
