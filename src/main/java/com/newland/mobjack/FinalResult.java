/*
 * Base for terminal results: finished, not aborted, status SUCCESS and no error. Subclasses such
 * as CardReadResult add the decoded fields.
 */
package com.newland.mobjack;

public abstract class FinalResult implements TaskResult {
    private static final long RESULT_VERSION = 7538547496642736070L;

    @Override
    public boolean isAborted() {
        return false;
    }

    @Override
    public ResultStatus getStatus() {
        return ResultStatus.SUCCESS;
    }

    @Override
    public boolean isFinished() {
        return true;
    }

    @Override
    public Throwable getError() {
        return null;
    }
}
