// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, served only by JitPack): only the members the app calls, written from the callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/** Draws each LineDataSet as a polyline (or a cubic curve) with circles and values. */
public class LineChart extends Chart<LineData> {
    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void drawData(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> es = set.getYVals();
            if (es.isEmpty()) continue;
            Path path = new Path();
            for (int i = 0; i < es.size(); i++) {
                float x = xPos(es.get(i).getXIndex()), y = yPos(es.get(i).getVal());
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (set.isDrawCubicEnabled()) {
                    float px = xPos(es.get(i - 1).getXIndex()), py = yPos(es.get(i - 1).getVal());
                    // Both control points sit at the heights of the two end entries, so each
                    // segment leaves and enters its points flat; MPAndroidChart's cubic mode
                    // instead derives control points from the neighbouring entries on both sides.
                    float dx = (x - px) * set.getCubicIntensity();
                    path.cubicTo(px + dx, py, x - dx, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            mDataPaint.setColor(set.getColor());
            mDataPaint.setStrokeWidth(set.getLineWidth() * density);
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(xPos(es.get(es.size() - 1).getXIndex()), bottom);
                fill.lineTo(xPos(es.get(0).getXIndex()), bottom);
                fill.close();
                mDataPaint.setStyle(Paint.Style.FILL);
                mDataPaint.setAlpha(85);
                canvas.drawPath(fill, mDataPaint);
                mDataPaint.setAlpha(255);
            }
            mDataPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, mDataPaint);
            mDataPaint.setStyle(Paint.Style.FILL);
            mDataPaint.setColor(set.getCircleColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : es) {
                float x = xPos(e.getXIndex()), y = yPos(e.getVal());
                canvas.drawCircle(x, y, set.getCircleSize() * density, mDataPaint);
                if (mData.isDrawValuesEnabled()) {
                    canvas.drawText(mData.format(e.getVal()), x, y - 4 * density, mTextPaint);
                }
            }
            if (mHighlightIndex >= 0) {
                mDataPaint.setColor(set.getHighLightColor());
                canvas.drawLine(xPos(mHighlightIndex), top, xPos(mHighlightIndex), bottom, mDataPaint);
            }
        }
    }
}
