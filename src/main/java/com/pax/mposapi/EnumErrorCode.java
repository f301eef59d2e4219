/*
 * Maps each transaction error to a message and a numeric code from 1 to 3. The static lookup turns
 * a reported code back into its text.
 */
package com.pax.mposapi;

/**
 * 交易错误码枚举类 通过TradeListener的onTransFailed()接口的errorCode反馈错误码
 * 
 * 
 */
public enum EnumErrorCode {
	/**
	 * 未连接设备
	 */
	NoConnect("未与设备连接", 1),
	/**
	 * 交易发起失败
	 */
	StartTransFailure("交易发起失败", 2),
	/**
	 * 交易结果失败
	 */
	TransFailure("交易结果失败", 3),

	;

	private EnumErrorCode(String message, int code) {
		this.message = message;
		this.code = code;
	}

	private String message;

	private int code;

	/**
	 * Scans the constants in order and returns the first match. A code such as 0 or 4 matches
	 * nothing, so it gets the unknown-type text.
	 */
	public static String getMessage(int code) {
		for (EnumErrorCode e : EnumErrorCode.values()) {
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
