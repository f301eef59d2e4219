/*
 * Read-only details of one tag as returned by EmvModule.getSystemSupportTagRef: number, name,
 * value and structure types, class, and length limits.
 */
package com.newland.me11.mtype.module.common.emv;

public interface EmvTagRef {
    public int getTag();

    public String getName();

    public EmvTagValueType getTagValueType();

    public EmvTagType getTagType();

    public EmvTagClass getTagClass();

    public int getFixedLen();

    public int getMinLen();

    public int getMaxLen();

    public EmvLenType getEmvLenType();

    public boolean isModelFixedLen();

    public boolean isModelScopeLen();
}
