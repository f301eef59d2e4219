/*
 * Declares a request with no payload whose ClearResult reply carries no fields of its own.
 */
package com.newland.mobjack;

@Message(codes = {-95, 1}, resultClass = ClearRequest.ClearResult.class)
public class ClearRequest extends PlainRequest {

    @Response
    public static class ClearResult extends FinalResult {
    }
}
