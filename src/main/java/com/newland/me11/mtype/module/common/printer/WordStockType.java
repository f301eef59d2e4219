/*
 * Two font library choices for Printer.setWordStock, named by pixel size.
 */
package com.newland.me11.mtype.module.common.printer;

/**
 * 字库类型
 *
 *
 */
public enum WordStockType {
    PIX_24, PIX_16
}
