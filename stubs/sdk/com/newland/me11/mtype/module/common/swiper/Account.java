// Stand-in for the Newland ME-series SDK (not served by any registry): the card account read from
// the tracks (account number and its hash id).
package com.newland.me11.mtype.module.common.swiper;

public class Account {
	private final String acctNo;
	private final String acctHashId;

	public Account(String acctNo, String acctHashId) {
		this.acctNo = acctNo;
		this.acctHashId = acctHashId;
	}

	public String getAcctNo() {
		return acctNo;
	}

	public String getAcctHashId() {
		return acctHashId;
	}

	@Override
	public String toString() {
		return "acct(" + acctNo + "," + acctHashId + ")";
	}
}
