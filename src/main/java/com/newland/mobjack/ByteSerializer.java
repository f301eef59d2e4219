/*
 * Converts a single-byte field to and from a Byte.
 */
package com.newland.mobjack;

public class ByteSerializer implements FieldConverter {

    @Override
    public Object decode(byte[] buf, int offset, int len) throws Exception {
        // Rejects any length other than one; a 2-byte slice throws instead of having its first
        // byte read silently.
        if (len != 1) {
            throw new IllegalArgumentException("len should be 1");
        }
        return buf[offset];
    }

    @Override
    public byte[] encode(Object value) throws Exception {
        // Only a Byte is accepted; an Integer such as 5 is rejected rather than narrowed.
        if (!(value instanceof Byte)) {
            throw new IllegalArgumentException(
                    "ByteSerializer not support type:" + value.getClass());
        }
        byte[] data = new byte[1];
        data[0] = (Byte) value;
        return data;
    }

}
