// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, served only by JitPack): only the members the app calls, written from the callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Base of the chart views: holds the data and the settings and draws axes, x labels, values,
 * the description, the legend and (when touched) the marker with a Canvas.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    protected String mDescription = "Description";
    protected String mNoDataText = "No chart data available.";
    protected String mNoDataTextDescription;
    protected boolean mTouchEnabled = true;
    protected boolean mDragEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mPinchZoom;
    protected boolean mDrawGridBackground = true;
    protected int mGridBackgroundColor = Color.rgb(240, 240, 240);
    protected boolean mDrawBorders;
    protected Legend mLegend = new Legend();
    protected MarkerView mMarkerView;
    protected int mHighlightIndex = -1;
    protected int mAnimateMillis;

    protected final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected float left, top, right, bottom;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mAxisPaint.setColor(Color.GRAY);
        mAxisPaint.setStrokeWidth(1f);
        float density = getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(10 * density);
        mTextPaint.setColor(Color.BLACK);
    }

    public void setData(T data) {
        mData = data;
        mHighlightIndex = -1;
        invalidate();
    }

    public T getData() { return mData; }
    public void setDescription(String desc) { mDescription = desc; }
    public void setNoDataTextDescription(String text) { mNoDataTextDescription = text; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    /**
     * These three setters only store a flag that no code here reads, so touch never drags, scales
     * or pinch-zooms the chart, unlike MPAndroidChart, where these flags turn on panning and
     * zooming by touch.
     */
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setGridBackgroundColor(int color) { mGridBackgroundColor = color; }
    public void setDrawBorders(boolean enabled) { mDrawBorders = enabled; }
    public Legend getLegend() { return mLegend; }
    public void setMarkerView(MarkerView v) { mMarkerView = v; }

    /** Records the animation length; the chart is drawn at once at its end state. */
    public void animateX(int durationMillis) {
        mAnimateMillis = durationMillis;
        invalidate();
    }

    protected boolean hasData() {
        return mData != null && mData.getEntryCount() > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        if (!hasData()) {
            float y = getHeight() / 2f;
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, y, mTextPaint);
            if (mNoDataTextDescription != null && mNoDataTextDescription.length() > 0) {
                canvas.drawText(mNoDataTextDescription, getWidth() / 2f, y + mTextPaint.getTextSize() * 1.5f, mTextPaint);
            }
            return;
        }
        float pad = 8 * density;
        float text = mTextPaint.getTextSize();
        left = pad + mTextPaint.measureText(mData.format(mData.getYMax())) + 4 * density;
        top = pad + text;
        right = getWidth() - pad;
        bottom = getHeight() - pad - text * 3;
        if (right <= left || bottom <= top) {
            return;
        }
        if (mDrawGridBackground) {
            Paint bg = new Paint();
            bg.setColor(mGridBackgroundColor);
            canvas.drawRect(left, top, right, bottom, bg);
        }
        canvas.drawLine(left, bottom, right, bottom, mAxisPaint);
        canvas.drawLine(left, top, left, bottom, mAxisPaint);
        if (mDrawBorders) {
            canvas.drawLine(left, top, right, top, mAxisPaint);
            canvas.drawLine(right, top, right, bottom, mAxisPaint);
        }
        // y labels: min and max
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        // Only the minimum and maximum y values are labelled and no horizontal grid lines are
        // drawn, whereas MPAndroidChart draws several evenly spaced y labels with a grid line at
        // each.
        canvas.drawText(mData.format(yMax()), left - 2 * density, top + text / 2, mTextPaint);
        canvas.drawText(mData.format(yMin()), left - 2 * density, bottom, mTextPaint);
        // x labels
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        List<String> xs = mData.getXVals();
        for (int i = 0; i < xs.size(); i++) {
            String label = xs.get(i);
            if (label != null && label.length() > 0) {
                canvas.drawText(label, xPos(i), bottom + text * 1.2f, mTextPaint);
            }
        }
        drawData(canvas);
        // description and legend
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        if (mDescription != null && mDescription.length() > 0) {
            canvas.drawText(mDescription, right, getHeight() - pad, mTextPaint);
        }
        drawLegend(canvas, pad, getHeight() - pad);
        if (mMarkerView != null && mHighlightIndex >= 0) {
            Entry e = entryAt(mHighlightIndex);
            if (e != null) {
                mMarkerView.refreshContent(e, 0);
                mMarkerView.draw(canvas, xPos(e.getXIndex()), yPos(e.getVal()));
            }
        }
    }

    private void drawLegend(Canvas canvas, float x, float baseline) {
        float size = mLegend.getFormSize() * getResources().getDisplayMetrics().density;
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        int color = mTextPaint.getColor();
        mTextPaint.setColor(mLegend.getTextColor());
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel() == null || set.getLabel().length() == 0) {
                continue;
            }
            mDataPaint.setColor(set.getColor());
            mDataPaint.setStyle(Paint.Style.FILL);
            float cy = baseline - size / 2;
            switch (mLegend.getForm()) {
                case CIRCLE:
                    canvas.drawCircle(x + size / 2, cy, size / 2, mDataPaint);
                    break;
                case LINE:
                    canvas.drawLine(x, cy, x + size, cy, mDataPaint);
                    break;
                default:
                    canvas.drawRect(x, cy - size / 2, x + size, cy + size / 2, mDataPaint);
            }
            x += size + 4;
            canvas.drawText(set.getLabel(), x, baseline, mTextPaint);
            x += mTextPaint.measureText(set.getLabel()) + 2 * size;
        }
        mTextPaint.setColor(color);
    }

    protected float yMax() {
        float max = mData.getYMax();
        return max <= yMin() ? yMin() + 1 : max;
    }

    protected float yMin() {
        return Math.min(0f, mData.getYMin());
    }

    protected int xCount() {
        return Math.max(1, mData.getXValCount());
    }

    protected float xPos(int index) {
        float slot = (right - left) / xCount();
        return left + slot * index + slot / 2;
    }

    protected float yPos(float value) {
        return bottom - (value - yMin()) / (yMax() - yMin()) * (bottom - top);
    }

    private Entry entryAt(int xIndex) {
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                if (e.getXIndex() == xIndex) {
                    return e;
                }
            }
        }
        return null;
    }

    protected abstract void drawData(Canvas canvas);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !hasData()) {
            return super.onTouchEvent(event);
        }
        // Any press or move only highlights the x slot under the finger, and the highlight stays
        // after the finger lifts. With drag enabled, MPAndroidChart would pan the chart on a move
        // instead.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            float slot = (right - left) / xCount();
            int index = slot > 0 ? (int) ((event.getX() - left) / slot) : -1;
            mHighlightIndex = index >= 0 && index < xCount() ? index : -1;
            invalidate();
        }
        return true;
    }
}
