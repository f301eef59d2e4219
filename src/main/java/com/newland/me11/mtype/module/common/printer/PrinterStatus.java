/*
 * Lists printer states for Printer.getStatus. Each state holds a Chinese label that toString
 * returns instead of the constant's name, while name() still gives the constant.
 */
package com.newland.me11.mtype.module.common.printer;

/**
 * 打印机状态
 *
 *
 */
public enum PrinterStatus {
    NORMAL("正常"), // 打印机状态正常
    OUTOF_PAPER("缺纸"), // 打印机缺纸
    HEAT_LIMITED("超温"),
    FLASH_READWRITE_ERROR("闪存读写错误"),
    BUSY("打印机忙"); ;

    private String description;

    PrinterStatus(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
