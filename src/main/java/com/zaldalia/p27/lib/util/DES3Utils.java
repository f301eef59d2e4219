package com.zaldalia.p27.lib.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES(DESede) ECB，无填充。16字节密钥按K1K2K1扩展为24字节；数据不足8字节整数倍时补0x00。
 */
public class DES3Utils {
	private static final String ALGORITHM = "DESede";

	/** 加密，出错时返回null */
	public static byte[] encryptMode(byte[] keybyte, byte[] src) {
		return doFinal(Cipher.ENCRYPT_MODE, keybyte, src);
	}

	private static byte[] doFinal(int mode, byte[] keybyte, byte[] src) {
		try {
			SecretKey deskey = new SecretKeySpec(fullKey(keybyte), ALGORITHM);
			Cipher c1 = Cipher.getInstance(ALGORITHM + "/ECB/NoPadding");
			c1.init(mode, deskey);
			return c1.doFinal(padding(src));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static byte[] fullKey(byte[] key) {
		byte[] k = new byte[24];
		if (key.length >= 24) {
			System.arraycopy(key, 0, k, 0, 24);
		} else if (key.length >= 16) {
			System.arraycopy(key, 0, k, 0, 16);
			System.arraycopy(key, 0, k, 16, 8);
		} else {
			// 单倍长密钥：K1K1K1，即单DES
			for (int i = 0; i < 24; i++) {
				k[i] = key[i % key.length];
			}
		}
		return k;
	}

	private static byte[] padding(byte[] src) {
		int len = (src.length + 7) / 8 * 8;
		if (len == src.length) {
			return src;
		}
		byte[] out = new byte[len];
		System.arraycopy(src, 0, out, 0, src.length);
		return out;
	}
}
