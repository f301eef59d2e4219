/*
 * Holds a one- or two-byte screen color value, built either from raw bytes or from an int, and
 * prints it as hex.
 */
package com.newland.me11.mtype.module.common.lcd;

import com.newland.me11.mtype.util.Dump;
import com.newland.me11.mtype.util.ISOUtils;

/**
 * <p/>
 * 界面设置接口参数颜色
 *
 */
public class Color {

    /**
     * 颜色值，兼容8位和16位颜色值
     */
    private byte[] value;

    /**
     * 通过8位和16位颜色值构造颜色
     *
     * @param value 颜色值
     */
    public Color(byte[] value) {
        // Arrays of 0, 1 or 2 bytes are accepted as they are, and the array is kept by reference
        // rather than copied.
        if (value.length > 2) {
            throw new IllegalArgumentException("not supported color value input!" +
                    Dump.getHexDump(value));
        }
        this.value = value;
    }

    /**
     * 通过黑白屏16位颜色值构造颜色
     *
     * @param value int型颜色值
     */
    public Color(int value) {
        // 0 to 65535 is exactly what two bytes hold, so -1 or 65536 throw.
        if (value < 0 || value > 65535) {
            throw new IllegalArgumentException("not supported color value input!" + value);
        }
        this.value = ISOUtils.intToBytes(value,2,true);
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "color(" + Dump.getHexDump(value) + ")";
    }
}
