/*
 * Describes one menu button: background and icon drawables and a width. Width stays 0 and both
 * drawables stay null until set.
 */
package com.braridex.hrtpayment.SlideView;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一个按钮: 背景、图标和宽度 (像素)。
 */
public class SwipeMenuItem {
	private Context mContext;
	private Drawable icon;
	private Drawable background;
	private int width;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setIcon(int resId) {
		// The drawable is looked up from the resource id immediately, through the context given to
		// the constructor.
		this.icon = mContext.getResources().getDrawable(resId);
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}
