/*
 * Holds a member's id, name, phone and points as strings, and flattens them into a Parcel and
 * back. The Parcel constructor and writeToParcel must use the same field order, and Android uses
 * CREATOR to rebuild the object.
 */
package com.braridex.member.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会员 (id, name, phone and points), passed between screens as a Parcelable.
 */
public class Member implements Parcelable {
    private String memID;
    private String userName;
    private String cellPhone;
    private String point;

    public Member() {
    }

    /**
     * Must read in the same order writeToParcel writes: id, name, phone, points. Otherwise values
     * land in the wrong fields.
     */
    protected Member(Parcel in) {
        memID = in.readString();
        userName = in.readString();
        cellPhone = in.readString();
        point = in.readString();
    }

    public String getMemID() {
        return memID;
    }

    public String getUserName() {
        return userName;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public String getPoint() {
        return point;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(memID);
        dest.writeString(userName);
        dest.writeString(cellPhone);
        dest.writeString(point);
    }

    /**
     * Must stay public, static and named CREATOR, or Android cannot unparcel a Member.
     */
    public static final Creator<Member> CREATOR = new Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel in) {
            return new Member(in);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };
}
