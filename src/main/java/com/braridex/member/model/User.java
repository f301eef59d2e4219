/*
 * Two public String fields for a login name and a password, with no methods.
 */
package com.braridex.member.model;

public class User {

    public String loginName;
    public String userPassword;
}
