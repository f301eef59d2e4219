/*
 * Asks the device for parameters by number. The constructor packs each requested int through
 * ISOUtils into a chunk and concatenates the chunks. The response unpacks its returned bytes into
 * a TLVPackage.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.tlv.TLVPackage;
import com.newland.me11.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 参数请求
 */
@MessageInfo(a = { 0x1D, 0x07 }, b = ParameterRequest.ParameterResponse.class)
public class ParameterRequest extends PlainRequest {
	
	@Bindable
	public static class ParameterResponse extends FinalResult {

		@MessageField(a = "参数数据内容", b = 0, d = 1024, h = ByteArraySerializer.class)
		private byte[] paramsContent;

		public TLVPackage getTlvPackage() {
			TLVPackage tlvp = ISOUtils.newTlvPackage();
			//这里不去判断返回成功与失败，没有返回值则返回空的TLV包
			if(this.paramsContent != null)
				tlvp.unpack(this.paramsContent);
			return tlvp;
		}
	}
	
	@MessageField(a = "参数类型", b = 0, d = 1024, h = ByteArraySerializer.class)
	private byte[] params;
	
	public ParameterRequest(int[] params) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Chunks are appended in array order. An empty array yields an empty payload, and a null
		// array throws NullPointerException.
		for (int n : params) {
			final byte[] data = ISOUtils.packIntToBytes(n, 3, true);
			try {
				baos.write(data);
			} catch (IOException e) {
				//从内存输出流，不会有异常啦
			}
		}
		this.params = baos.toByteArray();
	}
}
