/*
 * Draws a rectangle from a PicRectangle. In Field index order, the payload is X, Y, width and
 * height as two-byte integers, then a one-byte fill mode from FilledTypeMapping, then a two-byte
 * color.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.lcd.Color;
import com.newland.me11.mtype.module.common.lcd.FilledType;
import com.newland.me11.mtype.module.common.lcd.PicRectangle;

@Message(codes = {-95, 9}, resultClass = PicRectRequest.PicRectResult.class)
public class PicRectRequest extends PlainRequest {

    @Field(index = 0, maxLength = 2, fixedLength = 2, name = "起点X坐标",
            serializer = TwoByteIntegerSerializer.class)
    private int x;

    @Field(index = 1, maxLength = 2, fixedLength = 2, name = "起点Y坐标",
            serializer = TwoByteIntegerSerializer.class)
    private int y;

    @Field(index = 2, maxLength = 2, fixedLength = 2, name = "矩形的宽",
            serializer = TwoByteIntegerSerializer.class)
    private int width;

    @Field(index = 3, maxLength = 2, fixedLength = 2, name = "矩形的高",
            serializer = TwoByteIntegerSerializer.class)
    private int height;

    // The fill mode sits between the size and the color; changing the indexes would change the
    // payload layout.
    @Field(index = 4, maxLength = 1, fixedLength = 1, name = "模式",
            serializer = FilledTypeMapping.class)
    private FilledType filledType;

    @Field(index = 5, maxLength = 2, fixedLength = 2, name = "颜色值",
            serializer = ColorSerializer.class)
    private Color color;

    // Reads all six values once, so later setter calls on the PicRectangle do not change the ints
    // or references stored here.
    public PicRectRequest(PicRectangle rectangle) {
        this.x = rectangle.getStartPoint().getX();
        this.y = rectangle.getStartPoint().getY();
        this.width = rectangle.getWidth();
        this.height = rectangle.getHeight();
        this.filledType = rectangle.getFilledType();
        this.color = rectangle.getColor();
    }

    @Response
    public static class PicRectResult extends FinalResult {
    }

    // Passes FilledType and a table of two single-byte rows to EnumMapping.
    public static class FilledTypeMapping extends EnumMapping {
        public FilledTypeMapping() {
            super(FilledType.class, new byte[][]{new byte[]{1}, new byte[]{0}});
        }
    }
}
