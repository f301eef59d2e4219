package com.newland.me11.mtype.module.common.quickpass;

/**
 * mifare one 卡 扇区内寻址模式
 *
 * 
 */
public enum QPKeyMode {
    /**
     * Each constant pairs KeyA or KeyB with an addressing mode.
     */
    KEYA_0X60,           // 使用KeyA 导航块的选址模式
    KEYA_0X00,           // 使用KeyA 直接读取的方式
    KEYB_0X61,          // 使用KeyB 导航块的选址模式
    KEYB_0X01           // 使用KeyB 直接读取的方式
}
