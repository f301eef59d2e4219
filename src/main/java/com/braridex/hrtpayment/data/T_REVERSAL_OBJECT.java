/*
 * A Serializable record of a stored message with its size, a count and a transaction type.
 */
package com.braridex.hrtpayment.data;

import java.io.Serializable;

public class T_REVERSAL_OBJECT implements Serializable {
	public int    iCount;
	public int    iMsgSize;
	public String szISOMsg;
	public int    iTxnType;
	/**
	 * Starts the numbers at zero and the message empty rather than null.
	 */
	public T_REVERSAL_OBJECT() {
		iCount = 0;
		iMsgSize = 0;
		szISOMsg = "";
		iTxnType = 0;
	}
}
