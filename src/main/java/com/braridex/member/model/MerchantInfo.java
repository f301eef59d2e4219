/*
 * Holds a merchant's profile as fourteen strings: name, id, contact person and phone, qq, photo,
 * landmark, city, industry type and its id, detail text, address, member rules and business
 * licence. Values come in through the full constructor, or through the empty one for a blank
 * object. Apart from id, each field can be read back through a getter, and none can be changed
 * afterwards.
 */
package com.braridex.member.model;

/**
 * 商户信息, sent to addInfo.do and read from queryInfo.do.
 */
public class MerchantInfo {
    private String merchantName;
    private String id;
    private String contacterName;
    private String contacterPhone;
    private String qq;
    private String merchantPhoto;
    private String landmark;
    private String city;
    /**
     * Kept apart from industryTypeId. Both are set only by the full constructor and are never
     * derived from each other.
     */
    private String industryType;
    private String merInfoDetail;
    private String address;
    private String memRules;
    private String businessLicence;
    private String industryTypeId;

    public MerchantInfo() {
    }

    /**
     * Takes all fourteen values in field order, each stored as given. A null argument simply
     * leaves that field null, and nothing is trimmed or checked.
     */
    public MerchantInfo(String merchantName, String id, String contacterName, String contacterPhone, String qq, String merchantPhoto, String landmark, String city, String industryType, String merInfoDetail, String address, String memRules, String businessLicence, String industryTypeId) {
        this.merchantName = merchantName;
        this.id = id;
        this.contacterName = contacterName;
        this.contacterPhone = contacterPhone;
        this.qq = qq;
        this.merchantPhoto = merchantPhoto;
        this.landmark = landmark;
        this.city = city;
        this.industryType = industryType;
        this.merInfoDetail = merInfoDetail;
        this.address = address;
        this.memRules = memRules;
        this.businessLicence = businessLicence;
        this.industryTypeId = industryTypeId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getContacterName() {
        return contacterName;
    }

    public String getContacterPhone() {
        return contacterPhone;
    }

    public String getQq() {
        return qq;
    }

    public String getMerchantPhoto() {
        return merchantPhoto;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getCity() {
        return city;
    }

    public String getIndustryType() {
        return industryType;
    }

    public String getMerInfoDetail() {
        return merInfoDetail;
    }

    public String getAddress() {
        return address;
    }

    public String getMemRules() {
        return memRules;
    }

    public String getBusinessLicence() {
        return businessLicence;
    }

    public String getIndustryTypeId() {
        return industryTypeId;
    }


}
