/*
 * Chart marker that shows the selected entry's value to two decimals and sits centred just above
 * the touched point.
 */
package com.braridex.reconciliation.view;

import android.content.Context;
import android.widget.TextView;

import com.braridex.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

/**
 * 折线图上点中某点时显示该点金额的标记
 */
public class MyMarkerView extends MarkerView {
	private TextView tvContent;

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		// The layout passed in must contain a TextView with the id tvContent.
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	@Override
	public void refreshContent(Entry e, int dataSetIndex) {
		// For example, a value of 12.5 shows as "12.50".
		tvContent.setText(String.format("%.2f", e.getVal()));
	}

	@Override
	public int getXOffset() {
		// 标记水平居中于该点
		return -(getWidth() / 2);
	}

	@Override
	public int getYOffset() {
		// 标记在该点上方
		return -getHeight();
	}
}
