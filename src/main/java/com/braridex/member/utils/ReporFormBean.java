package com.braridex.member.utils;

/**
 * 会员报表行 (memberCount/queryMemInfo.do)
 */
public class ReporFormBean {
    private String userAlias;
    private String cellPhone;
    private String consumeAmount;
    private String consumeCount;

    public String getUserAlias() {
        return userAlias;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public String getConsumeAmount() {
        return consumeAmount;
    }

    public String getConsumeCount() {
        return consumeCount;
    }


}
