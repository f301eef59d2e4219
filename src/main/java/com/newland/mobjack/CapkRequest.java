/*
 * Builds the request that clears, deletes or adds CA public keys on the device. Each factory fills
 * a CAPublicKey, encodes it with the shared EMV codec and pairs the bytes with an operation code.
 * Clear-all and delete start from a blank key created by reflection and set the RID, plus the
 * index for delete, so the payload names which keys are affected. Add uses the caller's key after
 * overwriting its RID.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.DeviceInvokeException;
import com.newland.me11.mtype.module.common.emv.CAPublicKey;
import com.newland.me11.mtype.util.ISOUtils;

import java.lang.reflect.Constructor;

/**
 * CAPK请求
 */
@MessageInfo(a = { 0x1C, 0x01 }, b = CapkRequest.CapkResponse.class)
public class CapkRequest extends PlainRequest {

	/**
	 * 清空所有公钥
	 * */
	private static final int OPERATECODE_CLEARALL = 1;
	/**
	 * 增加一把公钥
	 * */
	private static final int OPERATECODE_ADDCAPK = 2;
	/**
	 * 删除一把公钥
	 * */
	private static final int OPERATECODE_DELCAPK = 3;

	// Single codec shared by all factories for encoding CAPublicKey payloads.
	private static final EmvPackageCodec packager = ISOUtils.newEmvPackager();

	@Bindable
	public final static class CapkResponse extends FinalResult {}

	@MessageField(a = "操作码", b = 0, d = 1, e = 1, h = IntegerSerializer.class)
	private int operateCode;

	@MessageField(a = "参数", b = 1, d = 1024, h = ByteArraySerializer.class)
	private byte[] pkPayload;

	// Protected, so subclasses and same-package code can build requests with any code; other
	// callers go through the factories.
	protected CapkRequest(int operateCode, byte[] pkPayload) {
		this.operateCode = operateCode;
		this.pkPayload = pkPayload;
	}

	// Calls the no-argument constructor through reflection, made accessible in case it is not
	// public; any failure surfaces as DeviceInvokeException.
	private static CAPublicKey newCapk() {
		try {
			Constructor<CAPublicKey> constructor = CAPublicKey.class.getDeclaredConstructor();
			constructor.setAccessible(true);
			CAPublicKey capk = constructor.newInstance();
			return capk;
		} catch (Exception e) {
			throw new DeviceInvokeException("failed to create new instance of : CAPublicKey!");
		}
	}

    /**
     * 创建清空公钥请求
     * @param rid RID数据。
     * @return Capk请求
     */
	public static CapkRequest createClearAll(byte[] rid) {
		// Unlike AidRequest's clear-all, this one sends a payload: a blank key with only the RID
		// set.
		CAPublicKey key = newCapk();
		key.setRid(rid);
		byte[] data = packager.packPackage(key);
		return new CapkRequest(OPERATECODE_CLEARALL, data);
	}

    /**
     * 创建删除公钥请求
     * @param rid RID数据
     * @param mIndex 索引
     * @return Capk请求
     */
	public static CapkRequest createDelete(byte[] rid, int mIndex) {
		CAPublicKey key = newCapk();
		key.setRid(rid);
		key.setIndex(mIndex);
		byte[] data = packager.packPackage(key);
		return new CapkRequest(OPERATECODE_DELCAPK, data);
	}

    /**
     * 创建添加公钥请求
     * @param rid RID数据
     * @param key 公钥
     * @return Capk请求
     */
	public static CapkRequest createAdd(byte[] rid, CAPublicKey key) {
		// This changes the caller's key: its RID is replaced before encoding, so the same object
		// still holds the new RID afterwards.
		key.setRid(rid);
		byte[] data = packager.packPackage(key);
		return new CapkRequest(OPERATECODE_ADDCAPK, data);
	}

}
