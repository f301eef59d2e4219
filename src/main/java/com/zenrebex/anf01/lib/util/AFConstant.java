package com.zenrebex.anf01.lib.util;

public class AFConstant {
	/** 刷卡应答中设备下发的MAC密钥(字段02)，未下发时为默认值 */
	public static String MACKey = "12345678";
}
