/*
 * Chooses whether a font setting applies to character width or height.
 */
package com.newland.me11.mtype.module.common.printer;

/**
 * 字体设置范围
 *
 *
 */
public enum FontSettingScope {
    WIDTH, HEIGHT
}
