/*
 * Bundles the MAC check settings that Printer.print and Printer.checkThenPrint receive: the check
 * type, the working key and the data to check. All three are fixed at construction, since there
 * are no setters. defaultContext builds a context with MAC_NONE and a null key and null data.
 */
package com.newland.me11.mtype.module.common.printer;

import com.newland.me11.mtype.module.common.pin.WorkingKey;

/**
 * 打印设置对象 例如要计算Mac改用那种算法，来使用那个密钥索引，来计算什么类型的数据
 *
 *
 */
public class PrintContext {
    private WorkingKey workingKey; // 工作密钥索引
    private PrintMacCheckType macType; // Mac 计算方式
    private byte[] macData; // 参加Mac 计算的数据

    /**
     * The argument order differs from the field order: check type first, then key, then data.
     */
    public PrintContext(PrintMacCheckType macAlgorithm, WorkingKey workingKey, byte[] macData) {
        this.workingKey = workingKey;
        this.macType = macAlgorithm;
        this.macData = macData;
    }

    /**
     * 不采用任何校验方式
     *
     * @return
     */
    public static final PrintContext defaultContext() {
        return new PrintContext(PrintMacCheckType.MAC_NONE, null, null);
    }


    /**
     * 获取Mac计算方式
     *
     * @return
     */
    public PrintMacCheckType getAlgorithm() {
        return macType;
    }

    /**
     * 获取Mac计算的数据
     *
     * @return
     */
    public byte[] getMacData() {
        return macData;
    }

    /**
     * 获取工作密钥
     *
     * @return
     */
    public WorkingKey getWorkingKey() {
        return workingKey;
    }

}
