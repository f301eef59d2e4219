/*
 * Tag class values that EmvTagRef.getTagClass reports for each tag.
 */
package com.newland.me11.mtype.module.common.emv;

public enum EmvTagClass {
    UNIVERSAL, APPLICATION, CONTEXT_SPECIFIC, PRIVATE;

    private EmvTagClass() {
    }
}
