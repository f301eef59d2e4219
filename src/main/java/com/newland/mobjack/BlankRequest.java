/*
 * Declares a request with no payload fields whose BlankResult reply carries none either.
 */
package com.newland.mobjack;

@Message(codes = {-95, 10}, resultClass = BlankRequest.BlankResult.class)
public class BlankRequest extends PlainRequest {

    @Response
    public static class BlankResult extends FinalResult {
    }
}
