/*
 * Adds a text header to a ListView and follows vertical drags that begin while the list is at its
 * top. The header text changes as the pull passes the threshold. On release past the threshold,
 * refreshing is set and the listener is called once. Later pulls are ignored until
 * onRefreshComplete clears the flag and restores the text. Every touch event is still passed to
 * ListView, so normal scrolling continues.
 */
package com.zaltetro.lib.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a header line: pulling the list down from its top by more than the header's
 * height and letting go calls the OnRefreshListener. The owner forwards its scroll events with
 * onScroll/onScrollStateChanged and calls onRefreshComplete when the new data is in.
 */
public class KFPullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Compared with raw MotionEvent coordinates, so the threshold is 80 pixels, not scaled for
	 * density.
	 */
	private static final int PULL_DISTANCE = 80;

	private OnRefreshListener onRefreshListener;
	private TextView headerText;
	/**
	 * Set only by onScroll. If no scroll events are forwarded it stays 0, and every drag counts as
	 * starting at the top.
	 */
	private int firstVisibleItem = 0;
	/**
	 * -1 means no pull is being tracked. It is set only on a down at the top and cleared on every
	 * up.
	 */
	private float downY = -1;
	/**
	 * Blocks any further refresh until onRefreshComplete, so one pull calls onRefresh at most
	 * once.
	 */
	private boolean refreshing = false;

	public KFPullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public KFPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public KFPullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setText("\u4e0b\u62c9\u5237\u65b0");
		// Not selectable and has no data. The header sits at position 0, so firstVisibleItem 0
		// means the header is in view.
		addHeaderView(headerText, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/**
	 * Must be called by the owner after each refresh. Otherwise no later pull triggers again.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		headerText.setText("\u4e0b\u62c9\u5237\u65b0");
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	/**
	 * Left empty. It exists so owners can forward both scroll callbacks.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down below the top stores -1, so the whole gesture is ignored even if the list
			// later scrolls to the top.
			downY = firstVisibleItem == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing) {
				// The header only shows which outcome letting go would have. Nothing is triggered
				// before the up.
				headerText.setText(event.getY() - downY > PULL_DISTANCE ? "\u677e\u5f00\u5237\u65b0" : "\u4e0b\u62c9\u5237\u65b0");
			}
			break;
		case MotionEvent.ACTION_UP:
			// Example: down at y 100 and up at y 190 gives 90 > 80 and refreshes, while an up at
			// 170 gives 70 and does nothing.
			if (downY >= 0 && !refreshing && event.getY() - downY > PULL_DISTANCE) {
				refreshing = true;
				headerText.setText("\u6b63\u5728\u5237\u65b0...");
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			// Cleared on every up, so each gesture must start with its own down.
			downY = -1;
			break;
		}
		// The event always goes to ListView as well, so the list scrolls normally during a pull.
		return super.onTouchEvent(event);
	}
}
