/*
 * Wraps a single landmark name behind a getter and setter; the value is stored as unchecked text.
 */
package com.braridex.member.model;

public class Landmark {
    private String landmarkName;
    public String getLandmarkName() {
        return landmarkName;
    }
    public void setLandmarkName(String landmarkName) {
        this.landmarkName = landmarkName;
    }

}
