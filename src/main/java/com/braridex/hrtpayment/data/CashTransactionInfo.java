/*
 * Holds one cash record as strings, with plain getters and setters and no parsing, so the amount,
 * fee, status and date keep whatever text they were given.
 */
package com.braridex.hrtpayment.data;

public class CashTransactionInfo {
	private String msg;
	private String success;
	private String CASHAMT;
	private String CASHFEE;
	private String CASHSTATUS;
	private String countTxnAmount;
	private String CASHDATE;
	private String INFO;
	
	
	/**
	 * Leaves every field null until a setter runs.
	 */
	public CashTransactionInfo() {
		
	}
	
	/**
	 * Argument order is msg, success, amount, fee, status, countTxnAmount, date, info. All are
	 * Strings, so a swapped pair still compiles and lands in the wrong field.
	 */
	public CashTransactionInfo(String msg, String success, String CASHAMT,
			String CASHFEE, String CASHSTATUS, String countTxnAmount,
			String CASHDATE, String iNFO) {
		this.msg = msg;
		this.success = success;
		this.CASHAMT = CASHAMT;
		this.CASHFEE = CASHFEE;
		this.CASHSTATUS = CASHSTATUS;
		this.countTxnAmount = countTxnAmount;
		this.CASHDATE = CASHDATE;
		INFO = iNFO;
	}

	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getSuccess() {
		return success;
	}
	public void setSuccess(String success) {
		this.success = success;
	}
	public String getCASHFEE() {
		return CASHFEE;
	}
	public void setCASHFEE(String cASHFEE) {
		CASHFEE = cASHFEE;
	}
	public String getCASHAMT() {
		return CASHAMT;
	}
	public void setCASHAMT(String cASHAMT) {
		CASHAMT = cASHAMT;
	}
	public String getCASHSTATUS() {
		return CASHSTATUS;
	}
	public void setCASHSTATUS(String cASHSTATUS) {
		CASHSTATUS = cASHSTATUS;
	}
	public String getCountTxnAmount() {
		return countTxnAmount;
	}
	public void setCountTxnAmount(String countTxnAmount) {
		this.countTxnAmount = countTxnAmount;
	}
	public String getCASHDATE() {
		return CASHDATE;
	}
	public void setCASHDATE(String cASHDATE) {
		CASHDATE = cASHDATE;
	}
	public String getINFO() {
		return INFO;
	}
	public void setINFO(String iNFO) {
		INFO = iNFO;
	}
	
	
	
}
