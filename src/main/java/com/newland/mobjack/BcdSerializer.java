/*
 * Converts BCD-packed fields to and from strings. Decoding copies the requested slice and hands it
 * to ISOUtils.bcd2str; encoding hands a String to ISOUtils.str2bcd.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.util.ISOUtils;

public class BcdSerializer implements FieldConverter {

    @Override
    public Object decode(byte[] buf, int offset, int len) throws Exception {
        byte[] data = new byte[len];
        System.arraycopy(buf, offset, data, 0, len);
        // The digit count passed is twice the byte length, so a 3-byte slice asks for 6 digits.
        return ISOUtils.bcd2str(data, 0, len * 2,
                true);
    }

    @Override
    public byte[] encode(Object value) throws Exception {
        // Only String values are encoded; a null value fails with NullPointerException on
        // getClass.
        if (!(value instanceof String)) {
            throw new IllegalArgumentException(
                    "BCDSerializer not support type:" + value.getClass());
        }
        return ISOUtils.str2bcd(value.toString(), true);
    }
}
