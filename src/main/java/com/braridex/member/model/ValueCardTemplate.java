/*
 * Describes a stored-value card template: id, merchant key, name, background image, code, type,
 * description, creation date, publish state, sold count and default voucher value. All eleven
 * fields are Strings behind plain accessors, and toString prints every one of them.
 */
package com.braridex.member.model;

public class ValueCardTemplate {
	private    String cardID;   //模板id
	private    String mid;      //商户唯一标识
	private    String cardName; //模板名称
	private    String cardImgUrl;//模板背景图
	private    String cardCode;  //模板编号
	private    String cardType;  //模板类型
	private    String cardDescription;//模板描述
	/**
	 * The creation date has no format check, so its layout is whatever the caller supplies.
	 */
	private    String createDate;
	private    String cardPublishtype;//发布情况
	/**
	 * The sold count is text, so comparing it against a number needs parsing, because "9" sorts
	 * after "10" as strings.
	 */
	private    String soldCount;                    //售出数量
	private    String defaultAmt;                    //代金券值
	
	
	public String getDefaultAmt() {
		return defaultAmt;
	}
	public void setDefaultAmt(String defaultAmt) {
		this.defaultAmt = defaultAmt;
	}
	public String getCardID() {
		return cardID;
	}
	public void setCardID(String cardID) {
		this.cardID = cardID;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getCardName() {
		return cardName;
	}
	public void setCardName(String cardName) {
		this.cardName = cardName;
	}
	public String getCardImgUrl() {
		return cardImgUrl;
	}
	public void setCardImgUrl(String cardImgUrl) {
		this.cardImgUrl = cardImgUrl;
	}
	public String getCardCode() {
		return cardCode;
	}
	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getCardDescription() {
		return cardDescription;
	}
	public void setCardDescription(String cardDescription) {
		this.cardDescription = cardDescription;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getCardPublishtype() {
		return cardPublishtype;
	}
	public void setCardPublishtype(String cardPublishtype) {
		this.cardPublishtype = cardPublishtype;
	}
	public String getSoldCount() {
		return soldCount;
	}
	public void setSoldCount(String soldCount) {
		this.soldCount = soldCount;
	}
	
	
	/**
	 * Prints the fields in declaration order, ending with defaultAmt, and null fields print as
	 * "null". A template with only cardID set therefore shows cardID followed by ten "null"
	 * entries.
	 */
	@Override
	public String toString() {
		return "ValueCardTemplate [cardID=" + cardID + ", mid=" + mid
				+ ", cardName=" + cardName + ", cardImgUrl=" + cardImgUrl
				+ ", cardCode=" + cardCode + ", cardType=" + cardType
				+ ", cardDescription=" + cardDescription + ", createDate="
				+ createDate + ", cardPublishtype=" + cardPublishtype
				+ ", soldCount=" + soldCount + ", defaultAmt=" + defaultAmt
				+ "]";
	}
	
	
	
}
