/*
 * Declares a message with no request fields; its reply carries the device date, decoded by
 * DateSerializer and read through getDeviceDate.
 */
package com.newland.mobjack;

import java.util.Date;

@MessageInfo(a = { 0x1D, 0x05 }, b = DeviceDateResponse.DeviceDateData.class)
public  class DeviceDateResponse extends PlainRequest {
	@Bindable
	public static class DeviceDateData extends FinalResult{

		public Date getDeviceDate() {
			return deviceDate;
		}

		@MessageField(a = "时间", b = 0, d = 14, e = 14, h = DateSerializer.class)
		private Date deviceDate;

	}
}
