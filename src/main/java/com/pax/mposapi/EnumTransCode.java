/*
 * Names the transaction types, each with a display message and a code from 1 to 5. It resolves a
 * numeric code back to its message.
 */
package com.pax.mposapi;

/**
 * 交易类型枚举类
 * 
 *
 */
public enum EnumTransCode {
	/**
	 * 主密钥下载
	 */
	DownloadMainKey("主密钥下载", 1),
	/**
	 * 工作密钥下载
	 */
	DownLoadWorkingKey("工作密钥下载", 2),
	/**
	 * 消费 、撤销
	 */
	Trans("消费 、撤销", 3),
	/**
	 * 获取MAC
	 */
	GetMac("获取MAC", 4),
	/**
	 * EMV 二次验证
	 */
	EmvSecAuthor("EMV 二次验证", 5),

	;

	private EnumTransCode(String message, int code) {
		this.message = message;
		this.code = code;
	}

	private String message;

	private int code;

	/**
	 * Any code outside 1 to 5, such as 0 or 6, returns the unknown-type text rather than throwing.
	 */
	public static String getMessage(int code) {
		for (EnumTransCode e : EnumTransCode.values()) {
			if (e.getCode() == code) {
				return e.getMessage();
			}
		}
		return "未知类型";
	}

	public String getMessage() {
		return message;
	}

	public int getCode() {
		return code;
	}
}
