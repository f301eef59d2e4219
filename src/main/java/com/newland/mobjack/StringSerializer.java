/*
 * Converts string fields to and from bytes, copying the requested slice before decoding it.
 */
package com.newland.mobjack;

public class StringSerializer implements FieldConverter {

    @Override
    public Object decode(byte[] buf, int offset, int len) throws Exception {
        byte[] data = new byte[len];
        System.arraycopy(buf, offset, data, 0, len);
        // Decoding uses the platform default charset; a len of 0 gives an empty string.
        return new String(data);
    }

    @Override
    public byte[] encode(Object value) throws Exception {
        // Only a String is encoded; a null value fails with NullPointerException on getClass.
        if (!(value instanceof String)) {
            throw new IllegalArgumentException(
                    "StringSerializer not support type:" + value.getClass());
        }
        return value.toString().getBytes("");
    }

}
