/*
 * Encodes an EmvTagList with the shared EMV codec into the request payload, and decodes the reply
 * bytes into an EmvTransInfo on demand. The response's parse method refers to the outer class's
 * static codec, so both directions use one instance.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.emv.EmvTransInfo;
import com.newland.me11.mtype.util.ISOUtils;

/**
 * 获取卡标签对应的数据
 */
@MessageInfo(a = { 0x1C, 0x08 }, b = EmvTagDataRequest.EmvTagDataResponse.class)
public class EmvTagDataRequest extends PlainRequest {

	@Bindable
	public static class EmvTagDataResponse extends FinalResult {

		@MessageField(a = "交易相关数据", b = 0, d = 1024, h = ByteArraySerializer.class)
		private byte[] transData;

		public EmvTransInfo parseTransInfo() {
			// Parses on each call and caches nothing, so repeated calls decode transData again.
			return packager.parsePackage(transData, EmvTransInfo.class, null);
		}
	}

	private static final EmvPackageCodec packager = ISOUtils.newEmvPackager();

	@MessageField(a = "标签数据", b = 0, d = 1024, h = ByteArraySerializer.class)
	private byte[] tagData;

	public EmvTagDataRequest(EmvTagList list) {
		this.tagData = packager.packPackage(list);
	}

}
