/*
 * Runtime annotation on fields that gives their place and encoding in a binary message, as
 * CardReadRequest uses it. Defaults are a count of -1, a one-byte zero defaultValue, fill byte 0
 * and Alignment.NONE; converterType defaults to FieldConverter.class itself and converter to
 * Object.class.
 */
package com.newland.mobjack;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldSpec {
    public String label();

    public int position() default 0;

    public byte[] defaultValue() default {0};

    public int length() default 0;

    public int order() default 0;

    public int maxLength() default 0;

    public int count() default -1;

    public byte fillByte() default 0;

    public Alignment alignment() default Alignment.NONE;

    public Class<? extends FieldConverter> converterType() default FieldConverter.class;

    public Class<?> converter() default Object.class;
}
