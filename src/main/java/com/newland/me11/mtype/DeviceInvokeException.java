/*
 * Runtime exception that is always tagged with the device-invoke-failed code from ExCode. It can
 * also carry the device's own error code, kept as a string.
 */
package com.newland.me11.mtype;

import com.newland.me11.mtype.common.ExCode;

/**
 * 设备调用失败
 * 
 */
public class DeviceInvokeException extends DeviceRTException {

	private static final long serialVersionUID = 6506097048218911579L;
    private String nativeCode;

	public DeviceInvokeException(String message) {
		super(ExCode.DEVICE_INVOKE_FAILED, message);
	}
    public DeviceInvokeException(String nativeCode,String message) {
        super(ExCode.DEVICE_INVOKE_FAILED, message);
        this.nativeCode=nativeCode;
    }

    public DeviceInvokeException(String message, Throwable cause) {
		super(ExCode.DEVICE_INVOKE_FAILED, message, cause);
	}

    @Override
    public String getLocalizedMessage() {
        // Adds the native code to every localized message. When the constructor did not set one,
        // string concatenation adds the text "null", as in "timeout,nativeCode:null".
        return super.getLocalizedMessage()+",nativeCode:"+nativeCode;
    }

    public String getNativeCode() {
        return nativeCode;
    }
}
