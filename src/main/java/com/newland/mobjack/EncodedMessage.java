/*
 * Pairs a byte array with a field list and the input and output ResultTemplates, the shape
 * MessageCodec.describeLayout returns. The FieldSet base holds the fields, every value is fixed at
 * construction, and getData returns the same array the constructor received.
 */
package com.newland.mobjack;

import java.util.List;

public class EncodedMessage extends FieldSet {
    private final byte[] data;
    private final ResultTemplate inputTemplate;
    private final ResultTemplate outputTemplate;

    public EncodedMessage(byte[] data, ResultTemplate inputTemplate, ResultTemplate outputTemplate, List<FieldInfo> fields) {
        super(fields);
        this.data = data;
        this.inputTemplate = inputTemplate;
        this.outputTemplate = outputTemplate;
    }

    public byte[] getData() {
        return data;
    }

    public ResultTemplate getInputTemplate() {
        return inputTemplate;
    }

    public ResultTemplate getOutputTemplate() {
        return outputTemplate;
    }

}
