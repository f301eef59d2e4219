/*
 * Two font sizes, normal and double, passed to Printer.setFontType.
 */
package com.newland.me11.mtype.module.common.printer;

/**
 * 字体类型
 *
 *
 */
public enum FontType {
    NORMAL, DOUBLE
}
