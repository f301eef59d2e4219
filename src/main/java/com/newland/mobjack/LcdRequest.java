/*
 * Queries the screen with an empty request. LcdInfo reads a two-byte width, a two-byte height and
 * a one-byte screen type, and toLcdClass combines them into an LCDClass.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.lcd.LCDClass;
import com.newland.me11.mtype.module.common.lcd.ScreenType;

@Message(codes = {-95, 6}, resultClass = LcdRequest.LcdInfo.class)
public class LcdRequest extends PlainRequest {

    @Response
    public static class LcdInfo extends FinalResult {

        @Field(index = 0, maxLength = 2, fixedLength = 2, name = "像素宽度",
                serializer = TwoByteIntegerSerializer.class)
        private int width;

        @Field(index = 1, maxLength = 2, fixedLength = 2, name = "像素高度",
                serializer = TwoByteIntegerSerializer.class)
        private int height;

        @Field(index = 2, maxLength = 1, fixedLength = 1, name = "液晶屏类型",
                serializer = ScreenTypeMapping.class)
        private ScreenType screenType;

        /**
         * Arguments follow the LCDClass constructor order: width, then height, then type.
         */
        public LCDClass toLcdClass() {
            return new LCDClass(width, height, screenType);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public ScreenType getScreenType() {
            return screenType;
        }
    }

    // Converts the screen-type byte through an EnumMapping built from ScreenType and a table of
    // two single-byte rows.
    public static class ScreenTypeMapping extends EnumMapping {
        public ScreenTypeMapping() {
            super(ScreenType.class, new byte[][]{new byte[]{0x00}, {0x01}});
        }
    }
}
