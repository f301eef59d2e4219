package com.newland.me11.mtype.module.common.pin;

/**
 *
 * 主密钥使用的方式
 *
 */
public enum KekUsingType {
    /**
     * Selects how the key bytes passed to loadMainKey are read.
     */
    TR31_BLOCK,       // 主密钥为 tr31 block 方式
    ENCRYPT_TMK,      // 使用加密方式 这用加密方式一般由于公网传输 保证安全性
    PRIVATE_KEY,       // 使用非加密的方式 这个主要是导入 文本或者作为测试密钥
    MAIN_KEY // 下载主密钥
}
