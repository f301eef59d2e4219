/*
 * Sends one display-mode byte, produced from a DispType by DispTypeMapping, and expects a reply
 * with no fields.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.lcd.DispType;

@Message(codes = {-95, 2}, resultClass = DispTypeRequest.DispTypeResult.class)
public class DispTypeRequest extends PlainRequest {

    // Only Field-annotated member, declared as exactly one byte.
    @Field(index = 0, maxLength = 1, fixedLength = 1, name = "显示模式",
            serializer = DispTypeMapping.class)
    private DispType dispType;

    public DispTypeRequest(DispType dispType) {
        this.dispType = dispType;
    }

    @Response
    public static class DispTypeResult extends FinalResult {
    }
}
