/*
 * Adds a pull-to-refresh header above a ListView and a load-more footer inside it. Touches are
 * intercepted only when the list is at its top and the finger moves down; a release beyond 60dp
 * calls startRefresh. Scrolling to the last row calls startLoad, which hands off to MyLoad.onLoad.
 * The flags isRefreshing, isLoading and isAllLoaded keep refresh and load from overlapping. The
 * caller ends them with setRefreshing(false) and setLoading(false), and each refresh clears
 * isAllLoaded.
 */
package com.braridex.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新 + 上拉加载更多的布局, 包住一个 ListView (setChildView)。
 * 列表在顶部时下拉超过一定距离松手即刷新 (MyOnRefresh.onRefresh); 滚动到底部时加载下一页 (MyLoad.onLoad),
 * 数据全部加载后 (loadAllData) 不再加载, 直到下一次刷新。
 */
public class MySwipe extends LinearLayout {

	/** 刷新回调 */
	public interface MyOnRefresh {
		void onRefresh();
	}

	/** 加载更多回调; 调用处重写 onLoad / onLoadEnd 并调用 super */
	public class MyLoad {
		protected Context context;

		public MyLoad(Context context) {
			this.context = context;
		}

		/** 开始加载: 显示底部 "正在加载" */
		public void onLoad() {
			isLoading = true;
			showFooter("正在加载...", true);
		}

		/** 加载结束 */
		public void onLoadEnd() {
			// After loadAllData the "all loaded" footer text is kept.
			if (!isAllLoaded) {
				showFooter("上拉加载更多", false);
			}
		}
	}

	private ListView mListView;
	private MyLoad mLoad;
	private MyOnRefresh mOnRefresh;
	private LinearLayout mHeader;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private LinearLayout mFooter;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;

	private boolean isRefreshing;
	private boolean isLoading;
	private boolean isAllLoaded;
	private float mDownY;
	private float mPull;
	private int mTouchSlop;

	public MySwipe(Context context) {
		super(context);
		init(context);
	}

	public MySwipe(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context);
		mHeaderText = new TextView(context);
		mHeaderText.setTextColor(Color.GRAY);
		mHeader.addView(mHeaderProgress, new LayoutParams(dp(24), dp(24)));
		mHeader.addView(mHeaderText);
		mHeader.setVisibility(View.GONE);
		// Index 0 keeps the header above every other child.
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
	}

	private int dp(int dp) {
		// Rounds to the nearest pixel: at density 1.5, dp(60) is 90.5, which becomes 90.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 设置要包的列表 */
	public void setChildView(ListView listView) {
		mListView = listView;
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads when the last row is visible and the list does not fit on screen. With 20
				// rows, first 12 and 8 visible, a load starts; with 5 of 5 visible, none does.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& visibleItemCount < totalItemCount) {
					startLoad();
				}
			}
		});
	}

	/** 给列表加上底部 "加载更多" 视图 */
	public void addFooterView() {
		Context context = getContext();
		mFooter = new LinearLayout(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, dp(8), 0, dp(8));
		mFooterProgress = new ProgressBar(context);
		mFooterText = new TextView(context);
		mFooterText.setTextColor(Color.GRAY);
		mFooter.addView(mFooterProgress, new LayoutParams(dp(20), dp(20)));
		mFooter.addView(mFooterText);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText("上拉加载更多");
		// Call this after setChildView. Without a list the footer is built but never attached.
		if (mListView != null) {
			mListView.addFooterView(mFooter, null, false);
		}
	}

	public void setOnLoadListener(MyLoad load) {
		mLoad = load;
	}

	/** 设置刷新回调 */
	public void startOnRefresh(MyOnRefresh onRefresh) {
		mOnRefresh = onRefresh;
	}

	private void startLoad() {
		// Each flag blocks a new load, so the callback runs once until setLoading(false) or a
		// refresh changes the state.
		if (mLoad == null || isLoading || isRefreshing || isAllLoaded) {
			return;
		}
		mLoad.onLoad();
	}

	private void startRefresh() {
		if (mOnRefresh == null || isRefreshing || isLoading) {
			return;
		}
		// A refresh starts again from the first page, so more pages can be loaded afterwards.
		isAllLoaded = false;
		setRefreshing(true);
		mOnRefresh.onRefresh();
	}

	public boolean isRefreshing() {
		return isRefreshing;
	}

	public void setRefreshing(boolean refreshing) {
		isRefreshing = refreshing;
		mHeader.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		// The spinner is shown again because onTouchEvent hides it while pulling.
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(refreshing ? "正在刷新..." : "");
		// Ending a refresh restores the "load more" footer unless all data is loaded or a load is
		// running.
		if (!refreshing && mFooter != null && !isAllLoaded && !isLoading) {
			showFooter("上拉加载更多", false);
		}
	}

	public void setLoading(boolean loading) {
		boolean wasLoading = isLoading;
		isLoading = loading;
		if (loading) {
			showFooter("正在加载...", true);
		} else if (wasLoading && mLoad != null) {
			mLoad.onLoadEnd();
		}
	}

	/** 停止底部加载动画 */
	public void clearFootAnimation() {
		if (mFooterProgress != null) {
			mFooterProgress.clearAnimation();
			mFooterProgress.setVisibility(View.GONE);
		}
	}

	/** 数据已全部加载 */
	public void loadAllData() {
		isAllLoaded = true;
		showFooter("已加载全部数据", false);
	}

	/**
	 * Does nothing before addFooterView. When progress is true, the spinner turns endlessly, 800
	 * ms per turn, around its centre.
	 */
	private void showFooter(String text, boolean progress) {
		if (mFooter == null) {
			return;
		}
		mFooterText.setText(text);
		mFooterProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
		if (progress) {
			RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(800);
			anim.setRepeatCount(Animation.INFINITE);
			mFooterProgress.startAnimation(anim);
		}
	}

	private boolean listAtTop() {
		if (mListView == null) {
			return true;
		}
		if (mListView.getChildCount() == 0) {
			return true;
		}
		// No list or no rows counts as the top. Otherwise row 0 must be first visible, and its top
		// must not be above the list's top padding.
		return mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mPull = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// The gesture is taken from the list only on a downward move larger than the touch
				// slop, so taps and upward scrolls stay with the list.
				if (!isRefreshing && listAtTop() && ev.getY() - mDownY > mTouchSlop) {
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Claiming DOWN keeps the rest of the gesture coming here when no child took it;
				// mDownY was already set in onInterceptTouchEvent.
				return true;
			case MotionEvent.ACTION_MOVE:
				mPull = ev.getY() - mDownY;
				if (mPull > 0 && !isRefreshing) {
					mHeader.setVisibility(View.VISIBLE);
					mHeaderProgress.setVisibility(View.GONE);
					mHeaderText.setText(mPull > dp(60) ? "松开刷新" : "下拉刷新");
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!isRefreshing) {
					// CANCEL never refreshes; it only hides the header.
					if (mPull > dp(60) && ev.getAction() == MotionEvent.ACTION_UP) {
						startRefresh();
					} else {
						mHeader.setVisibility(View.GONE);
					}
				}
				mPull = 0;
				return true;
		}
		return super.onTouchEvent(ev);
	}
}
