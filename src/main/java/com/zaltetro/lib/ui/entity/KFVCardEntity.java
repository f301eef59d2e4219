/*
 * Mutable profile card holding a display name, company, job title, signature and avatar URL, all
 * as plain strings. The no-argument constructor leaves every field null for the setters to fill,
 * while the full constructor sets all five at once.
 */
package com.zaltetro.lib.ui.entity;

/**
 * 名片对象
 */
public class KFVCardEntity {

    /**公司*/
    private String company;
    /**姓名*/
    private String nickname;
    /**职位*/
    private String job;
    /**个性签名*/
    private String signature;
    /**头像url*/
    private String urlavatar;

    public KFVCardEntity(){}

    /**
     * Parameter order is nickname, company, job, signature, then avatar URL, which differs from
     * the field declaration order, so callers must follow this order.
     */
    public KFVCardEntity(String nickname, String company, String job, String signature, String urlavatar){
        this.nickname = nickname;
        this.company = company;
        this.job = job;
        this.signature = signature;
        this.urlavatar = urlavatar;
    }

    public String getCompany() {
        return company;
    }

    public String getJob() {
        return job;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSignature() {
        return signature;
    }

    public String getUrlavatar() {
        return urlavatar;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUrlavatar(String urlavatar) {
        this.urlavatar = urlavatar;
    }
}
