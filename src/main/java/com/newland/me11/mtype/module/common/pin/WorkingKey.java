package com.newland.me11.mtype.module.common.pin;

/**
 * 工作密钥机，此密钥机关联工作密钥索引值和工作密钥类型WorkingKeyType 例:
 * IndexId:0 PININPUT IndexId:1 MAC IndexId:2 ENCRYPT 后面带有对应的工作密钥类型
 *
 *
 */
public class WorkingKey {
    /**
     * Without an outside key, only the index selects the key held by the device.
     */
    private int index; // 工作密钥索引值
    private boolean isUsingOutWK; // 是否是外部提供的工作密钥
    private byte[] wk;


    /**
     * Leaves wk null and isUsingOutWK false, so the device key at this index is used.
     */
    public WorkingKey(int index) {
        this.index = index;
        this.isUsingOutWK = false;
    }

    /**
     * Sets isUsingOutWK to true even when wk is null. Callers test the flag, not wk.
     */
    public WorkingKey(int index, byte[] wk) {
        this.index = index;
        this.wk = wk;

        this.isUsingOutWK = true;
    }


    /**
     * 获取工作密钥索引值
     *
     * @return 工作密钥索引值
     */
    public int getIndex() {
        return index;
    }

    /**
     *  获取工作密钥值
     * @return
     */
    public byte[] getWk() {
        return wk;
    }

    public boolean isUsingOutWK() {
        return isUsingOutWK;
    }
}
