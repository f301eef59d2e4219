/*
 * Runtime exception for a device operation that ran out of time. It is tagged with the
 * process-timeout code.
 */
package com.newland.me11.mtype;

import com.newland.me11.mtype.common.ExCode;

/**
 * 设备处理超时
 * 
 */
public class ProcessTimeoutException extends DeviceRTException {

	private static final long serialVersionUID = 2489279709641553886L;
	public String msg;

	public ProcessTimeoutException(String message) {
		super(ExCode.PROCESS_TIMEOUT, message);
	}
}
