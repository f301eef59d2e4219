/*
 * Both methods build the same URL: CERT_URL plus "/phone" when Constant.AGENT_ID is 0, otherwise
 * TEZHI_CERT_URL plus "/phone".
 */
package com.braridex.member.utils;

public class URLFactory {
	public static String reconciliationServerUrl() {
		if (Constant.AGENT_ID == 0) {
			return Constant.CERT_URL + "/phone";
		} else {
			return Constant.TEZHI_CERT_URL + "/phone";
		}
	}

	public static String resText() {
		if (Constant.AGENT_ID == 0) {
			return Constant.CERT_URL + "/phone";
		} else {
			return Constant.TEZHI_CERT_URL + "/phone";
		}
	}

}
