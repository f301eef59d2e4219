/*
 * Carries the second-issuance step of an EMV transaction. The constructor encodes a
 * SecondIssuanceRequest with the shared codec into the payload, and the response decodes its bytes
 * into EmvTransInfo, forwarding the caller's EmvTransInfo to the codec. The codec is a static
 * field of the outer class, used by both directions.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.emv.EmvTransInfo;
import com.newland.me11.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.me11.mtype.util.ISOUtils;

/**
 * 二次认证
 */
@MessageInfo(a = { 0x1C, 0x06 }, b = SecondIssuanceRequestMsg.SecondIssuanceResponse.class)
public class SecondIssuanceRequestMsg extends PlainRequest {

	@Bindable
	public final static class SecondIssuanceResponse extends FinalResult {

		@MessageField(a = "交易相关数据", b = 0, d = 1024, h = ByteArraySerializer.class)
		private byte[] transData;

		public EmvTransInfo parseTransInfo(EmvTransInfo trans) {
			return packager.parsePackage(transData, EmvTransInfo.class, trans);
		}
	}

	private static EmvPackageCodec packager = ISOUtils.newEmvPackager();

	@MessageField(a = "交易相关数据", b = 0, d = 1024, h = ByteArraySerializer.class)
	private byte[] transData;

	public SecondIssuanceRequestMsg(SecondIssuanceRequest request) {
		this.transData = packager.packPackage(request);
	}
}
