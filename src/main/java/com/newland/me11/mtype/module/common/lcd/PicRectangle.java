/*
 * Describes a rectangle for LCD.draw(Picture): a start point, a width and height, a Color, and
 * whether it is filled or only outlined.
 */
package com.newland.me11.mtype.module.common.lcd;

/**
 * <p/>
 * 画矩形
 *
 */
public class PicRectangle implements Picture {

    /**
     * 起点
     */
    private Point startPoint;

    /**
     * 矩形宽
     */
    private int width;

    /**
     * 矩形高
     */
    private int height;

    /**
     * 颜色
     */
    private Color color;

    /**
     * 填充方案
     */
    private FilledType filledType;

    /**
     * 定宽定高图形构造器
     *
     * @param startPoint 起点
     * @param width      矩形宽
     * @param height     矩形高
     * @param color      颜色
     * @param filledType 填充方案
     */
    public PicRectangle(Point startPoint, int width, int height, Color color, FilledType filledType) {
        // Nothing is validated, so a null color or filledType is stored and later printed as null.
        this.startPoint = startPoint;
        this.width = width;
        this.height = height;
        this.color = color;
        this.filledType = filledType;
    }

    public Color getColor() {
        return color;
    }

    public FilledType getFilledType() {
        return filledType;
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
     * Nested values print through their own toString, e.g.
     * picRectangle(<point>,10,20,color(...),全填充), where the fill type shows its Chinese
     * description.
     */
    @Override
    public String toString() {
        return "picRectangle(" + this.startPoint + "," + this.width + "," + this.height + "," + this.color + "," + this.filledType + ")";
    }
}
