/*
 * Holds one staff record as five strings (id, name, phone, position, member code), readable
 * through getters only.
 */
package com.braridex.member.model;

/**
 * 员工 (staff row: empId, name, phone, position, memCode).
 */
public class DisplayGoods {
    private String empId;
    private String name;
    private String phone;
    private String position;
    private String memCode;

    public String getEmpId() {
        return empId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPosition() {
        return position;
    }

    public String getMemCode() {
        return memCode;
    }


}
