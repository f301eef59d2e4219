/*
 * Reports a one-byte end state to the device, given either as a raw byte or as a success flag.
 */
package com.newland.mobjack;

@MessageInfo(a = { 0x1C, 0x07 }, b = EndStateRequest.EndStateResponse.class)
public class EndStateRequest extends PlainRequest {
	
	@Bindable
	public final static class EndStateResponse extends FinalResult {
		
	}

	@MessageField(a = "结束状态", b = 0, d = 1, e = 1, h = ByteSerializer.class)
	private byte endState;

	public EndStateRequest(byte endState) {
		this.endState = endState;
	}
	
	public EndStateRequest(boolean isSuccess) {
		// Success maps to 0 and failure to 1, so new EndStateRequest(false) sends 1.
		this.endState = isSuccess ? (byte) 0 : 1;
	}
}
