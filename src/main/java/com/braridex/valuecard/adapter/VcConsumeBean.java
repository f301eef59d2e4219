package com.braridex.valuecard.adapter;

import java.math.BigDecimal;

/**
 * 储值卡消费卡列表中的一张卡: cardType "0" 计次卡 "1" 充值卡; balance 余额; amount 本次消费额 (未填为 null)
 */
public class VcConsumeBean {
	private String cardID;
	private String cardNo;
	private String cardName;
	private String cardType;
	/**
	 * Filled from the consume dialog, not from the server. It stays null until entered, and zero
	 * means skip.
	 */
	private BigDecimal amount;
	/**
	 * BigDecimal gives exact comparison: 10.1 against 10.10 compares equal, so that amount passes
	 * the balance check.
	 */
	private BigDecimal balance;

	public String getCardID() {
		return cardID;
	}

	public void setCardID(String cardID) {
		this.cardID = cardID;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

}
