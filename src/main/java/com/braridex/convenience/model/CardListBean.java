/*
 * Serializable holder for one credit card entry: bank logo and name, billing date, card number,
 * days left, expiry date and holder name, all as strings. Being Serializable, it can be passed as
 * an Intent extra or in a Bundle. The fixed serialVersionUID keeps such copies readable as long as
 * the fields stay compatible.
 */
package com.braridex.convenience.model;

import java.io.Serializable;

/** 信用卡 (queryCardList.do 的 body 项) */
public class CardListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bankLogo;
	private String bankName;
	private String billingDate;
	private String cardNo;
	private String daysLeft;
	private String expiryDate;
	private String userName;

	public String getBankLogo() {
		return bankLogo;
	}

	public void setBankLogo(String bankLogo) {
		this.bankLogo = bankLogo;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBillingDate() {
		return billingDate;
	}

	public void setBillingDate(String billingDate) {
		this.billingDate = billingDate;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getDaysLeft() {
		return daysLeft;
	}

	public void setDaysLeft(String daysLeft) {
		this.daysLeft = daysLeft;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
