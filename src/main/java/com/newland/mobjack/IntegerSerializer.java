/*
 * Packs Integer fields into a fixed number of bytes through ISOUtils, one byte by default.
 * Subclasses call setLength in their constructors to fix the width at two, four or eight bytes,
 * and both decode and encode use that width.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.util.ISOUtils;

public class IntegerSerializer implements FieldConverter {

    /**
     * Read by both decode and encode, so changing it through setLength alters every field that
     * uses this instance.
     */
    private int length = 1;

    public int getLength() {
        return length;
    }

    @Override
    public Object decode(byte[] buf, int offset, int len) throws Exception {
        // The slice must match the width exactly; a 4-byte serializer rejects a 2-byte field.
        if (len != length) {
            throw new IllegalArgumentException("len should be " + length);
        }
        byte[] data = new byte[length];
        System.arraycopy(buf, offset, data, 0, length);
        return ISOUtils.unPackIntFromBytes(data, 0, len, true);
    }

    public void setLength(int length) {
        this.length = length;
    }

    @Override
    public byte[] encode(Object value) throws Exception {
        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException(
                    "IntegerSerializer not support type:" + value.getClass());
        }
        // The final true argument matches the one in decode, so both directions use the same byte
        // order.
        return ISOUtils.packIntToBytes((Integer) value, length, true);
    }

}
