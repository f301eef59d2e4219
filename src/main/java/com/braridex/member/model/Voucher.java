/*
 * Describes a voucher with several overlapping figures: name, face value, validity dates, code,
 * merchant, type, original and current amounts, image, content, sale and limit counts, a generic
 * count and two template ids. Every field is a String whose accessors store and return values
 * unchanged. The only constructor takes no arguments, so callers fill an instance step by step
 * through setters, and toString prints all nineteen fields.
 */
package com.braridex.member.model;

public class Voucher {
	private String   ID;           //券id
	private String   couponName;  //券名称
	/**
	 * Amount and origAmount are separate fields. setAmount changes only Amount, and getOrigAmount
	 * never falls back to it.
	 */
	private String   Amount; //代金券面值
	private String   startDate; //起始日期
	private String   endDate; //截止日期
	private String   couponCode;
	private String   merchantID;
	private String   couponType;
	/**
	 * origAmount and currAmount are set independently, so any rule tying the balance to the face
	 * value lies with the caller.
	 */
	private String   origAmount;             //券面值
	private String   currAmount;             //券余额
	private String   couponImage;             //券图片
	private String   couponContent;             //券内容
	private String   soldCount;                    //售出数量
	/**
	 * The limit flag and limitCount are independent strings, and the class never reads one to
	 * decide whether the other applies.
	 */
	private String   isLimitGiveoutcount;                    //是否限量
	private String   limitCount;                    //限量
	/**
	 * templateID and couponTempleID are two different fields with their own accessors, and writing
	 * one leaves the other unchanged.
	 */
	private String   templateID;                    //模板id
	/**
	 * The JavaBeans property name derived from getTv_id is tv_id, while anything mapping by field
	 * name sees Tv_id.
	 */
	private String   Tv_id;
	public String getTv_id() {
		return Tv_id;
	}
	public void setTv_id(String tv_id) {
		Tv_id = tv_id;
	}
	public String getTemplateID() {
		return templateID;
	}
	public void setTemplateID(String templateID) {
		this.templateID = templateID;
	}
	public String getMerchantID() {
		return merchantID;
	}
	public void setMerchantID(String merchantID) {
		this.merchantID = merchantID;
	}
	public String getCouponType() {
		return couponType;
	}
	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}
	public String getOrigAmount() {
		return origAmount;
	}
	public void setOrigAmount(String origAmount) {
		this.origAmount = origAmount;
	}
	public String getCurrAmount() {
		return currAmount;
	}
	public void setCurrAmount(String currAmount) {
		this.currAmount = currAmount;
	}
	public String getCouponImage() {
		return couponImage;
	}
	public void setCouponImage(String couponImage) {
		this.couponImage = couponImage;
	}
	public String getCouponContent() {
		return couponContent;
	}
	public void setCouponContent(String couponContent) {
		this.couponContent = couponContent;
	}
	public String getSoldCount() {
		return soldCount;
	}
	public void setSoldCount(String soldCount) {
		this.soldCount = soldCount;
	}
	
	
	public String getIsLimitGiveoutcount() {
		return isLimitGiveoutcount;
	}
	public void setIsLimitGiveoutcount(String isLimitGiveoutcount) {
		this.isLimitGiveoutcount = isLimitGiveoutcount;
	}
	public String getLimitCount() {
		return limitCount;
	}
	public void setLimitCount(String limitCount) {
		this.limitCount = limitCount;
	}
	/**
	 * count is distinct from soldCount and limitCount, and the class gives it no meaning beyond
	 * its accessors.
	 */
	private    String count;
	
	
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getCouponCode() {
		return couponCode;
	}
	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}
	public String getCouponTempleID() {
		return couponTempleID;
	}
	public void setCouponTempleID(String couponTempleID) {
		this.couponTempleID = couponTempleID;
	}
	private    String couponTempleID;         //券模板id
	public String getID() {
		return ID;
	}
	/**
	 * The parameter names iD and amount differ from the capitalised field names, so setID and
	 * setAmount assign ID and Amount without this.
	 */
	public void setID(String iD) {
		ID = iD;
	}
	public String getCouponName() {
		return couponName;
	}
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	public String getAmount() {
		return Amount;
	}
	public void setAmount(String amount) {
		Amount = amount;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
	public Voucher() {
		super();
	}
	
	
	/**
	 * Prints Tv_id and couponTempleID first, then the remaining fields, and null fields print as
	 * "null".
	 */
	@Override
	public String toString() {
		return "Voucher [Tv_id=" + Tv_id + ", couponTempleID=" + couponTempleID
				+ ", ID=" + ID + ", couponName=" + couponName + ", Amount="
				+ Amount + ", startDate=" + startDate + ", endDate=" + endDate
				+ ", couponCode=" + couponCode + ", merchantID=" + merchantID
				+ ", couponType=" + couponType + ", origAmount=" + origAmount
				+ ", currAmount=" + currAmount + ", couponImage=" + couponImage
				+ ", couponContent=" + couponContent + ", soldCount="
				+ soldCount + ", isLimitGiveoutcount=" + isLimitGiveoutcount
				+ ", limitCount=" + limitCount + ", count=" + count
				+ ", templateID=" + templateID + "]";
	}
	 
	
	
}
