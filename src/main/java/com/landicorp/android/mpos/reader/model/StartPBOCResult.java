/*
 * Carries the result of starting a PBOC transaction: a result option, the IC card data and the
 * password data. Each is null until its setter is called, and the setters store the given values
 * without checks.
 */
package com.landicorp.android.mpos.reader.model;

public class StartPBOCResult {
	private StartPBOCResultOption option = null;
	private byte[] icCardData = null;
	/**
	 * Password data is kept apart from the IC card data and has its own accessor pair.
	 */
	private byte[] pwdData = null;

	public byte[] getPwdData() {
		return pwdData;
	}

	public void setPwdData(byte[] pwdData) {
		this.pwdData = pwdData;
	}

	public StartPBOCResultOption getOption() {
		return option;
	}

	public void setOption(StartPBOCResultOption option) {
		this.option = option;
	}

	public byte[] getICCardData() {
		return icCardData;
	}

	public void setICCardData(byte[] iCCardData) {
		icCardData = iCCardData;
	}


    /****
     * startPBOCListener中回调的结果
     *
     * APPROVE:交易允许
     * DENIAL:交易拒绝
     * ONLINE_REQUEST:请求联网
     * IC_FALL_BACK:降级为band
     */
	public enum StartPBOCResultOption {
		APPROVE, DENIAL, // 拒绝
		ONLINE_REQUEST, // 请求联机
		IC_FALL_BACK; // IC卡降级为band
	}

}
