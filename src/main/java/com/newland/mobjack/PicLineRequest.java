/*
 * Draws a line. The constructor reads both endpoints and the color from a PicLine. The payload is
 * start X, start Y, end X and end Y as two-byte integers, followed by a two-byte color.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.lcd.Color;
import com.newland.me11.mtype.module.common.lcd.PicLine;

@Message(codes = {-95, 8}, resultClass = PicLineRequest.PicLineResult.class)
public class PicLineRequest extends PlainRequest {

    @Field(index = 0, maxLength = 2, fixedLength = 2, name = "起点X坐标",
            serializer = TwoByteIntegerSerializer.class)
    private int startX;

    @Field(index = 1, maxLength = 2, fixedLength = 2, name = "起点Y坐标",
            serializer = TwoByteIntegerSerializer.class)
    private int startY;

    @Field(index = 2, maxLength = 2, fixedLength = 2, name = "终点X坐标",
            serializer = TwoByteIntegerSerializer.class)
    private int endX;

    @Field(index = 3, maxLength = 2, fixedLength = 2, name = "终点Y坐标",
            serializer = TwoByteIntegerSerializer.class)
    private int endY;

    // Two bytes here, while BlinkRequest gives its Color a single byte through the same
    // ColorSerializer.
    @Field(index = 4, maxLength = 2, fixedLength = 2, name = "颜色值",
            serializer = ColorSerializer.class)
    private Color color;

    // Dereferences both points, so a PicLine without a start or end point fails here with
    // NullPointerException.
    public PicLineRequest(PicLine line) {
        this.startX = line.getStartPoint().getX();
        this.startY = line.getStartPoint().getY();
        this.endX = line.getEndPoint().getX();
        this.endY = line.getEndPoint().getY();
        this.color = line.getColor();
    }

    @Response
    public static class PicLineResult extends FinalResult {
    }
}
