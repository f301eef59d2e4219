/*
 * Builds a three-field request from a blink count, a color and an interval. The fields are laid
 * out in their Field index order, one byte each, and the reply has no fields.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.lcd.Color;

@Message(codes = {0x1D, 0x02}, resultClass = BlinkRequest.BlinkResult.class)
public class BlinkRequest extends PlainRequest {

    // Stores the arguments as given with no range checks, so fitting each value into its one byte
    // is left to the serializers.
    public BlinkRequest(int blinkCount, Color blinkColor, int blinkInterval) {
        this.blinkCount = blinkCount;
        this.blinkColor = blinkColor;
        this.blinkInterval = blinkInterval;
    }

    @Field(index = 0, maxLength = 1, fixedLength = 1, name = "闪烁次数",
            serializer = IntegerSerializer.class)
    int blinkCount;

    // The color goes through ColorSerializer, as in the LCD requests, here as its one-byte value.
    @Field(index = 1, maxLength = 1, fixedLength = 1, name = "指示灯颜色",
            serializer = ColorSerializer.class)
    Color blinkColor;

    @Field(index = 2, maxLength = 1, fixedLength = 1, name = "闪烁时间间隔",
            serializer = IntegerSerializer.class)
    int blinkInterval;
    @Response
    public static class BlinkResult extends FinalResult {

    }
}
