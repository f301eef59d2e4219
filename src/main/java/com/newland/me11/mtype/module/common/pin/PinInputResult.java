/*
 * Holds the result of a PIN entry as two byte arrays, a PIN block and a KSN. The constructor and
 * setters store the given arrays as they are, and the getters return those same arrays, so callers
 * share them.
 */
package com.newland.me11.mtype.module.common.pin;

/**
 * 用户PIN输入结果存储类
 *
 *
 */
public class PinInputResult {

    private byte[] pinblock; // PIN块密文或者直接是密码铭文
    private byte[] KSN;      // 当采用DUKPT密钥方式时，KSN长度为10个字节；当采用固定密钥方式时，该KSN空；采用MKSK密钥方式时代表DES信息填充区内容。

    public PinInputResult(byte[] pinblock, byte[] ksn) {
        this.pinblock = pinblock;
        KSN = ksn;
    }

    /**
     * KSN 管理方式
     *
     * @return
     */
    public byte[] getKSN() {
        return KSN;
    }

    /**
     * 获取Pin block
     *
     * @return
     */
    public byte[] getPinblock() {
        return pinblock;
    }


    public void setKSN(byte[] ksn) {
        this.KSN = ksn;
    }

    public void setPinblock(byte[] pinblock) {
        this.pinblock = pinblock;
    }

}
