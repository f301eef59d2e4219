/*
 * Holds one member record as plain String properties. Each getter and setter stores and returns
 * the value unchanged, so nothing is parsed, trimmed or checked, and every field starts as null.
 * The recharge amount and the consumption and point totals are Strings too, so any arithmetic on
 * them must parse them first.
 */
package com.braridex.member.model;

public class Members {
    /**
     * memID and memberID are two separate fields, and setting one never changes the other.
     */
    private	String memID;

    public String getMemID() {
        return memID;
    }

    public void setMemID(String memID) {
        this.memID = memID;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    private	String payAmount;    	//充值金额


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public String getAllconsume() {
        return allconsume;
    }

    public void setAllconsume(String allconsume) {
        this.allconsume = allconsume;
    }

    public String getTv_id() {
        return tv_id;
    }

    public void setTv_id(String tv_id) {
        this.tv_id = tv_id;
    }

    private	String    userName;
    private	String    cellPhone;
    private	String    merchantID;
    private	String    memberID;
    private	String    allconsume;	//累计消费
    private	String    tv_id;

    public String getPointSum() {
        return pointSum;
    }

    public void setPointSum(String pointSum) {
        this.pointSum = pointSum;
    }

    /**
     * Like allconsume, this total is kept as text, and setPointSum accepts any string, including
     * null or non-numeric text.
     */
    private	String    pointSum;	//累计积分


    @Override
    public String toString() {
        // Builds the text from seven fields in a fixed order, and memID and pointSum are not part
        // of it. A field that was never set prints as "null".
        return "Members [payAmount=" + payAmount + ", userName=" + userName
                + ", cellPhone=" + cellPhone + ", merchantID=" + merchantID
                + ", memberID=" + memberID + ", allconsume=" + allconsume
                + ", tv_id=" + tv_id + "]";
    }
}
