// Stand-in for the Newland ME-series SDK (not served by any registry): base of the SDK's runtime
// exceptions, carrying one of the ExCode error codes.
package com.newland.me11.mtype;

public class DeviceRTException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private final int code;

	public DeviceRTException(int code, String message) {
		super(message);
		this.code = code;
	}

	public DeviceRTException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
