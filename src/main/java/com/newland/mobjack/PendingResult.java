/*
 * Base for intermediate results: status CONTINUED, not finished, not aborted and no error, which
 * sets them apart from a FinalResult.
 */
package com.newland.mobjack;

public abstract class PendingResult implements TaskResult {
    private static final long RESULT_VERSION = 1L;

    @Override
    public boolean isAborted() {
        return false;
    }

    @Override
    public ResultStatus getStatus() {
        return ResultStatus.CONTINUED;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public Throwable getError() {
        return null;
    }

}
