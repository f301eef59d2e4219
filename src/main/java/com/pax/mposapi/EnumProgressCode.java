/*
 * Lists progress prompts as message and code pairs numbered 1 to 5. getMessage(int) resolves a
 * code to its prompt text.
 */
package com.pax.mposapi;

/**
 * 进度提示 通过TradeListener的onProgress()接口的progressCode反馈进度提示
 * 
 */
public enum EnumProgressCode {

	/**
	 * 等待用户确认
	 */
	WaitConfirm("等待用户确认", 1),
	/**
	 * 等待刷卡
	 */
	WaitSwipeCard("等待用户刷卡", 2),
	/**
	 * 等待密码
	 */
	WaitPin("等待用户输入密码", 3),
	/**
	 * 等待重输PIN
	 */
	WaitRePin("请重新输入密码", 4),
	/**
	 * 等待网络
	 */
	WaitNet("正在与后台通讯", 5),

	/**
	 * The lone semicolon ends the constant list so the constructor and fields can follow.
	 */
	;

	private EnumProgressCode(String message, int code) {
		this.message = message;
		this.code = code;
	}

	private String message;

	private int code;

	/**
	 * Scans the constants in declaration order. For example, 3 yields the PIN-entry prompt, while
	 * 0 yields the unknown-type text instead of throwing.
	 */
	public static String getMessage(int code) {
		for (EnumProgressCode e : EnumProgressCode.values()) {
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
