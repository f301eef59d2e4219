/*
 * Turns requests into bytes and response bytes back into TaskResults, with a separate secure
 * parsing path and a way to describe a request's layout.
 */
package com.newland.mobjack;

public interface MessageCodec {
    public <T extends Request2> byte[] buildRequest(T request);
    public <T extends Request2> TaskResult parseResult(T request, byte[] responseBytes);
    public <T extends Request2> TaskResult parseSecureResult(T request, byte[] responseBytes);
    public <T extends Request2> EncodedMessage describeLayout(T request);
}
