/*
 * Holds four strings, parent, son, ID and parent_id, which are set through the four-argument
 * constructor or the setters and read back by the getters, with no checks, so any of them may be
 * null.
 */
package com.braridex.member.utils;

public class QueryTypeBean {
	private  String  parent;
   private  String  son;
   private   String  ID;
	public QueryTypeBean(String parent, String son, String iD,
			String parent_id) {
		super();
		this.parent = parent;
		this.son = son;
		ID = iD;
		this.parent_id = parent_id;
	}
	public QueryTypeBean() {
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
	private  String  parent_id;
	public void setParent_id(String parent_id) {
		 this.parent_id=parent_id;
	}
	public String getParent_id() {
		return parent_id;
	}
	/**
	 * Writes the same parent_id field as setParent_id, so both setter names have the same effect.
	 */
	public void setParentid(String parent_id){
		this.parent_id=parent_id;	
	}
	

}
