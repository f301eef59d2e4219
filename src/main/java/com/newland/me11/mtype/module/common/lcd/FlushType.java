/*
 * Selects whether the LCD redraws by itself or waits for flush to be called; toString returns the
 * Chinese description instead of the constant name.
 */
package com.newland.me11.mtype.module.common.lcd;

/**
 * <p/>
 * 屏幕刷新方式
 *
 */
public enum FlushType {

    /**
     * 手动刷新
     */
    MANUAL("手动刷新"),

    /**
     * 自动刷新
     */
    AUTOMATIC("自动刷新");

    private String description;

    private FlushType(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
