/*
 * Field annotation giving a field's EMV tag number; kept at run time so reflection can read it.
 */
package com.newland.me11.mtype.module.common.emv;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface EmvTagDefined {
    public int tag();
}
