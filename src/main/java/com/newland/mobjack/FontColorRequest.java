/*
 * Sends a color as two bytes followed by a one-byte mode value, and expects an empty reply.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.lcd.Color;

@Message(codes = {-95, 13}, resultClass = FontColorRequest.FontColorResult.class)
public class FontColorRequest extends PlainRequest {

    @Field(index = 0, maxLength = 2, fixedLength = 2, name = "颜色值",
            serializer = ColorSerializer.class)
    private Color color;

    // Written through ByteSerializer as the caller's byte; the constructor applies no validation.
    @Field(index = 1, maxLength = 1, fixedLength = 1, name = "字体颜色模式",
            serializer = ByteSerializer.class)
    private byte type;

    public FontColorRequest(Color color, byte type) {
        this.color = color;
        this.type = type;
    }

    @Response
    public static class FontColorResult extends FinalResult {
    }

}
