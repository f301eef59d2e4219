/*
 * Carries an APK operation to the device. The public constructor takes one of the operation codes
 * declared here (clear all, add or delete) plus an already encoded payload, and stores both in the
 * two serialized fields.
 */
package com.newland.mobjack;

/**
 * APK请求
 */
@MessageInfo(a = { 0x1C, 0x01 }, b = ApkRequest.ApkResponse.class)
public class ApkRequest extends PlainRequest {

	/**
	 * 清空所有应用
	 * */
	private static final int OPERATECODE_CLEARALL = 0x01;
	/**
	 * 增加一个应用
	 * */
	private static final int OPERATECODE_ADDAPK = 0x02;
	/**
	 * 删除一个应用
	 * */
	private static final int OPERATECODE_DELAPK = 0x03;

	@Bindable
	public final static class ApkResponse extends FinalResult {}

	@MessageField(a = "操作码", b = 0, d = 1, e = 1, h = IntegerSerializer.class)
	private int operateCode;

	@MessageField(a = "参数", b = 1, d = 1024, h = ByteArraySerializer.class)
	private byte[] pkPayload;

	// Nothing checks the code against the constants, so callers must pass one of them.
	public ApkRequest(int operateCode,byte[] data){
		this.operateCode=operateCode;
		this.pkPayload=data;
	}
	
}
