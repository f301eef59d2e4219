/*
 * Carries a set of merchant statistics: total card receipts and total spending, member and
 * customer counts, coupons issued and used today, and today's usable merchant voucher count and
 * amount. Values arrive either all at once through the eight-argument constructor or one by one
 * through setters. Every value is a String and none is checked.
 */
package com.braridex.member.model;

public class StatisticInfo {
	private  String sumActAmount;        //一共实收购卡款
	
	/**
	 * Arguments are stored in this order: sumActAmount, sumPayAmount, memCount, consumerCount,
	 * giveCountToday, hasUseToday, then the voucher count and the voucher amount. All eight are
	 * Strings, so a swapped pair still compiles.
	 */
	public StatisticInfo(String sumActAmount, String sumPayAmount,
			String memCount, String consumerCount, String giveCountToday,
			String hasUseToday, String availableMerchantVoucherTodayNum,
			String availableMerchantVoucherTodaySumAmount) {
		super();
		this.sumActAmount = sumActAmount;
		this.sumPayAmount = sumPayAmount;
		this.memCount = memCount;
		this.consumerCount = consumerCount;
		this.giveCountToday = giveCountToday;
		this.hasUseToday = hasUseToday;
		this.availableMerchantVoucherTodayNum = availableMerchantVoucherTodayNum;
		this.availableMerchantVoucherTodaySumAmount = availableMerchantVoucherTodaySumAmount;
	}

	/**
	 * Leaves all eight fields null until setters fill them.
	 */
	public StatisticInfo() {
		super();
	}

	private  String sumPayAmount;        //一共消费金额
	private  String memCount;            //当前会员数
	private  String consumerCount;       //消费顾客数
	private  String giveCountToday;      //今日发放
	private  String hasUseToday;         //今日已用
	private  String availableMerchantVoucherTodayNum;       //今日可用商户代金券总数量
	/**
	 * Because the unit is fen, "1250" stands for 12.50 yuan, and dividing the parsed value by 100
	 * gives the yuan figure. No unit is stated for the other amount fields.
	 */
	private  String availableMerchantVoucherTodaySumAmount; //今日可用商户代金券总金额，分为单位

	
	public String getGiveCountToday() {
		return giveCountToday;
	}

	public void setGiveCountToday(String giveCountToday) {
		this.giveCountToday = giveCountToday;
	}

	public String getHasUseToday() {
		return hasUseToday;
	}

	public void setHasUseToday(String hasUseToday) {
		this.hasUseToday = hasUseToday;
	}

	public String getSumActAmount() {
		return sumActAmount;
	}

	public void setSumActAmount(String sumActAmount) {
		this.sumActAmount = sumActAmount;
	}

	public String getSumPayAmount() {
		return sumPayAmount;
	}

	public void setSumPayAmount(String sumPayAmount) {
		this.sumPayAmount = sumPayAmount;
	}

	public String getMemCount() {
		return memCount;
	}

	public void setMemCount(String memCount) {
		this.memCount = memCount;
	}

	public String getConsumerCount() {
		return consumerCount;
	}

	public void setConsumerCount(String consumerCount) {
		this.consumerCount = consumerCount;
	}

	public String getAvailableMerchantVoucherTodayNum() {
		return availableMerchantVoucherTodayNum;
	}

	public void setAvailableMerchantVoucherTodayNum(
			String availableMerchantVoucherTodayNum) {
		this.availableMerchantVoucherTodayNum = availableMerchantVoucherTodayNum;
	}

	public String getAvailableMerchantVoucherTodaySumAmount() {
		return availableMerchantVoucherTodaySumAmount;
	}

	public void setAvailableMerchantVoucherTodaySumAmount(
			String availableMerchantVoucherTodaySumAmount) {
		this.availableMerchantVoucherTodaySumAmount = availableMerchantVoucherTodaySumAmount;
	}
	
	
}
