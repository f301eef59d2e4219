/*
 * Plain holder with public fields: a float x, a string dushu and a RectF.
 */
package com.braridex.reconciliation.model;

import android.graphics.RectF;

/**
 * 点
 */
public class PointBean {

    public float x;
    public String dushu;
    public RectF rectF;


}
