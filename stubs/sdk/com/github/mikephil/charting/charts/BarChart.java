// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, served only by JitPack): only the members the app calls, written from the callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Draws one bar per entry (sets side by side within an x slot), with an optional shadow and the values. */
public class BarChart extends Chart<BarData> {
    private boolean mDrawBarShadow;

    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        int sets = Math.max(1, mData.getDataSets().size());
        float slot = (right - left) / xCount();
        float barWidth = slot * 0.8f / sets;
        float density = getResources().getDisplayMetrics().density;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            BarDataSet set = mData.getDataSets().get(s);
            for (BarEntry e : set.getYVals()) {
                float l = left + slot * e.getXIndex() + slot * 0.1f + barWidth * s;
                if (mDrawBarShadow) {
                    mDataPaint.setStyle(Paint.Style.FILL);
                    mDataPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(l, top, l + barWidth, bottom, mDataPaint);
                }
                mDataPaint.setColor(set.getColor());
                float y = yPos(e.getVal()), y0 = yPos(0);
                canvas.drawRect(l, Math.min(y, y0), l + barWidth, Math.max(y, y0), mDataPaint);
                if (mData.isDrawValuesEnabled()) {
                    canvas.drawText(mData.format(e.getVal()), l + barWidth / 2, Math.min(y, y0) - 2 * density, mTextPaint);
                }
            }
        }
    }
}
