/*
 * Builds the request that adds, deletes or clears AID entries on the device. Each static factory
 * picks one of three operation codes and supplies the payload, and the constructor stores both in
 * the two fields tagged for serialization. Add and delete encode an AIDConfig with the shared EMV
 * codec; delete first builds a blank AIDConfig by reflection and sets only its AID. Clear-all
 * sends an empty array.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.DeviceInvokeException;
import com.newland.me11.mtype.module.common.emv.AIDConfig;
import com.newland.me11.mtype.util.ISOUtils;

import java.lang.reflect.Constructor;

/**
 * AID参数请求
 */
@MessageInfo(a = { 0x1C, 0x02 }, b = AidRequest.AidResponse.class)
public class AidRequest extends PlainRequest {
	/**
	 * 清空所有
	 */
	private static final int OPERATECODE_CLEARALL = 1;
	/**
	 * 增加一个
	 */
	private static final int OPERATECODE_ADDAID = 2;
	/**
	 * 删除一个
	 */
	private static final int OPERATECODE_DELAID = 3;

	// One codec instance, shared by every factory call, turns AIDConfig objects into the byte
	// payload.
	private static final EmvPackageCodec packager = ISOUtils.newEmvPackager();

	@Bindable
	public final static class AidResponse extends FinalResult {
	}

	@MessageField(a = "操作码", b = 0, d = 1, e = 1, h = IntegerSerializer.class)
	private int operateCode;

	@MessageField(a = "AID数据", b = 1, d = 1024, h = ByteArraySerializer.class)
	private byte[] pkAID;

	// Private, so requests only come from the factories, which keep the operation code and payload
	// consistent.
	private AidRequest(int operateCode, byte[] terminalParamList) {
		this.operateCode = operateCode;
		this.pkAID = terminalParamList;
	}

	public static AidRequest createClearAll() {
		// Clear-all carries no AID data, so the payload is a zero-length array rather than null.
		return new AidRequest(OPERATECODE_CLEARALL, new byte[] {});
	}

	public static AidRequest createAdd(AIDConfig param) {
		byte[] data = packager.packPackage(param);
		return new AidRequest(OPERATECODE_ADDAID, data);
	}

	public static AidRequest createDelete(byte[] aid) {
		// The caller passes raw AID bytes instead of a full AIDConfig; a blank config with only
		// that AID set is what gets encoded.
		AIDConfig param = newAidConfig();
		param.setAid(aid);
		byte[] data = packager.packPackage(param);

		return new AidRequest(OPERATECODE_DELAID, data);
	}

	private static AIDConfig newAidConfig() {
		try {
			// getDeclaredConstructor plus setAccessible lets the no-argument constructor be called
			// even when it is not public, and any reflection failure is rethrown as
			// DeviceInvokeException.
			Constructor<AIDConfig> constructor = AIDConfig.class.getDeclaredConstructor();
			constructor.setAccessible(true);
			AIDConfig config = constructor.newInstance();
			return config;
		} catch (Exception e) {
			throw new DeviceInvokeException("failed to create new instance of : AIDConfig!");
		}
	}

}
