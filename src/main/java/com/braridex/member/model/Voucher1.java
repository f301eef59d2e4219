/*
 * Carries a voucher's id, name, face value, dates, code and balance as seven Strings, and lets
 * Android pass it between components as a Parcelable. writeToParcel writes the fields, and the
 * private Parcel constructor reads them back in the same order. CREATOR calls that constructor
 * when the system rebuilds an object, while the public seven-argument constructor builds one
 * directly.
 */
package com.braridex.member.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Voucher1 implements Parcelable {
	private String   couponID;           //券id
	private String   couponName;  //券名称
	private String   amount; //代金券面值
	private String   startDate; //起始日期
	private String   endDate; //截止日期
	private String   couponCode;
	private String   currAmount;    //券余额
	
	/**
	 * Parcel reads are positional, so this sequence must match writeToParcel exactly. If amount
	 * and startDate were swapped here only, a voucher written with amount "50" would come back
	 * with startDate "50".
	 */
	private Voucher1(Parcel parcel) {
		couponID = parcel.readString();
		couponName = parcel.readString();
		amount = parcel.readString();
		startDate = parcel.readString();
		endDate = parcel.readString();
		couponCode = parcel.readString();
		currAmount = parcel.readString();
	}
	/**
	 * flags is not used, and every call writes exactly seven strings. Null values are written as
	 * well, and readString returns them as null.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(couponID);
		dest.writeString(couponName);
		dest.writeString(amount);
		dest.writeString(startDate);
		dest.writeString(endDate);
		dest.writeString(couponCode);
		dest.writeString(currAmount);		
	}
	
	/**
	 * Android looks up this public static field by name to unparcel Voucher1, so its name and
	 * modifiers must stay as they are.
	 */
	public static final Parcelable.Creator<Voucher1> CREATOR = new Creator<Voucher1>() {

		// Returns an array of the requested length whose slots are all null.
		public Voucher1[] newArray(int size) {
			return new Voucher1[size];
		}

		public Voucher1 createFromParcel(Parcel source) {
			return new Voucher1(source);
		}
		
	};
	/**
	 * Returning zero declares that the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}
	
	
	public Voucher1(String couponID, String couponName, String amount,
			String startDate, String endDate, String couponCode,
			String currAmount) {
		super();
		this.couponID = couponID;
		this.couponName = couponName;
		this.amount = amount;
		this.startDate = startDate;
		this.endDate = endDate;
		this.couponCode = couponCode;
		this.currAmount = currAmount;
	}
	public String getCouponID() {
		return couponID;
	}
	public void setCouponID(String couponID) {
		this.couponID = couponID;
	}
	public String getCouponName() {
		return couponName;
	}
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getCouponCode() {
		return couponCode;
	}
	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}
	public String getCurrAmount() {
		return currAmount;
	}
	public void setCurrAmount(String currAmount) {
		this.currAmount = currAmount;
	}
	
	
}
