package com.zenrebex.anf01.lib.util;

/**
 * 指令数据的组装。
 */
public class AFPackageOrder {

	/**
	 * 将密码按照没有卡号的处理方式转换成密码块：1字节密码长度 + 密码，末尾补F至8字节，返回十六进制。
	 * 如 "123456" -> "06123456FFFFFFFF"。
	 */
	public static String getPinBlockNoPan(String pinStr) {
		StringBuilder sb = new StringBuilder(String.format("%02X", pinStr.length())).append(pinStr);
		while (sb.length() < 16) {
			sb.append('F');
		}
		return sb.toString();
	}
}
