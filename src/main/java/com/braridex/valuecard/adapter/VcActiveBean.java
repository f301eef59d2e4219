package com.braridex.valuecard.adapter;

/**
 * All fields are strings as received, including counts and type codes.
 */
public class VcActiveBean {
	public String unactivated;	//未激活数量
	/**
	 * Code used when choosing units. "0" is a count card and "1" is a recharge card.
	 */
	public String cardType;	//卡类型 "0"是计次卡 "1"充值卡 
	public String cardName;	//卡名称
	public String cardID;//卡ID
	public String cardClass;//卡类别 主、副 
	public String total;	//总数量
	public String isMastercard;//是否主卡 "0"是主卡、"1"是副卡
	public String preFillValue;	//预填值（有效期内还未激活的卡的面额）
	public String expireDate;	//有效期截止日期
}
