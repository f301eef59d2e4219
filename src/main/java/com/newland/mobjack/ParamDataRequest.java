/*
 * Sends caller-supplied parameter bytes to the device in a single field; the reply adds no fields
 * beyond FinalResult.
 */
package com.newland.mobjack;

@MessageInfo(a = { 0x1D, 0x06 }, b = ParamDataRequest.ParamDataResponse.class)
public class ParamDataRequest extends PlainRequest {
	
	@Bindable
	public static class ParamDataResponse extends FinalResult {
	}

	@MessageField(a = "参数数据", b = 0, d = 1024, h = ByteArraySerializer.class)
	private byte[] Params;

	public ParamDataRequest(byte[] requestContent) {
		this.Params = requestContent;
	}
}
