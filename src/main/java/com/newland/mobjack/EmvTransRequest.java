/*
 * Starts an EMV transaction. The constructor encodes EmvTransData with the shared codec into the
 * request payload. The response decodes its bytes into EmvTransInfo and forwards a caller-supplied
 * EmvTransInfo to the codec. Request and response each carry one byte-array field.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.emv.EmvTransInfo;
import com.newland.me11.mtype.util.ISOUtils;

/**
 * EMV交易
 */
@MessageInfo(a = { 0x1C, 0x05 }, b = EmvTransRequest.EmvTransResponse.class)
public class EmvTransRequest extends PlainRequest {
	
	@Bindable
	public final static class EmvTransResponse extends FinalResult {
		
		@MessageField(a = "交易相关数据", b = 0, d = 1024, h = ByteArraySerializer.class)
		private byte[] params;

		public EmvTransInfo parseTransInfo(EmvTransInfo trans) {
			return packager.parsePackage(params, EmvTransInfo.class, trans);
		}
	}

	private static EmvPackageCodec packager = ISOUtils.newEmvPackager();

	@MessageField(a = "交易相关数据", b = 0, d = 1024, h = ByteArraySerializer.class)
	private byte[] transData;

	public EmvTransRequest(EmvTransData transData) {
		this.transData = packager.packPackage(transData);
	}
	
}
