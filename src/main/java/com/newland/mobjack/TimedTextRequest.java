/*
 * Sends a string followed by a one-byte display time, and expects an empty reply.
 */
package com.newland.mobjack;

@Message(codes = {-95, 14}, resultClass = TimedTextRequest.TimedTextResult.class)
public class TimedTextRequest extends PlainRequest {

    @Field(index = 0, maxLength = 2048, name = "字符内容",
            serializer = StringSerializer.class)
    private String words;

    // Declared as a boxed Integer, but the constructor autoboxes an int, so it is never null when
    // built here.
    @Field(index = 1, maxLength = 1, fixedLength = 1, name = "显示字符串时间", serializer = IntegerSerializer.class)
    private Integer showtime;

    public TimedTextRequest(String words, int showtime) {
        this.words = words;
        this.showtime = showtime;
    }

    @Response
    public static class TimedTextResult extends FinalResult {
    }

}
