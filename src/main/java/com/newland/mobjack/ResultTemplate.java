/*
 * Field layout paired with the TaskResult class it describes, used as EncodedMessage's input and
 * output templates.
 */
package com.newland.mobjack;

import java.util.List;

public class ResultTemplate extends FieldSet {
    private Class<? extends TaskResult> resultClass;

    public ResultTemplate(Class<? extends TaskResult> resultClass, List<FieldInfo> fields) {
        super(fields);
        this.resultClass = resultClass;
    }

    public Class<? extends TaskResult> getResultClass() {
        return resultClass;
    }
}
