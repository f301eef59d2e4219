/*
 * Queries font metrics with an empty request. The reply, FontSizeResult, reads four one-byte
 * values in Field index order, and toFontSize packs them into a FontSize.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.lcd.FontSize;

@Message(codes = {-95, 12}, resultClass = FontSizeRequest.FontSizeResult.class)
public class FontSizeRequest extends PlainRequest {

    @Response
    public static class FontSizeResult extends FinalResult {

        /**
         * Indexes 0 to 3 fix the order in which the four bytes are read from the reply.
         */
        @Field(index = 0, maxLength = 1, fixedLength = 1, name = "汉字宽度",
                serializer = IntegerSerializer.class)
        private int chineseCharWidth;

        @Field(index = 1, maxLength = 1, fixedLength = 1, name = "汉字高度",
                serializer = IntegerSerializer.class)
        private int chineseCharHeight;

        @Field(index = 2, maxLength = 1, fixedLength = 1, name = "字符宽度",
                serializer = IntegerSerializer.class)
        private int charWidth;

        @Field(index = 3, maxLength = 1, fixedLength = 1, name = "字符高度",
                serializer = IntegerSerializer.class)
        private int charHeight;

        /**
         * Passes the four values in the order the FontSize constructor takes them; because all
         * four are ints, swapped arguments would still compile but mix widths and heights.
         */
        public FontSize toFontSize() {
            return new FontSize(chineseCharWidth, chineseCharHeight, charWidth, charHeight);
        }

        public int getChineseCharWidth() {
            return chineseCharWidth;
        }

        public int getChineseCharHeight() {
            return chineseCharHeight;
        }

        public int getCharWidth() {
            return charWidth;
        }

        public int getCharHeight() {
            return charHeight;
        }
    }
}
