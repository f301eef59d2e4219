/*
 * Kinds of value length that EmvTagRef.getEmvLenType reports for a tag.
 */
package com.newland.me11.mtype.module.common.emv;

public enum EmvLenType {
    FIXED, SCOPE, VAR;

    private EmvLenType() {
    }
}
