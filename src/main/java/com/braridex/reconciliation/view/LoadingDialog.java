/*
 * Modal loading dialog built in code: a spinner above a white message line on a translucent dark
 * panel, shown in a title-less window with a transparent background.
 */
package com.braridex.reconciliation.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载对话框: 转圈加提示文字, 点外部不消失
 */
public class LoadingDialog extends Dialog {
	/**
	 * Read only when onCreate builds the layout.
	 */
	private String msg;

	public LoadingDialog(Context context, String msg) {
		super(context);
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set, which is why it
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// 20 dp of padding converted to pixels, e.g. 40 px at density 2.
		int pad = (int) (20 * getContext().getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(Color.argb(0xCC, 0x33, 0x33, 0x33));
		layout.addView(new ProgressBar(getContext()));
		TextView text = new TextView(getContext());
		text.setTextColor(Color.WHITE);
		text.setText(msg);
		layout.addView(text);
		setContentView(layout);
		// A transparent window background leaves only the translucent panel visible instead of the
		// default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Only outside touches are ignored; the dialog stays cancelable, so the back key can still
		// close it.
		setCanceledOnTouchOutside(false);
	}
}
