package com.newland.me11.mtype.module.common.pin;

/**
 * MAC计算模式
 *
 *
 */
public enum MacAlgorithm {
    /**
     * Each DISPERSE_ constant is the dispersed form of the plain mode with the same suffix.
     */
    MAC_X99,              // MAC X99 模式
    MAC_X919,             // MAC X919 模式
    MAC_ECB,              // MAC ECB 模式
    MAC_9606,             // MAC 软硬件硬加密模式
    DISPERSE_MAC_X99,     // 分散的MAC X99 模式
    DISPERSE_MAC_X919,     // 分散的MAC X919 模式
    DISPERSE_MAC_ECB,     // 分散的MAC ECB 模式
    DISPERSE_MAC_9606,    // 分散的MAC 软硬件硬加密模式
}
