package com.landicorp.file;

import java.util.Arrays;

/**
 * 测试数据文件与缓冲区。
 */
public class FileCfg {

    /**
     * 生成测试数据
     *
     * @param length 字节数
     * @param value  每个字节的值
     */
    public static byte[] createBuf(int length, int value) {
        byte[] buf = new byte[length];
        Arrays.fill(buf, (byte) value);
        return buf;
    }
}
