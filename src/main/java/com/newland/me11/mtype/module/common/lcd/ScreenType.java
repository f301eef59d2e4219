/*
 * Distinguishes monochrome from color LCD hardware inside LCDClass; toString returns the Chinese
 * description rather than the constant name.
 */
package com.newland.me11.mtype.module.common.lcd;

/**
 * <p/>
 * LCD屏幕类型
 *
 */
public enum ScreenType {

    /**
     * 黑白屏
     */
    BLACKWHITE("黑白屏"),

    /**
     * 彩屏
     */
    COLOR("彩屏");

    private String description;

    private ScreenType(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
