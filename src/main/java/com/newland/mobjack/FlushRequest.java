/*
 * Sends one refresh-mode byte converted from a FlushType by the nested FlushTypeMapping, and
 * expects an empty reply.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.lcd.FlushType;

@Message(codes = {-95, 3}, resultClass = FlushRequest.FlushResult.class)
public class FlushRequest extends PlainRequest {

    @Field(index = 0, maxLength = 1, fixedLength = 1, name = "刷新模式",
            serializer = FlushTypeMapping.class)
    private FlushType flushType;

    public FlushRequest(FlushType flushType) {
        this.flushType = flushType;
    }

    @Response
    public static class FlushResult extends FinalResult {
    }

    // Hands EnumMapping the FlushType class together with a table of two single-byte rows.
    public static class FlushTypeMapping extends EnumMapping {
        public FlushTypeMapping() {
            super(FlushType.class, new byte[][]{new byte[]{0}, {1}});
        }
    }
}
