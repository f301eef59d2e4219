/*
 * Represents a coupon held by a member: id, image address, name, the phone it is used with, code,
 * validity dates, face value and balance, status, template id, member id and fetch type. Every
 * field is a String reached through plain getters and setters that store values unchanged, so
 * amounts and dates are never parsed or validated in this class.
 */
package com.braridex.member.model;

public class PayCoupon {
	private String   couponID;           //券id
	private String   couponURL;  //券图片地址Y/W
	private String 	 couponName; //券名称
	private String 	 memPhone; //使用券的手机号
	private String   couponCode;
	private String   couponStartDate; //券起始日期
	private String   couponEndDate; //券截止日期
	/**
	 * Face value and balance are separate strings that are set independently. Any relation between
	 * them, such as the balance not exceeding the face value, has to be kept by the caller.
	 */
	private String   couponOrigAmount; //券面值
	private String   couponCurrAmount; //券余额
	/**
	 * Status is free text, and the class defines no set of allowed values.
	 */
	private String   couponStatus; //券状态
	private String   templateID;
	public String getTemplateID() {
		return templateID;
	}
	public void setTemplateID(String templateID) {
		this.templateID = templateID;
	}
	public String getCouponStatus() {
		return couponStatus;
	}
	public void setCouponStatus(String couponStatus) {
		this.couponStatus = couponStatus;
	}
	private String memberID;  //会员ID
	/**
	 * fetchType is an ordinary String with no constraint on its contents.
	 */
	private String fetchType;
	
	
	public String getMemberID() {
		return memberID;
	}
	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}
	public String getFetchType() {
		return fetchType;
	}
	public void setFetchType(String fetchType) {
		this.fetchType = fetchType;
	}
	public String getCouponID() {
		return couponID;
	}
	public void setCouponID(String couponID) {
		this.couponID = couponID;
	}
	public String getCouponURL() {
		return couponURL;
	}
	public void setCouponURL(String couponURL) {
		this.couponURL = couponURL;
	}
	public String getCouponName() {
		return couponName;
	}
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	public String getMemPhone() {
		return memPhone;
	}
	public void setMemPhone(String memPhone) {
		this.memPhone = memPhone;
	}
	public String getCouponCode() {
		return couponCode;
	}
	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}
	public String getCouponStartDate() {
		return couponStartDate;
	}
	public void setCouponStartDate(String couponStartDate) {
		this.couponStartDate = couponStartDate;
	}
	public String getCouponEndDate() {
		return couponEndDate;
	}
	public void setCouponEndDate(String couponEndDate) {
		this.couponEndDate = couponEndDate;
	}
	public String getCouponOrigAmount() {
		return couponOrigAmount;
	}
	public void setCouponOrigAmount(String couponOrigAmount) {
		this.couponOrigAmount = couponOrigAmount;
	}
	public String getCouponCurrAmount() {
		return couponCurrAmount;
	}
	public void setCouponCurrAmount(String couponCurrAmount) {
		this.couponCurrAmount = couponCurrAmount;
	}

	
	/**
	 * Prints eleven of the thirteen fields, leaving out templateID and couponStatus. Two coupons
	 * that differ only in those two fields therefore produce the same text.
	 */
	@Override
	public String toString() {
		return "PayCoupon [couponID=" + couponID + ", couponURL=" + couponURL
				+ ", couponName=" + couponName + ", memPhone=" + memPhone
				+ ", couponCode=" + couponCode + ", couponStartDate="
				+ couponStartDate + ", couponEndDate=" + couponEndDate
				+ ", couponOrigAmount=" + couponOrigAmount
				+ ", couponCurrAmount=" + couponCurrAmount + ", memberID="
				+ memberID + ", fetchType=" + fetchType + "]";
	}
	
	
}
