/*
 * Holds one birthday reminder: real name, alias, phone and birthday. All four are read-only
 * strings, and no date format is checked here.
 */
package com.braridex.member.model;

/**
 * 会员生日提醒
 */
public class MemberRemindInfor {
    private String realName;
    private String userAlias;
    private String cellNumber;
    private String birthday;

    public String getRealName() {
        return realName;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public String getCellNumber() {
        return cellNumber;
    }

    public String getBirthday() {
        return birthday;
    }


}
