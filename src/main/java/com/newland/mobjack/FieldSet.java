/*
 * Base for types that carry a FieldInfo list; the list is stored and returned as given, not
 * copied.
 */
package com.newland.mobjack;

import java.util.List;

public abstract class FieldSet {
    private final List<FieldInfo> fields;

    public FieldSet(List<FieldInfo> fields) {
        this.fields = fields;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

}
