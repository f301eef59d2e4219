/*
 * Holds constant ports, a server address, a request code and a password value, plus a mutable
 * static login flag and credential fields that any class can read or write.
 */
package com.braridex.member.activity;

public class ParamsSet {

    //配置远程端口号 （当前是KMS端口号）=================
    public static final int KMSPORT = 55400;
    //交易平台对应端口号
    public static final int TRADEPORT = 56400;
    //终端对应的服务器地址（当前是对应交易平台的地址）
    public static final String TRADEIP = "203.0.113.49";


    //此处代表终端登录标识
    public static int TERMLOGINFLAG = 0;

    public static String password;
    public static String cert;

    public static final int SEARCHDEVICECODE = 100;

    public static final String PASSWORD = "your_password";


}
