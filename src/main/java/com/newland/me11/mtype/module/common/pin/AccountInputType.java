package com.newland.me11.mtype.module.common.pin;

/**
 * pin 输入模式
 *
 *
 */

public enum AccountInputType {
    /**
     * The ordinal order of these constants is fixed by the declaration order here.
     */
    USE_ACCOUNT,     // 使用账号
    USE_ACCT_HASH,   //使用无卡有密时的账号,例如以往的8583的14域,要做HASH的不用擀面杖裸输卡号
    UNUSE_ACCOUNT,    // 不适用账号
    THREE_DIMENSIONS  // 使用三维码
}
