/*
 * A Connection that can be closed and that sends requests: exchange takes a timeout and returns a
 * TaskResult, while exchangeAsync also takes a ResultCallback whose onResult receives a
 * TaskResult.
 */
package com.newland.mobjack;

import java.io.Closeable;
import java.io.IOException;

public interface Channel extends Connection, Closeable {
    public String getName();
    public boolean isConnected();
    public TaskResult exchange(Request2 request, long timeout) throws IOException, InterruptedException;
    public TaskResult exchangeAsync(Request2 request, ResultCallback callback, long timeoutMs) throws IOException, InterruptedException;
    public interface ResultCallback {
        void onResult(TaskResult result);
    }
}
