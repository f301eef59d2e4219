package com.elvotro.protol.android;

/***
 * 交易类型
 * */
public enum TradeType {
	/***
	 * 联机交易
	 * */
	ONLINE_TRADE,
	/***
	 * 脱机交易
	 * */
	OFFLINE_TRADE
	
}
