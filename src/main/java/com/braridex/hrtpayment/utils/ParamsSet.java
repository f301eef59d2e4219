/*
 * Shared connection and login settings held as static fields. The final fields are constants,
 * while password, cert, TERMLOGINFLAG and REPAYMENT_URL can be reassigned at run time by any
 * caller.
 */
package com.braridex.hrtpayment.utils;

public class ParamsSet {
	public final static int KMSPORT=55400;//密钥
	public final static int TRADEPORT=56400;//交易端口
	public final static String TRADEIP="203.0.113.10";//付款码交易IP地址
	public final static int SEARCHDEVICECODE=100;
	public final static String PASSWORD="123456";//默认密码
	/**
	 * Stays null until some code assigns it.
	 */
	public static String password;//安卓机密码
	public static  String cert;//安卓机商家号
	public static int TERMLOGINFLAG=0;
	/**
	 * 信用卡还款测试主机 (RepaymentActivity, SavingsCardsrePayment); 测试/启动可改指本机。
	 */
	public static String REPAYMENT_URL = "http://10.51.30.146:9491";
}
