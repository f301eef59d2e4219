/*
 * Sends a Date to the device, written by DateSerializer and stored as given; the reply carries no
 * fields beyond FinalResult.
 */
package com.newland.mobjack;

import java.util.Date;

@MessageInfo(a = { 0x1D, 0x04 }, b = SetDeviceDateRequest.SetDeviceDateResponse.class)
public class SetDeviceDateRequest extends PlainRequest {
	@MessageField(a = "时间", b = 0, d = 14, e = 14, h = DateSerializer.class)
	private Date deviceDate;

	public SetDeviceDateRequest(Date deviceDate) {
		this.deviceDate = deviceDate;
	}

	@Bindable
	public static class SetDeviceDateResponse extends FinalResult {

	}
}
