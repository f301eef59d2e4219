package com.newland.me11.mtype.module.common.security;

import com.newland.me11.mtype.DeviceInfo;
import com.newland.me11.mtype.Module;

/**
 * 设备模块
 * 
 * 
 */
public interface SecurityModule extends Module {

	/**
	 * 获取设备信息
	 * 
	 */
	DeviceInfo getDeviceInfo();

	/**
	 * 设置CSN号
	 * 
	 * @param csn
	 */
	void setCSN(String csn);

	/**
	 * 获取安全随机数
	 * 
	 * @return 随机数
	 */
	byte[] getSecurityRandom();

	/**
	 * 设备认证
	 * 
	 * @param model
	 *            下载认证模式
	 * @param authCode
	 *            输入认证码
	 * @return 认证数据
	 */
	String deviceIdentify(CertifiedModel model, byte[] authCode);

	/**
	 * 认证服务端
	 * 
	 * @param model
	 *            下载认证模式
	 * @param authData
	 *            认证数据
	 */
	public void serverIdentify(CertifiedModel model, byte[] authData);

	/**
	 * 更新固件下载方式
	 * 
	 * @param model
	 *            下载认证模式
	 * @param authCode
	 *            输入认证码
	 */
	void updateIdentifySecurity(CertifiedModel model, byte[] authCode) throws UnsupportedOperationException;

	/**
	 * 更新设备信息
	 * 
	 * @param encryptData
	 *            更新设备信息密文
	 */
	@Deprecated
	void updateDeviceInfo(byte[] encryptData) throws UnsupportedOperationException;

	/**
	 * 更新密码密钥
	 * 
	 * @param encryptData
	 *            新密钥密文
	 */
	@Deprecated
	void updatePinPublicKey(byte[] encryptData);

	/**
	 * 更新磁道密钥
	 * 
	 * @param encryptData
	 *            新密钥密文
	 */
	@Deprecated
	void updateTrackPublicKey(byte[] encryptData);
}
