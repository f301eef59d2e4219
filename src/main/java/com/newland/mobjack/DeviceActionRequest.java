/*
 * Sends a one-byte command to the device. createStart builds it with value 1 and createStop with
 * value 2, while the protected constructor lets package code or subclasses pass other values.
 */
package com.newland.mobjack;

/**
 * 终端动作请求
 */
@MessageInfo(a = { 0x1D, 0x0B }, b = DeviceActionRequest.DeviceActionResponse.class)
public class DeviceActionRequest extends PlainRequest {
	
	@MessageField(a = "行为指示", b = 0, d = 1, e = 1, h = IntegerSerializer.class)
	private int cmd;

	protected DeviceActionRequest(int cmd) {
		this.cmd = cmd;
	}
	
	public static DeviceActionRequest createStart() {
		return new DeviceActionRequest(0x01);
	}
	
	public static DeviceActionRequest createStop() {
		return new DeviceActionRequest(0x02);
	}

	@Bindable
	public static class DeviceActionResponse extends FinalResult {
		
	}
}
