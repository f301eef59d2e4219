/*
 * Two-valued switch for whether lowercase letters are allowed.
 */
package com.newland.me11.mtype.module.common.cardreader;

public enum   CardRule {
    /**
     * 允许（没有小写字母）
     */
    ALLOW_LOWER,
    /**
     * 不允许（有小写字母）
     */
    UN_ALLOW_LOWER;

}
