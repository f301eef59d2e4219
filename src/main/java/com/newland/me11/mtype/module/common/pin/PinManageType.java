package com.newland.me11.mtype.module.common.pin;

/**
 * PIN码管理方式
 *
 *
 */
public enum PinManageType {
    /**
     * Passed with a MAC or PIN request to choose how the key is managed.
     */
    MKSK,                  // 在设备上写入主密钥和传送密钥
    DUKPT,                 // 通过dukpt的算法进行加密pin 码
    FIXED                  // 在设备上配置密钥进行校验
}
