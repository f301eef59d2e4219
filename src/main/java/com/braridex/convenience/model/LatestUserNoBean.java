/*
 * Holds a reply made of a status, a message and a list of entries, where each entry pairs a
 * transType with a userNo. The bean holds only data, with setters and getters.
 */
package com.braridex.convenience.model;

import java.util.List;

public class LatestUserNoBean {

	private String status;

	private String message;

	/**
	 * Stays null until setArray is called. getArray returns the stored list itself, so changes
	 * made through it show up in this bean.
	 */
	private List<ArrayEntity> array;

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setArray(List<ArrayEntity> array) {
		this.array = array;
	}

	public String getStatus() {
		return this.status;
	}

	public String getMessage() {
		return this.message;
	}

	public List<ArrayEntity> getArray() {
		return this.array;
	}

	/**
	 * Static nested class, so entries can be built without an outer LatestUserNoBean instance.
	 */
	public static class ArrayEntity {

		private String transType;

		private String userNo;

		public void setTransType(String transType) {
			this.transType = transType;
		}

		public void setUserNo(String userNo) {
			this.userNo = userNo;
		}

		public String getTransType() {
			return this.transType;
		}

		public String getUserNo() {
			return this.userNo;
		}
	}

}
