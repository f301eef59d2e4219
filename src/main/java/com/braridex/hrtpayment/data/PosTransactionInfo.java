/*
 * A plain holder for a transaction's date, time, amount text, number and int type.
 */
package com.braridex.hrtpayment.data;

public class PosTransactionInfo {
	public String transDate;
	public String transTime;
	public String transAmt;
	public String stanNUM;
	public int transType;
}
