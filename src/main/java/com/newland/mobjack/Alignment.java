/*
 * Alignment choices that FieldSpec and FieldInfo carry for a field's bytes, next to its fill byte.
 */
package com.newland.mobjack;

public enum Alignment {
    NONE,
    LEFT,
    RIGHT
}
