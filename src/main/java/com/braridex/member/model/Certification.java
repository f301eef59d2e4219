/*
 * Carries the document-image references and status for one merchant certification as a mutable
 * bean. It has only the default constructor, so callers fill it field by field through setters and
 * read it back through getters. toString dumps every field in declaration order.
 */
package com.braridex.member.model;

public class Certification {
    private String id;
    private String merchantID;
    /**
     * Each image field is a plain String with no format check, so whatever path or reference a
     * caller sets is stored and returned unchanged.
     */
    private String businessNumImg;
    private String legalIdImg;
    private String legalBankCardImg;
    private String organizationIdImg;
    private String taxregIdImg;
    private String facadeImg;
    private String pactImg;
    /**
     * The status is a String rather than an enum, so any value passes through; comparisons
     * elsewhere must use equals rather than reference equality.
     */
    private String certStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public String getBusinessNumImg() {
        return businessNumImg;
    }

    public void setBusinessNumImg(String businessNumImg) {
        this.businessNumImg = businessNumImg;
    }

    public String getLegalIdImg() {
        return legalIdImg;
    }

    public void setLegalIdImg(String legalIdImg) {
        this.legalIdImg = legalIdImg;
    }

    public String getLegalBankCardImg() {
        return legalBankCardImg;
    }

    public void setLegalBankCardImg(String legalBankCardImg) {
        this.legalBankCardImg = legalBankCardImg;
    }

    public String getOrganizationIdImg() {
        return organizationIdImg;
    }

    public void setOrganizationIdImg(String organizationIdImg) {
        this.organizationIdImg = organizationIdImg;
    }

    public String getTaxregIdImg() {
        return taxregIdImg;
    }

    public void setTaxregIdImg(String taxregIdImg) {
        this.taxregIdImg = taxregIdImg;
    }

    public String getFacadeImg() {
        return facadeImg;
    }

    public void setFacadeImg(String facadeImg) {
        this.facadeImg = facadeImg;
    }

    public String getPactImg() {
        return pactImg;
    }

    public void setPactImg(String pactImg) {
        this.pactImg = pactImg;
    }

    public String getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(String certStatus) {
        this.certStatus = certStatus;
    }

    @Override
    public String toString() {
        // Lists all ten fields in declaration order inside square brackets; unset fields print as
        // null, e.g. certStatus=null on a freshly built instance.
        return "Certification [id=" + id + ", merchantID=" + merchantID + ", businessNumImg="
                + businessNumImg + ", legalIdImg=" + legalIdImg + ", legalBankCardImg=" + legalBankCardImg
                + ", organizationIdImg=" + organizationIdImg + ", taxregIdImg=" + taxregIdImg + ", facadeImg="
                + facadeImg + ", pactImg=" + pactImg + ", certStatus=" + certStatus + "]";
    }

}
