/*
 * Shows the stored merchant's items as a paged list, ten rows per request, with pull-down refresh
 * and loading more when the list is scrolled to the bottom. getListByCondition sends the merchant
 * id, page and page size. Its response listener parses "data" into SreachObjInfo entries, creates
 * the adapter once, clears old rows when currentPage is 0, advances currentPage when the server
 * reports another page, and appends the new rows. The scroll listener and the response listener
 * share currentPage, isRefreshFoot and footloading, which together decide whether an idle scroll
 * triggers another request. A footer view shows either a loading indicator or the end-of-list
 * text.
 */
package com.braridex.member.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.adapter.ObjInfomationAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.SreachObjInfo;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectInfomationActivity extends BaseActivity implements
		View.OnClickListener {
	private final static String TAG = ObjectInfomationActivity.class
			.getSimpleName();
	private TextView tv_nodata;
	private PullToRefreshListView mpullListView;
	private ListView lvQueryRecord;
	ArrayList<SreachObjInfo> mSreachObjInfos;
	private LinearLayout btn_back;
	String merchantID;
	private LinearLayout loadingLayout;
	private ObjInfomationAdapter mObjInfomationAdapter;
	private TextView emptyText;
	/**
	 * isRefreshFoot is true while the last row is on screen. footloading is true while the server
	 * has reported a further page (addBottomLoading also sets it). Both must be true for a scroll
	 * stop to request more rows.
	 */
	private boolean isRefreshFoot = false;
	private boolean footloading = false;
	private boolean responseArrived = false;
	/**
	 * Index of the next page to request. A response that arrives while it is 0 replaces the list
	 * instead of appending to it.
	 */
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_object_deail);
		tv_nodata = (TextView) findViewById(R.id.tv_consume_record_nodata);
		// The footer is inflated once with no parent and reused for the activity's lifetime. Its
		// two child views are switched between loading and end states.
		loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.loading_more_progressbar_footer, null);
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		mpullListView = (PullToRefreshListView) findViewById(R.id.lv_query_consume_data);
		lvQueryRecord=mpullListView.getRefreshableView();
		initListener();
		// The first load asks for page 0 with 10 rows.
		getListByCondition(currentPage, 10);
	}

	private void initListener() {
		mpullListView.setPullToRefreshEnabled(true);
		mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 0 makes the response clear the adapter's rows before adding
				// the fresh ones, so a refresh replaces the list and does not duplicate it.
				currentPage = 0;
				getListByCondition(currentPage, 10);

			}
		});

		lvQueryRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A request is sent only when scrolling settles with the last row visible and a
				// next page known. For example, after a first response with isHasNextPage true,
				// currentPage is 1, so stopping at the bottom asks for page 1.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& isRefreshFoot && footloading) {
					getListByCondition(currentPage, 10);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With firstVisibleItem 3, visibleItemCount 7 and totalItemCount 10, 3+7 equals
				// 10, so the bottom is reached.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
	}

	private void getListByCondition(int page, int size) {
		// Every request shows the progress dialog. Both the response listener and the error
		// listener hide it.
		showProgressDialog(null);
		VolleySingleton.getInstance(ObjectInfomationActivity.this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				LogUtils.d("lyj", "response getListByCondition:" + response);
				String status;
				try {
					status = response.getString("status");
					responseArrived = true;
					if (status.equals("1")) {
						Gson gson = new Gson();
						mSreachObjInfos = gson.fromJson(
								response.getString("data"),
								new TypeToken<ArrayList<SreachObjInfo>>() {
								}.getType());
						createAdapter();
						// currentPage is checked before it is incremented below, so only a
						// response to a page-0 request clears the existing rows.
						if (currentPage == 0) {
							mObjInfomationAdapter.mSreachObjInfo.clear();
							if (mpullListView.isRefreshing()) {
								mpullListView.onRefreshComplete();
							}
							mpullListView.onRefreshComplete();
						}
						// If "isHasNextPage" is missing, getBoolean throws JSONException, and the
						// parsed rows are then never appended.
						boolean morePage = response.getBoolean("isHasNextPage");
						if (morePage) {
							// currentPage is raised only when the server reports a next page, so a
							// scroll then asks for currentPage.
							currentPage += 1;
							LogUtils.d("lyj", currentPage + "多少呢对不对啊");
							initBottomLoading();
							footloading = true;
						} else {
							footloading=false;
							changeBottomLoading() ;
						}
						// Rows are appended after the paging state is updated, then the adapter is
						// told to redraw.
						mObjInfomationAdapter.mSreachObjInfo
								.addAll(mSreachObjInfos);
						mObjInfomationAdapter.notifyDataSetChanged();
					} else if (status.equals("2")) {
						mpullListView.setVisibility(View.GONE);
						lvQueryRecord.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				hideProgressDialog();
				// On failure, currentPage and footloading are left as they were, so the next
				// scroll to the bottom asks for the same page again.
				if (mpullListView.isRefreshing()) {
					mpullListView.onRefreshComplete();
				}
			}
		};
		JSONObject jsonRequest = null;
		try {
			jsonRequest = new JSONObject();
			merchantID = SharedPreferencesUtil
					.getInstance(ObjectInfomationActivity.this).getKey(
							"merchantID");
			jsonRequest.put("merchantID", merchantID);
			jsonRequest.put("page", page);
			LogUtils.d("lyj", page+"page多少");
			// The server receives the page index as "page" and the page size as "rowsPage".
			jsonRequest.put("rowsPage", size);
			VolleySingleton.getInstance(ObjectInfomationActivity.this)
					.addJsonObjectRequest(
							listener,
							errorListener,
							jsonRequest,
							"https://mpos.server.example/CubeMPOSConsole/vcItemManager/queryVcItem.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The adapter is built only on the first successful response. The footer is added before
	 * setAdapter, the order older ListView versions require for footers.
	 */
	private void createAdapter() {
		if (mObjInfomationAdapter == null) {
			mObjInfomationAdapter = new ObjInfomationAdapter(
					ObjectInfomationActivity.this);
			addBottomLoading();
			lvQueryRecord.setAdapter(mObjInfomationAdapter);
		}
		mpullListView.setVisibility(View.VISIBLE);
		lvQueryRecord.setVisibility(View.VISIBLE);
	}

	private void addBottomLoading() {
		// Both conditions keep the single footer from being added twice. Adding it also sets
		// footloading.
		if (!footloading && (lvQueryRecord.getFooterViewsCount() == 0)) {
			lvQueryRecord.addFooterView(loadingLayout, null, false);
			footloading = true;
		}
		initBottomLoading();
	}

	private void initBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(
				View.VISIBLE);
		((TextView) loadingLayout.findViewById(R.id.emptyText))
				.setText("努力加载中");
	}

	/**
	 * Puts the footer in its end-of-list state: the progress view is hidden and the text is
	 * replaced and greyed.
	 */
	private void changeBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		TextView tv = ((TextView) loadingLayout.findViewById(R.id.emptyText));
		tv.setText("以上是全部数据");
		tv.setTextColor(Color.GRAY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}

	}
}
