/*
 * Exchanges negotiation data with the device. The request holds the caller's bytes as given, and
 * getData returns the reply bytes without copying them.
 */
package com.newland.mobjack;

@MessageInfo(a = { 0x1C, 0x09 }, b = NegotiationRequest.NegotiationResponse.class)
public class NegotiationRequest extends PlainRequest {

	@Bindable
	public static class NegotiationResponse extends FinalResult {

		@MessageField(a = "返回数据", b = 0, d = 1024, h = ByteArraySerializer.class)
		private byte[] data;

		public byte[] getData() {
			return data;
		}
	}
	
	@MessageField(a = "协商数据", b = 0, d = 1024, h = ByteArraySerializer.class)
	private byte[] data;

	

	public NegotiationRequest(byte[] params) {
		this.data = params;
	}

}
