/*
 * Sets up a pull-to-refresh transaction list with a loading footer but binds no adapter and makes
 * no request. Pulling down resets currentPage to 0 and returns the footer to its loading look. The
 * scroll listener tracks whether the last row is visible, and the idle check and item-click
 * handlers take no action. The back layout finishes the screen.
 */
package com.braridex.reconciliation.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;

public class RealTimeTradeActivity extends BaseActivity implements OnClickListener {

	private ListView listview;
	private LinearLayout ll_browse_back;
	/**
	 * Footer view inflated once and reused, and switched between the loading and all-loaded texts.
	 */
	private LinearLayout loadingLayout;
	private PullToRefreshListView mpullListView;
	/**
	 * True while the last row is on screen, as set in onScroll.
	 */
	private boolean isRefreshFoot = false;
	/**
	 * Set once the footer has been added, and read together with isRefreshFoot in the idle-scroll
	 * check.
	 */
	private boolean footloading = false;
	// page标识当前的页数
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_real_time);
		ll_browse_back = (LinearLayout) findViewById(R.id.ll_browse_back);
		ll_browse_back.setOnClickListener(this);
		mpullListView = (PullToRefreshListView) findViewById(R.id.lv_query_consume_data);
		listview = mpullListView.getRefreshableView();
		loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);
		initListener();
	}

	private void initListener() {
		mpullListView.setPullToRefreshEnabled(true);
		mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				currentPage = 0;
				// Unlike the notice list's version, this footer reset takes effect immediately
				// rather than after a delay.
				initBottomLoading();
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (isRefreshFoot && footloading) {
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, first visible 5 plus 15 visible equals a total of 20, so the list
				// is at its bottom.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_browse_back:
			finish();
			break;

		default:
			break;
		}

	}

	// 上拉加载
	private void addBottomLoading() {
		// The footer is added at most once, and the one-argument addFooterView leaves it
		// selectable.
		if (!footloading && listview.getFooterViewsCount() == 0) {
			listview.addFooterView(loadingLayout);
			footloading = true;
		}
		initBottomLoading();
	}

	/**
	 * Hides the progress bar and shows the "above is all the data" text (以上是全部数据).
	 */
	private void changeBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setText("以上是全部数据");
	}

	/**
	 * Shows the progress bar with gray "loading" text (努力加载中), the footer's default state.
	 */
	private void initBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
		TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setTextColor(Color.GRAY);
		tv.setText("努力加载中");
	}


}
