/*
 * Holds the fields of a points rule as seven public Strings, each also exposed through a getter
 * and setter. Because the fields are public, direct assignment and the setters change the same
 * value, and neither path checks it.
 */
package com.braridex.member.model;

/**
 * 修改rule成功返回数据
 */
public class Rule {
	public String pointPara;
	public String id;
	public String point;
	public String enabled;
	public String ruleName;
	public String merId;
	public String arithType;

	/**
	 * Parameters map to fields in declaration order. All of them are Strings, so swapping two
	 * arguments still compiles, and call sites must keep this order.
	 */
	public Rule(String pointPara, String id, String point, String enabled,
			String ruleName, String merId, String arithType) {
		super();
		this.pointPara = pointPara;
		this.id = id;
		this.point = point;
		this.enabled = enabled;
		this.ruleName = ruleName;
		this.merId = merId;
		this.arithType = arithType;
	}

	/**
	 * Leaves every field null for later filling through setters or direct assignment.
	 */
	public Rule() {
		super();
	}

	public String getPointPara() {
		return pointPara;
	}

	public void setPointPara(String pointPara) {
		this.pointPara = pointPara;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getMerId() {
		return merId;
	}

	public void setMerId(String merId) {
		this.merId = merId;
	}

	public String getArithType() {
		return arithType;
	}

	public void setArithType(String arithType) {
		this.arithType = arithType;
	}

}
