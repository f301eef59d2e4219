/*
 * Outcome of a task: FinalResult reports SUCCESS and PendingResult reports CONTINUED.
 */
package com.newland.mobjack;

public enum ResultStatus {
    SUCCESS,
    FAILED,
    USER_CANCELED,
    CONTINUED
}
