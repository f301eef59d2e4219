/*
 * Converts two-byte fields to and from lcd Color objects. Decoding copies exactly two bytes into a
 * new Color, and encoding returns that color's own value bytes.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.lcd.Color;

public class ColorSerializer implements FieldConverter {

    @Override
    public Object decode(byte[] buf, int offset, int len) throws Exception {
        // Only two-byte slices are decoded; a 3-byte slice throws before any copy is made.
        if (len != 2) {
            throw new IllegalArgumentException("len should be 2");
        }
        byte[] data = new byte[2];
        System.arraycopy(buf, offset, data, 0, 2);
        return new Color(data);
    }

    @Override
    public byte[] encode(Object value) throws Exception {
        if (!(value instanceof Color)) {
            throw new IllegalArgumentException(
                    "ColorSerializer not support type:" + value.getClass());
        }
        Color color = (Color) value;
        // Returns whatever getValue yields, without checking its length.
        return color.getValue();
    }

}
