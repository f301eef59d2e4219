/*
 * Holds shop figures for one coupon code as Strings with plain accessors: counts sent, used and
 * exchanged, plus a total face amount.
 */
package com.braridex.member.model;

public class ShopMangeInfo {
	private    String couponCode;
	/**
	 * Counts are text, so totals or usage rates need parsing first. For example, "3" + "2" as
	 * Strings concatenates to "32" instead of adding to 5.
	 */
	private    String sendCount;
	private    String hasUseCount;
	private    String exchangeCount;
	private    String amountCount;                   //卡券面值总额

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getSendCount() {
		return sendCount;
	}

	public void setSendCount(String sendCount) {
		this.sendCount = sendCount;
	}

	public String getHasUseCount() {
		return hasUseCount;
	}

	public void setHasUseCount(String hasUseCount) {
		this.hasUseCount = hasUseCount;
	}

	public String getExchangeCount() {
		return exchangeCount;
	}

	public void setExchangeCount(String exchangeCount) {
		this.exchangeCount = exchangeCount;
	}

	public String getAmountCount() {
		return amountCount;
	}

	public void setAmountCount(String amountCount) {
		this.amountCount = amountCount;
	}
	
	
}
