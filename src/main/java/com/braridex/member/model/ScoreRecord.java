/*
 * Holds one points entry: its date, its type and the amount of points, all read-only strings.
 */
package com.braridex.member.model;

/**
 * 积分记录
 */
public class ScoreRecord {
    private String date;
    private String type;
    private String pointAmount;

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getPointAmount() {
        return pointAmount;
    }


}
