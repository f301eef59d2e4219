/*
 * Holds one city name, with a getter and a setter.
 */
package com.braridex.member.model;

/**
 * 城市
 */
public class CityMsg {
    private String cityName;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }


}
