/*
 * Sends an arbitrary byte array to the device and exposes the byte array that comes back in the
 * reply; each side stores its array reference as given, without copying or inspecting it.
 */
package com.newland.mobjack;

@MessageInfo(a = { 0x1D, 0x0A }, b = ArbitraryRequest.ArbitraryResponse.class)
public class ArbitraryRequest extends PlainRequest {
	
	@Bindable
	public static class ArbitraryResponse extends FinalResult {
		
		@MessageField(a = "回响内容", b = 0, d = 1024, h = ByteArraySerializer.class)
		private byte[] requestContent;

		public void setResponseContent(byte[] requestContent) {
			this.requestContent = requestContent;
		}

		public byte[] getResponseContent() {
			return requestContent;
		}
	}

	@MessageField(a = "请求的任意内容", b = 0, d = 1024, h = ByteArraySerializer.class)
	private byte[] requestContent;

	public ArbitraryRequest(byte[] requestContent) {
		this.requestContent = requestContent;
	}

}
