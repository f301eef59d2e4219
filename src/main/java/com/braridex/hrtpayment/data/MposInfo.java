/*
 * Holds connection and numbering settings, all as strings.
 */
package com.braridex.hrtpayment.data;

public class MposInfo {
	
	public String tpdu;
	public String ip;
	public String port;
	public String transFlowNo;
	public String invNum;
	public String tid;
	public String agentId;
	public String batachNo;
	
	/**
	 * Parameter order is ip, port, tpdu, batachNo, transFlowNo, invNum, tid, agentId, unlike the
	 * field order. All are Strings, so misordered arguments still compile.
	 */
	public MposInfo(String ip, String port, String tpdu,  String batachNo,String transFlowNo,
			String invNum, String tid, String agentId) {
		this.ip = ip;
		this.port = port;
		this.tpdu = tpdu;
		this.batachNo = batachNo;
		this.transFlowNo = transFlowNo;
		this.invNum = invNum;
		this.tid = tid;
		this.agentId = agentId;
	}

	/**
	 * Leaves every field null.
	 */
	public MposInfo() {
		
	}
	
	
	
	
	
}
