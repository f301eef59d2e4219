package com.braridex.hrtpayment.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 发验证码等接口上送的手机号 (loginName/phone) 用 3DES (DESede/ECB/PKCS5Padding) 加密, 再做 Base64。
 * 密钥是与平台约定的 24 字节; 代码和资源里都没有它的值, 这里的默认值只是本构建的设定,
 * 服务端 (替代服务器) 须用同一个 KEY 解密, 测试/启动可改设 KEY。
 */
public class OCJDesUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** 与平台约定的 3DES 密钥 (24 字节) */
	public static String KEY = "0123456789abcdefghijklmn";

	public static String encryptThreeDESECB(String src) throws Exception {
		// KEY is read on every call, so a new value applies to the next encryption. DESedeKeySpec
		// needs at least 24 bytes of UTF-8 and uses only the first 24.
		DESedeKeySpec spec = new DESedeKeySpec(KEY.getBytes(UTF8));
		SecretKey key = SecretKeyFactory.getInstance("DESede").generateSecret(spec);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64Util.encode(cipher.doFinal(src.getBytes(UTF8)));
	}
}
