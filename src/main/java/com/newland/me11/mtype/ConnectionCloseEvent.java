/*
 * Device event that reports a connection being closed, with a success or a failure outcome.
 */
package com.newland.me11.mtype;

import com.newland.me11.mtype.event.AbstractProcessDeviceEvent;

public class ConnectionCloseEvent extends AbstractProcessDeviceEvent {

	public ConnectionCloseEvent(String source) {
		// A normal close has no throwable to pass on.
		super(source, ProcessState.SUCCESS, null);
	}
	public ConnectionCloseEvent(String source, Throwable proEx) {
		// The given throwable becomes the failure cause.
		super(source, ProcessState.FAILED, proEx );
	}

}
