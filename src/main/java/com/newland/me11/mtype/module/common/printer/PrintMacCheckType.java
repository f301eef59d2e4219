package com.newland.me11.mtype.module.common.printer;

/**
 * 采什么样的校验方式
 *
 *
 */
public enum PrintMacCheckType {
    /**
     * Only X99 is offered for print checks. MAC_NONE skips the check.
     */
    MAC_NONE, MAC_X99,  // MAC X99 模式
}
