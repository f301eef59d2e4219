package com.braridex.valuecard.model;

/** 菜品 (queryAllDishes.do 的 data 项) */
public class DishBean {
	private String id;
	private String dishName;
	private String dishClass;
	private String dishImg;
	private String inventory;
	private String isDiscount;
	private String presentPrice;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDishName() {
		return dishName;
	}

	public void setDishName(String dishName) {
		this.dishName = dishName;
	}

	public String getDishClass() {
		return dishClass;
	}

	public void setDishClass(String dishClass) {
		this.dishClass = dishClass;
	}

	public String getDishImg() {
		return dishImg;
	}

	public void setDishImg(String dishImg) {
		this.dishImg = dishImg;
	}

	public String getInventory() {
		return inventory;
	}

	public void setInventory(String inventory) {
		this.inventory = inventory;
	}

	public String getIsDiscount() {
		return isDiscount;
	}

	public void setIsDiscount(String isDiscount) {
		this.isDiscount = isDiscount;
	}

	public String getPresentPrice() {
		return presentPrice;
	}

	public void setPresentPrice(String presentPrice) {
		this.presentPrice = presentPrice;
	}

}
