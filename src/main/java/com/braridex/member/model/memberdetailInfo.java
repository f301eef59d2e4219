/*
 * Plain string holder with the same six fields and accessors as VoucherManageInfo: the member name
 * and ID plus four counts. Values go in through setters and come out unchanged through getters. A
 * field that was never set reads as null.
 */
package com.braridex.member.model;

public class memberdetailInfo
{
	private String memberName;
	public String getMemberName()
	{
		return memberName;
	}
	public void setMemberName(String memberName)
	{
		this.memberName = memberName;
	}
	public String getMemberID()
	{
		return memberID;
	}
	public void setMemberID(String memberID)
	{
		this.memberID = memberID;
	}
	public String getCanUseCount()
	{
		return canUseCount;
	}
	public void setCanUseCount(String canUseCount)
	{
		this.canUseCount = canUseCount;
	}
	public String getExchangeCount()
	{
		return exchangeCount;
	}
	public void setExchangeCount(String exchangeCount)
	{
		this.exchangeCount = exchangeCount;
	}
	public String getHasUseCount()
	{
		return hasUseCount;
	}
	public void setHasUseCount(String hasUseCount)
	{
		this.hasUseCount = hasUseCount;
	}
	public String getAmountCount()
	{
		return amountCount;
	}
	public void setAmountCount(String amountCount)
	{
		this.amountCount = amountCount;
	}
	/**
	 * Counts stay as text, so any arithmetic needs parsing first.
	 */
	private String memberID;
	private String canUseCount;
	private String exchangeCount;
	private String hasUseCount;
	private String amountCount;
}
