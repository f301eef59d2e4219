/*
 * Value encodings that EmvTagRef.getTagValueType reports for a tag's content.
 */
package com.newland.me11.mtype.module.common.emv;

public enum EmvTagValueType {
    BINARY, COMPRESSED_NUMBERIC, NUMERIC, TEXT;

    private EmvTagValueType() {
    }
}
