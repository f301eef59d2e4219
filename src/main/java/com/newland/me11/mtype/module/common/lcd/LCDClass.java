/*
 * Describes the LCD hardware reported by LCD.getLCDClass: its usable width and height in pixels
 * and whether the screen is monochrome or color.
 */
package com.newland.me11.mtype.module.common.lcd;

/**
 * <p/>
 * LCD的硬件类型
 *
 */
public class LCDClass {

    /**
     * 屏幕可用宽度（以像素为单位）
     */
    private int width;

    /**
     * 屏幕可用高度（以像素为单位）
     */
    private int height;

    /**
     * 屏幕类型
     */
    private ScreenType screenType;

    /**
     * Nothing is validated, so a null screenType is stored and later printed as null.
     */
    public LCDClass(int width, int height, ScreenType screenType) {
        this.width = width;
        this.height = height;
        this.screenType = screenType;
    }

    public int getHeight() {
        return height;
    }

    public ScreenType getScreenType() {
        return screenType;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Prints e.g. LCDClass(128,64,黑白屏), because ScreenType.toString gives its description.
     */
    @Override
    public String toString() {
        return "LCDClass(" + this.width + "," + this.height + "," + this.screenType + ")";
    }
}
