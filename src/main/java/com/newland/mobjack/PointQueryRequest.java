/*
 * Reads a point back from the device. The request is empty, and PointQueryResult reads two
 * two-byte coordinates, which toPoint wraps in a Point.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.lcd.Point;

@Message(codes = {-95, 5}, resultClass = PointQueryRequest.PointQueryResult.class)
public class PointQueryRequest extends PlainRequest {

    @Response
    public static class PointQueryResult extends FinalResult {

        @Field(index = 0, maxLength = 2, fixedLength = 2, name = "X坐标",
                serializer = TwoByteIntegerSerializer.class)
        private int x;

        @Field(index = 1, maxLength = 2, fixedLength = 2, name = "Y坐标",
                serializer = TwoByteIntegerSerializer.class)
        private int y;

        /**
         * Builds a new Point on each call from the decoded x and y.
         */
        public Point toPoint() {
            return new Point(x, y);
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }
}
