/*
 * Waits for a single key press. The request has no payload, and KeyInputResult exposes the
 * one-byte key value as an int.
 */
package com.newland.mobjack;

@Message(codes = {-79, 1}, resultClass = KeyInputRequest.KeyInputResult.class)
public class KeyInputRequest extends PlainRequest {

    @Response
    public static class KeyInputResult extends FinalResult {

        @Field(index = 0, maxLength = 1, name = "键值", fixedLength = 1, serializer = IntegerSerializer.class)
        private int keyCode;

        public int getKeyCode() {
            return keyCode;
        }
    }
}
