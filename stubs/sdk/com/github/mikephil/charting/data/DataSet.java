// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, served only by JitPack): only the members the app calls, written from the callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** Entries with a label and a colour. */
public abstract class DataSet<T extends Entry> {
    protected List<T> entries;
    protected String label;
    protected int color = Color.rgb(140, 234, 255);

    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<T>() : entries;
        this.label = label;
    }

    public List<T> getYVals() {
        return entries;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public float getYMax() {
        // Bounds start at 0 here, unlike the library, which takes them from the entries alone.
        float max = 0;
        for (T e : entries) {
            max = Math.max(max, e.getVal());
        }
        return max;
    }

    public float getYMin() {
        float min = 0;
        for (T e : entries) {
            min = Math.min(min, e.getVal());
        }
        return min;
    }
}
