/*
 * Serializable outcome of a request: status, finished and aborted flags, and any error.
 */
package com.newland.mobjack;

import java.io.Serializable;

public interface TaskResult extends Serializable {
    public boolean isAborted();

    public ResultStatus getStatus();

    public boolean isFinished();

    public Throwable getError();
}
