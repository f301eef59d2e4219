package com.newland.me11.mtype.module.common.pin;

/**
 * 加解密模式
 *
 *
 */
public enum EncryptType {
    /**
     * The DISPERSE_ variants take the extra dispersal data passed as inDispersedKey to encrypt and
     * decrypt.
     */
    CBC,              // CBC 加密模式
    ECB,              // ECB 加密模式
    DISPERSE_CBC,     // 分散的CBC 加密模式  也是ECB模式 只不过密钥是 key=key+16 byte，16byte为随机产生的
    DISPERSE_ECB,     // 分散的ECB 加密模式 也是ECB模式 只不过密钥是 key=key+16 byte，16byte为随机产生的
}
