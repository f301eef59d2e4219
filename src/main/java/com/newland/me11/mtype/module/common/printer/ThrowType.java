/*
 * Paper feed unit for Printer.paperThrow, either whole lines or single steps.
 */
package com.newland.me11.mtype.module.common.printer;

/**
 * 走纸方式
 *
 *
 */
public enum ThrowType {
    BY_LINE, BY_STEP
}
