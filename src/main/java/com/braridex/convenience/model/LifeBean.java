/*
 * Serializable pair of strings for a recent payment, a type code and the paid number, kept exactly
 * as set; codes are not mapped to names here.
 */
package com.braridex.convenience.model;

import java.io.Serializable;

/** 最近缴费: transType 缴费类型 (0 信用卡还款 1 手机 3 水 4 燃气 ...), details 缴费号码 */
public class LifeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String transType;
	private String details;

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

}
