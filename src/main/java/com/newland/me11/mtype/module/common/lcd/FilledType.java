/*
 * Chooses whether a PicRectangle is drawn filled or as an outline only; toString returns the
 * Chinese description, not the constant name.
 */
package com.newland.me11.mtype.module.common.lcd;

/**
 * <p/>
 * 矩形填充方案
 *
 */
public enum FilledType {

    /**
     * 全填充
     */
    FULL("全填充"),
    /**
     * 仅边框
     */
    RIM("仅边框");

    private String description;

    private FilledType(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
