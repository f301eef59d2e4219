/*
 * Sends one string through StringSerializer, with no fixed length and a 2048 bound, and expects an
 * empty reply.
 */
package com.newland.mobjack;

@Message(codes = {-95, 14}, resultClass = TextRequest.TextResult.class)
public class TextRequest extends PlainRequest {

    @Field(index = 0, maxLength = 2048, name = "字符内容", serializer = StringSerializer.class)
    private String words;

    public TextRequest(String words) {
        this.words = words;
    }

    @Response
    public static class TextResult extends FinalResult {
    }
}
