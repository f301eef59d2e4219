/*
 * Holds a context and the buttons of one row's menu in insertion order.
 */
package com.braridex.hrtpayment.SlideView;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单: 若干按钮 (SwipeMenuItem), 由 SwipeMenuCreator.create 填入。
 */
public class SwipeMenu {
	private Context mContext;
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		// Returns the internal list itself, so changes made through it change this menu.
		return mItems;
	}

	public SwipeMenuItem getMenuItem(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0..size-1.
		return mItems.get(index);
	}
}
