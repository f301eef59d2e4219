package com.braridex.valuecard.adapter;

import java.math.BigDecimal;

/**
 * Data for one card in the recharge list.
 */
public class VcRechargeBean {
	public String cardName;     //卡名称
	public String cardType;     //卡类型  “0” 计次卡  “1”充值卡
	public String cardID;       //卡ID
	/**
	 * Kept as BigDecimal so toPlainString prints the balance without an exponent.
	 */
	public BigDecimal balance;      //卡余额
	public String cardNo;       //卡号
}
