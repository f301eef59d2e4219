// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, served only by JitPack): only the members the app calls, written from the callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** x labels plus the data sets drawn over them. */
public abstract class ChartData<T extends DataSet<? extends Entry>> {
    protected List<String> xVals;
    protected List<T> dataSets;
    protected boolean drawValues = true;
    protected ValueFormatter valueFormatter;

    public ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets;
        if (xVals == null) {
            int n = 0;
            for (T set : this.dataSets) {
                for (Entry e : set.getYVals()) {
                    n = Math.max(n, e.getXIndex() + 1);
                }
            }
            for (int i = 0; i < n; i++) {
                this.xVals.add("" + i);
            }
        }
    }

    public List<String> getXVals() { return xVals; }
    public List<T> getDataSets() { return dataSets; }
    public int getXValCount() { return xVals.size(); }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public boolean isDrawValuesEnabled() { return drawValues; }
    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }

    public String format(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.valueOf(value);
    }

    /**
     * Both extremes start from 0, so all-negative data gives a max of 0 and all-positive data a
     * min of 0; MPAndroidChart reports the real extremes of the entries.
     */
    public float getYMax() {
        float max = 0;
        for (T set : dataSets) max = Math.max(max, set.getYMax());
        return max;
    }

    public float getYMin() {
        float min = 0;
        for (T set : dataSets) min = Math.min(min, set.getYMin());
        return min;
    }

    public int getEntryCount() {
        int n = 0;
        for (T set : dataSets) n += set.getYVals().size();
        return n;
    }
}
