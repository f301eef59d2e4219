/*
 * The only constructor sets all four public String fields, so every instance must be built with
 * all four values.
 */
package com.braridex.member.model;

public class UpdateRule {

    public UpdateRule(String pointPara, String id, String point, String enabled) {
        super();
        this.pointPara = pointPara;
        this.id = id;
        this.point = point;
        this.enabled = enabled;
    }

    public String pointPara;
    public String id;
    public String point;
    public String enabled;
}
