/*
 * Holds, for one field of a message layout, where its bytes sit and how they are produced: the
 * reflected Java field to read or write, the FieldConverter for it, and sizing and padding
 * settings that mirror FieldSpec's attributes. All values are set once in the constructor and only
 * read afterwards.
 */
package com.newland.mobjack;

import java.lang.reflect.Field;

public class FieldInfo {
    private final String name;
    private final int position;
    private final byte[] defaultValue;
    private final Field fieldRef;
    private final FieldConverter converter;
    private final int count;
    private final Alignment alignment;
    private final byte fillByte;
    private final int length;

    /**
     * The offset argument is stored as position, and the parameter order differs from the field
     * order: length comes before count, and alignment before fillByte. FieldSpec's order and
     * maxLength have no counterpart here. defaultValue is kept as given, so getDefaultValue
     * returns that same array.
     */
    public FieldInfo(String name, int offset, byte[] defaultValue, Field fieldRef, FieldConverter converter, int length, int count, Alignment alignment, byte fillByte) {
        this.name = name;
        this.position = offset;
        this.defaultValue = defaultValue;
        this.fieldRef = fieldRef;
        this.converter = converter;
        this.length = length;
        this.count = count;
        this.fillByte = fillByte;
        this.alignment = alignment;
    }

    public String getName() {
        return name;
    }

    public Field getFieldRef() {
        return fieldRef;
    }

    public int getPosition() {
        return position;
    }

    public byte[] getDefaultValue() {
        return defaultValue;
    }

    public FieldConverter getConverter() {
        return converter;
    }

    public int getCount() {
        return count;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public byte getFillByte() {
        return fillByte;
    }

    public int getLength() {
        return length;
    }
}
