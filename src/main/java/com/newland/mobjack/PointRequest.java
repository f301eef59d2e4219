/*
 * Sends a point as two two-byte integers, X then Y, copied from a Point at construction, and
 * expects an empty reply.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.lcd.Point;

@Message(codes = {-95, 4}, resultClass = PointRequest.PointResult.class)
public class PointRequest extends PlainRequest {

    @Field(index = 0, maxLength = 2, fixedLength = 2, name = "X坐标",
            serializer = TwoByteIntegerSerializer.class)
    private int x;

    @Field(index = 1, maxLength = 2, fixedLength = 2, name = "Y坐标",
            serializer = TwoByteIntegerSerializer.class)
    private int y;

    public PointRequest(Point point) {
        this.x = point.getX();
        this.y = point.getY();
    }

    @Response
    public static class PointResult extends FinalResult {
    }
}
