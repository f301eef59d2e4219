/*
 * Transfers application or firmware content to the device in steps. Each request carries a state
 * code (1 start, 2 updating, 3 end) and optionally a slice of the content. The reply returns a
 * state, a code string and a hash. The constructor maps the RequestState enum to those codes and
 * copies the selected slice into a fresh array.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.DeviceInvokeException;

@MessageInfo(a = { 0x1D, 0x09 }, b = UpdateRequest.UpdateResponse.class)
public class UpdateRequest extends PlainRequest {
	
	@Bindable
	public static class UpdateResponse extends FinalResult {

		@MessageField(a = "响应状态", b = 0, d = 1, e = 1, h = IntegerSerializer.class)
		private int state;

		@MessageField(a = "响应码", b = 1, d = 2, e = 2, h = StringSerializer.class)
		private String code;

		@MessageField(a = "哈希值", b = 2, d = 20, e = 20, h = ByteArraySerializer.class)
		private byte[] hash;

		public int getState() {
			return state;
		}

		public String getCode() {
			return code;
		}

		public byte[] getHash() {
			return hash;
		}
	}

	public static enum RequestState {
		/**
		 * 请求待传内容
		 */
		START,
		/**
		 * 更新已传内容
		 */
		UPDATING,
		/**
		 * 请求回响内容
		 */
		END
	}

	@MessageField(a = "请求状态", b = 0, d = 1, e = 1, h = IntegerSerializer.class)
	private int requestState;

	@MessageField(a = "应用/固件内容", b = 1, d = 1024, h = ByteArraySerializer.class)
	private byte[] content;

	/**
	 * 
	 * @param requestState
	 *            请求状态
	 * @param content
	 *            应用/固件内容
	 * @param offset
	 *            内容的偏移量
	 * @param length
	 *            长度，仅针对持有内容的状态有效 ！！！{@link RequestState#END}状态只需后前两个参数赋值,即null,0
	 */
	public UpdateRequest(RequestState requestState, byte[] content, int offset, int length) {
		// A null state throws NullPointerException from the switch; the three enum values each
		// have a case.
		switch (requestState) {
		case START:
			this.requestState = 1;
			break;
		case UPDATING:
			this.requestState = 2;
			break;
		case END:
			this.requestState = 3;
			break;
		default:
			throw new DeviceInvokeException("illegal argument!" + this.requestState);
		}
		// Content is copied only when it is present, the offset is non-negative and the length is
		// positive; otherwise the field stays null, as for END with null, 0. For example, a
		// 3000-byte image with offset 1024 and length 1024 sends bytes 1024 to 2047. If offset
		// plus length runs past the end of the array, arraycopy throws IndexOutOfBoundsException.
		if (content != null && offset >= 0 && length > 0) {
			this.content = new byte[length];
			// Copies length bytes from content, starting at offset, into a new array.
			System.arraycopy(content, offset, this.content, 0, length);
		}
	}
}
