/*
 * Draws a simple line chart from parallel arrays of x labels and values supplied through setData,
 * which swaps them in and asks for a redraw. Each value is scaled against the largest non-negative
 * value, and the points are spaced evenly across the width; the text size also sets the margins.
 */
package com.braridex.reconciliation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 简单折线图: setData 给出 x 标签和数值, 按视图大小画坐标轴、折线和数值。
 */
public class ChartView extends View {
	/**
	 * Both arrays start empty and are never null, so onDraw can read their lengths without checks.
	 */
	private String[] xLabels = new String[0];
	private float[] values = new float[0];
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChartView(Context context) {
		this(context, null);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.GREEN);
		linePaint.setStrokeWidth(2f);
		textPaint.setColor(Color.GRAY);
		// Text size is 10 density-independent pixels, and onDraw reuses this value for the
		// margins.
		textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().density);
	}

	public void setData(String[] xLabels, float[] values) {
		this.xLabels = xLabels == null ? new String[0] : xLabels;
		this.values = values == null ? new float[0] : values;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With density 1 the text is 10 px, so pad is 20: the left and bottom margins are 20 and
		// the right and top margins are 10.
		float pad = textPaint.getTextSize() * 2;
		float left = pad, bottom = getHeight() - pad, right = getWidth() - pad / 2, top = pad / 2;
		canvas.drawLine(left, bottom, right, bottom, textPaint);
		canvas.drawLine(left, top, left, bottom, textPaint);
		if (values.length == 0) {
			return;
		}
		// Starting at 0 means negative values never raise max; if nothing is positive, max becomes
		// 1 so the division below stays finite.
		float max = 0;
		for (float v : values) {
			max = Math.max(max, v);
		}
		if (max <= 0) {
			max = 1;
		}
		// Each value gets an equal slot and its point sits at the slot's centre: with 270 px
		// between the axes and 3 values, step is 90 and the points fall at left+45, left+135 and
		// left+225.
		float step = (right - left) / values.length;
		float px = 0, py = 0;
		for (int i = 0; i < values.length; i++) {
			float x = left + step * i + step / 2;
			// Height scales linearly: a value equal to max reaches top, 0 sits on the axis, and
			// half of max sits midway.
			float y = bottom - values[i] / max * (bottom - top);
			if (i > 0) {
				canvas.drawLine(px, py, x, y, linePaint);
			}
			canvas.drawCircle(x, y, 3, linePaint);
			// Labels are drawn only for indices that exist in xLabels, so a shorter label array
			// leaves later points unlabelled; each label is centred under its point, one text
			// height below the axis.
			if (i < xLabels.length) {
				canvas.drawText(xLabels[i], x - textPaint.measureText(xLabels[i]) / 2, bottom + textPaint.getTextSize(), textPaint);
			}
			px = x;
			py = y;
		}
	}
}
