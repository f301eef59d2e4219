package com.braridex.valuecard.model;

/** 菜品分类 (queryCategory.do 的 data 项) */
public class HuiDishesUploadBean {
	private String id;
	private String dishClass;
	private String count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDishClass() {
		return dishClass;
	}

	public void setDishClass(String dishClass) {
		this.dishClass = dishClass;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

}
