/*
 * Chooses normal or reversed display for LCD and keyboard prompts; toString gives the Chinese
 * description rather than the constant name.
 */
package com.newland.me11.mtype.module.common.lcd;

/**
 * <p/>
 * 界面展示模式
 *
 */
public enum DispType {

    /**
     * 正显
     */
    NORMAL("屏幕正显"),

    /**
     * 反显
     */

    REVARSAL("屏幕反显");

    private String description;

    private DispType(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
