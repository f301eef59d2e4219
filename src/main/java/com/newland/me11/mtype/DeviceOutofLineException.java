/*
 * Runtime exception for a device that cannot be reached or is offline. Both constructors tag it
 * with the device-disconnected code.
 */
package com.newland.me11.mtype;

import com.newland.me11.mtype.common.ExCode;

/**
 * 设备无法连接,或者设备以被下线

 */
public class DeviceOutofLineException extends DeviceRTException {

	private static final long serialVersionUID = 6713752942107693804L;

	public DeviceOutofLineException(String message) {
		super(ExCode.DEVICE_DISCONNECTED, message);
	}

	public DeviceOutofLineException(String message, Throwable cause) {
		super(ExCode.DEVICE_DISCONNECTED, message, cause);
	}
	
}
