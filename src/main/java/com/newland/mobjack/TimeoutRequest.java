/*
 * Waits for a key press with a four-byte timeout, and TimeoutKeyResult exposes the single returned
 * key byte as an int.
 */
package com.newland.mobjack;

@Message(codes = {-79, 2}, resultClass = TimeoutRequest.TimeoutKeyResult.class)
public class TimeoutRequest extends PlainRequest {

    @Field(index = 0, maxLength = 4, fixedLength = 4, name = "超时时间", serializer = FourByteIntegerSerializer.class)
    int timeout;

    // Stores the value unchanged; no time-unit conversion happens here, unlike in MenuRequest's
    // constructor.
    public TimeoutRequest(int timeout) {
        this.timeout = timeout;
    }

    @Response
    public static class TimeoutKeyResult extends FinalResult {

        @Field(index = 0, maxLength = 1, name = "键值", fixedLength = 1, serializer = IntegerSerializer.class)
        private int keyCode;

        public int getKeyCode() {
            return keyCode;
        }
    }
}
