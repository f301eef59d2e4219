/*
 * Turns the light on or off with one boolean byte written by BooleanSerializer, and expects an
 * empty reply.
 */
package com.newland.mobjack;

@Message(codes = {-95, 11}, resultClass = LedRequest.LedResult.class)
public class LedRequest extends PlainRequest {

    @Field(index = 0, maxLength = 1, fixedLength = 1, name = "灯开关状态",
            serializer = BooleanSerializer.class)
    private boolean isEnable;

    public LedRequest(boolean isEnable) {
        this.isEnable = isEnable;
    }

    @Response
    public static class LedResult extends FinalResult {

    }
}
