/*
 * Device event that carries the last key value entered on the device keyboard, stored as an int.
 */
package com.newland.me11.mtype;

import com.newland.me11.mtype.event.AbstractDeviceEvent;

public class DeviceKeyboardAwareEvent extends AbstractDeviceEvent{

	private int lastInput;
	
	public DeviceKeyboardAwareEvent(String source,int lastInput) {
		super(source);
		this.lastInput = lastInput;
	}

	public int getLastInput() {
		return lastInput;
	}


	
}
