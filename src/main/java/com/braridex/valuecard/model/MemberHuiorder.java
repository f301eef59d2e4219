package com.braridex.valuecard.model;

import java.io.Serializable;
import java.util.List;

/** 惠买单订单 (queryHYHuiDingDan.do / queryHYBHuiDingDan.do 的 body 项) */
public class MemberHuiorder implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderNo;
	private String transDate;
	private String transAmount;
	private String payAmount;
	private String paidAmount;
	private String payableAmount;
	private String discount;
	private String notDiscountAmount;
	private String huiBalance;
	private String memCellphone;
	private String status;
	private String isFoodOrder;
	private String tableNo;
	private String takeNo;
	private List<orderDetailEntity> orderDetail;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getTransDate() {
		return transDate;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	public String getTransAmount() {
		return transAmount;
	}

	public void setTransAmount(String transAmount) {
		this.transAmount = transAmount;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(String paidAmount) {
		this.paidAmount = paidAmount;
	}

	public String getPayableAmount() {
		return payableAmount;
	}

	public void setPayableAmount(String payableAmount) {
		this.payableAmount = payableAmount;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getNotDiscountAmount() {
		return notDiscountAmount;
	}

	public void setNotDiscountAmount(String notDiscountAmount) {
		this.notDiscountAmount = notDiscountAmount;
	}

	public String getHuiBalance() {
		return huiBalance;
	}

	public void setHuiBalance(String huiBalance) {
		this.huiBalance = huiBalance;
	}

	public String getMemCellphone() {
		return memCellphone;
	}

	public void setMemCellphone(String memCellphone) {
		this.memCellphone = memCellphone;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsFoodOrder() {
		return isFoodOrder;
	}

	public void setIsFoodOrder(String isFoodOrder) {
		this.isFoodOrder = isFoodOrder;
	}

	public String getTableNo() {
		return tableNo;
	}

	public void setTableNo(String tableNo) {
		this.tableNo = tableNo;
	}

	public String getTakeNo() {
		return takeNo;
	}

	public void setTakeNo(String takeNo) {
		this.takeNo = takeNo;
	}

	public List<orderDetailEntity> getOrderDetail() {
		return orderDetail;
	}

	public void setOrderDetail(List<orderDetailEntity> orderDetail) {
		this.orderDetail = orderDetail;
	}

	/** 订单中的一道菜 */
	public static class orderDetailEntity implements Serializable {
		private static final long serialVersionUID = 1L;
		private String dishName;
		private String dishNum;
		private String dishPrice;
		private String unitPrice;
	
		public String getDishName() {
			return dishName;
		}
	
		public void setDishName(String dishName) {
			this.dishName = dishName;
		}
	
		public String getDishNum() {
			return dishNum;
		}
	
		public void setDishNum(String dishNum) {
			this.dishNum = dishNum;
		}
	
		public String getDishPrice() {
			return dishPrice;
		}
	
		public void setDishPrice(String dishPrice) {
			this.dishPrice = dishPrice;
		}
	
		public String getUnitPrice() {
			return unitPrice;
		}
	
		public void setUnitPrice(String unitPrice) {
			this.unitPrice = unitPrice;
		}
	
	}
}
