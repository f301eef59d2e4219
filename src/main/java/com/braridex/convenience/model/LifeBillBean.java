/*
 * Holder for one payment record: amount, card number, date, type and user number, all unparsed
 * strings. Unlike the other model classes it does not implement Serializable, so it cannot go into
 * an Intent as a Serializable extra.
 */
package com.braridex.convenience.model;

/** 缴费记录 (queryTrans.do 的 array 项) */
public class LifeBillBean {
	private String amount;
	private String cardNo;
	private String date;
	private String type;
	private String userNo;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

}
