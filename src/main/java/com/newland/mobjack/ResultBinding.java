/*
 * Runtime annotation linking a request type to a response tag and to its result classes;
 * pendingResultType defaults to the PendingResult base class itself.
 */
package com.newland.mobjack;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ResultBinding {
    public byte[] tag();

    public Class<? extends PendingResult> pendingResultType() default PendingResult.class;

    public Class<? extends FinalResult> finalResultType();
}
