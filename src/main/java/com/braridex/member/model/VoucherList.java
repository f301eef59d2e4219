/*
 * One row of a voucher list: id, code, name and face value, each a String set and read through
 * plain accessors with no checks.
 */
package com.braridex.member.model;

/**
 * 代金券列表实体类
 */
public class VoucherList {
	private String   vouchersID;  //代金券id
	private String   vouchersCode; //代金券编号
	private String   vouchersName;     //代金券名称
	/**
	 * The face value is text, so summing several rows needs each one parsed first, and a value
	 * that was never set is null.
	 */
	private String   vouchersValue;   //代金券面值

	public String getVouchersID() {
		return vouchersID;
	}
	public void setVouchersID(String vouchersID) {
		this.vouchersID = vouchersID;
	}
	public String getVouchersCode() {
		return vouchersCode;
	}
	public void setVouchersCode(String vouchersCode) {
		this.vouchersCode = vouchersCode;
	}
	public String getVouchersName() {
		return vouchersName;
	}
	public void setVouchersName(String vouchersName) {
		this.vouchersName = vouchersName;
	}
	public String getVouchersValue() {
		return vouchersValue;
	}
	public void setVouchersValue(String vouchersValue) {
		this.vouchersValue = vouchersValue;
	}


}
