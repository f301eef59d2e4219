/*
 * Sends a tag list that the caller has already encoded and stores those bytes as given. The reply
 * bytes are decoded with the shared EMV codec into either an EmvCardInfo or an EmvTransInfo.
 * Unlike EmvTagDataRequest, this request does no encoding of its own.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.emv.EmvCardInfo;
import com.newland.me11.mtype.module.common.emv.EmvTransInfo;
import com.newland.me11.mtype.util.ISOUtils;

/**
 * 获取卡标签
 */
@MessageInfo(a = { 0x1C, 0x04 }, b = EmvTagsRequest.EmvCardResponse.class)
public class EmvTagsRequest extends PlainRequest {

	@Bindable
	public final static class EmvCardResponse extends FinalResult {
		
		@MessageField(a = "交易相关数据", b = 0, d = 1024, h = ByteArraySerializer.class)
		private byte[] transData;

		public EmvCardInfo parseCardInfo() {
			return emvpackager.parsePackage(transData, EmvCardInfo.class, null);
		}

		/**
		 * Forwards the caller's trans object to the codec as its third argument, where
		 * parseCardInfo passes null.
		 */
		public EmvTransInfo parseTransInfo(EmvTransInfo trans) {
			return emvpackager.parsePackage(transData, EmvTransInfo.class, trans);
		}
	}
	
	private static EmvPackageCodec emvpackager = ISOUtils.newEmvPackager();

	@MessageField(a = "交易相关标签列表对象", b = 0, d = 1024, h = ByteArraySerializer.class)
	private byte[] transTags;

	public EmvTagsRequest(byte[] transTags) {
		this.transTags = transTags;
	}
}
