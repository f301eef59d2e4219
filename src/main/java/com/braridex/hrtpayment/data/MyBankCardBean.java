/*
 * A bank card record made of string fields plus the boxed Boolean cb_pack, read and written
 * through getters and setters with no checks.
 */
package com.braridex.hrtpayment.data;

public class MyBankCardBean {
	private String msg;
	private String BANKACCNAME;
	private String BANKACCNO;
	private String MBCID;
	private String STATUS;
	private String success;
	/**
	 * Boxed, so it can be null; unboxing a null value into a boolean throws NullPointerException.
	 */
	private Boolean cb_pack;
	private String MERCARDTYPE;
	private String BANKBRANCH;
	
	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getBANKACCNAME() {
		return BANKACCNAME;
	}

	public void setBANKACCNAME(String bANKACCNAME) {
		BANKACCNAME = bANKACCNAME;
	}

	public String getBANKACCNO() {
		return BANKACCNO;
	}

	public void setBANKACCNO(String bANKACCNO) {
		BANKACCNO = bANKACCNO;
	}

	public String getMBCID() {
		return MBCID;
	}

	public void setMBCID(String mBCID) {
		MBCID = mBCID;
	}
	
	
	
	

	public Boolean getCb_pack() {
		return cb_pack;
	}

	public void setCb_pack(Boolean cb_pack) {
		this.cb_pack = cb_pack;
	}

	public String getMERCARDTYPE() {
		return MERCARDTYPE;
	}

	public void setMERCARDTYPE(String mERCARDTYPE) {
		MERCARDTYPE = mERCARDTYPE;
	}

	
	
	public String getBANKBRANCH() {
		return BANKBRANCH;
	}

	public void setBANKBRANCH(String bANKBRANCH) {
		BANKBRANCH = bANKBRANCH;
	}
	
	

	/**
	 * Prints six fields and leaves out cb_pack, MERCARDTYPE and BANKBRANCH.
	 */
	@Override
	public String toString() {
		return "MyBankCardBean{" +
				"msg='" + msg + '\'' +
				", BANKACCNAME='" + BANKACCNAME + '\'' +
				", BANKACCNO='" + BANKACCNO + '\'' +
				", MBCID='" + MBCID + '\'' +
				", STATUS='" + STATUS + '\'' +
				", success='" + success + '\'' +
				'}';
	}
}
