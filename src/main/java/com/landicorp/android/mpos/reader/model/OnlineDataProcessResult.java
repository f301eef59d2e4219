/*
 * Holds the outcome of online processing: an option saying whether the transaction was denied,
 * approved or failed on the IC side, and the IC card data bytes. Both are null until their setters
 * are called.
 */
package com.landicorp.android.mpos.reader.model;

/**************************************************************
 * @Description: 联网结果返回参数
 * 
 ***************************************************************/
public class OnlineDataProcessResult {
    private OnlineDataProcessOption onlineDataProcessOption = null;
    private byte[] icCardData = null;
    
    
	public OnlineDataProcessOption getOnlineDataProcessOption() {
		return onlineDataProcessOption;
	}
	public void setOnlineDataProcessOption(
			OnlineDataProcessOption onlineDataProcessOption) {
		this.onlineDataProcessOption = onlineDataProcessOption;
	}
	public byte[] getICCardData() {
		return icCardData;
	}
	public void setICCardData(byte[] iCCardData) {
		icCardData = iCCardData;
	}

	/**
	 * The setter does not check its argument, so callers may still find a null option.
	 */
	public enum OnlineDataProcessOption {
		DENIAL, // 拒绝
		APPROVE, // 联机成功

		IC_TRADE_FAILED, 
	}
	


}
