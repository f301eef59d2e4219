/*
 * Character kind, Chinese or Western, that a Printer font setting targets.
 */
package com.newland.me11.mtype.module.common.printer;

/**
 * 字面类型
 *
 *
 */
public enum LiteralType {
    CHINESE, WESTERN
}
