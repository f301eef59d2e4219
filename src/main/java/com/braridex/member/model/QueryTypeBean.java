/*
 * Describes one consumption-record query type as a parent and child name pair with its own id and
 * its parent's id, all Strings.
 */
package com.braridex.member.model;

/**
 * 查询消费记录类型
 */
public class QueryTypeBean {
	private String parent;
	private String son;
	private String ID;

	public QueryTypeBean() {
	}

	/**
	 * Arguments are stored in the order parent, son, ID, parentid, and the last one fills
	 * parent_id.
	 */
	public QueryTypeBean(String parent, String son, String ID, String parentid) {
		this.parent = parent;
		this.son = son;
		this.ID = ID;
		this.parent_id = parentid;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getSon() {
		return son;
	}

	public void setSon(String son) {
		this.son = son;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	private String parent_id;

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getParent_id() {
		return parent_id;
	}

	/**
	 * Writes the same parent_id field as setParent_id, so either setter name works and the later
	 * call wins.
	 */
	public void setParentid(String parentid) {
		parent_id = parentid;
	}

}
