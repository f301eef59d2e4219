/*
 * Whether a tag, as EmvTagRef.getTagType reports it, is primitive or constructed.
 */
package com.newland.me11.mtype.module.common.emv;

public enum EmvTagType {
    PRIMITIVE, CONSTRUCTED;

    private EmvTagType() {
    }
}
