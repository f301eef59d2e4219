/*
 * Event that carries a TaskResult together with the message handed to AbstractDeviceEvent.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.event.AbstractDeviceEvent;

public class DeviceResultEvent extends AbstractDeviceEvent {

	DeviceResultEvent(String msg, TaskResult result) {
		super(msg);
		this.result = result;
	}

	private TaskResult result;

	public TaskResult getResult() {
		return result;
	}
}
