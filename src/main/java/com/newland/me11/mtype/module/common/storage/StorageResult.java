/*
 * Gives each storage operation outcome a numeric result code and turns any code into a Chinese
 * description.
 */
package com.newland.me11.mtype.module.common.storage;

/**
 * 操作结果
 * 
 * StorageResult
 * 
 */
public enum StorageResult {
	/**
	 * 命令执行成功
	 */
	CMD_SUCCESS(0x00),
	/**
	 * 文件系统错误
	 */
	CMD_SYSTEM_FAILED(0x01),
	/**
	 * 内容长度超限
	 */
	CMD_CONTENT_EXCEED(0x02);

	private int resultCode;

	private StorageResult(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	/**
	 * 获取结果描述
	 * 
	 * @param resultCode
	 *            结果码
	 * @return 结果描述
	 */
	public static String getResultDesc(int resultCode) {
		String result = "";
		// Switches on the raw int rather than the enum, so it can also describe codes that no
		// constant carries.
		switch (resultCode) {
		case 0x00:
			result = "成功";
			break;
		case 0x01:
			result = "文件系统错误";
			break;
		case 0x02:
			result = "内容长度超限";
			break;
		default:
			// Any code outside 0x00–0x02 lands here and gets text rather than an exception. For
			// example, 5 yields 未知错误(5).
			result = "未知错误(" + resultCode + ")";
		}
		return result;
	}
}
