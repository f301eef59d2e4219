/*
 * Marker annotation kept at runtime on types, such as CardReadResult, so reflection can find them.
 */
package com.newland.mobjack;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Bindable {
}
