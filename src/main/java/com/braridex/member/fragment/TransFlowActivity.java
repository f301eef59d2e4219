/*
 * Activity that lists card transaction records for the merchant stored in shared preferences, with
 * pull-to-refresh and load-more on scroll. onCreate binds views, wires listeners and requests page
 * 0. Each request shows the footer spinner, and each reply hides it, adopts the server's page
 * number as currentPage, and either replaces (page 0) or appends rows in the adapter. currentPage
 * is changed only by a reply or a refresh, so a next-page request asks for currentPage + 1 of the
 * last page the server returned, and after a failure the next idle scroll asks for that same page
 * again. The back button finishes the activity.
 */
package com.braridex.member.fragment;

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
import com.braridex.member.adapter.TransFlowAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.TransFlowInfo;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TransFlowActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = TransFlowActivity.class
			.getSimpleName();

	private PullToRefreshListView mpullListView;
	private TextView tv_nodata;
	private ListView lvQueryRecord; // 消费列表
	private TransFlowAdapter mAdapter; // 消费记录查询适配器
	private boolean isRefreshFoot = false;
	/**
	 * Set true once the footer is added, then mirrors the server's hasNextPage. It gates load-more
	 * in the scroll listener.
	 */
	private boolean footloading = false;
	private LinearLayout loadingLayout;
	ArrayList<TransFlowInfo> transFlowInfos;
	private int currentPage = 0;
	private boolean responseArrived = false;
	String merchantID;
	private TextView emptyText;

	private LinearLayout btn_back;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_trans_flow);
		tv_nodata = (TextView) findViewById(R.id.tv_consume_record_nodata);
		loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);
		btn_back = (LinearLayout)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		mpullListView = (PullToRefreshListView) findViewById(R.id.lv_query_consume_data);
		lvQueryRecord = mpullListView.getRefreshableView();
		initListener();
		// The first request, refresh and later pages all ask for 10 rows.
		getListByCondition(currentPage,10);
	}

	private void initListener() {
		mpullListView.setPullToRefreshEnabled(true);
		mpullListView
				.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Resetting to 0 makes the reply's page 0 branch clear the old rows before
						// adding new ones.
						currentPage = 0;
						getListByCondition(currentPage,10);
					}
				});
		lvQueryRecord.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& isRefreshFoot && footloading) {
					// Triggered when scrolling stops, the last item (footer included) is visible,
					// and more pages exist. With page 1 shown, this requests page 2.
					getListByCondition(currentPage + 1,10);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
	}
	/**
	 * Shows the progress dialog and the footer spinner before queuing the request, and both
	 * callbacks hide them again. The page sent is the one asked for, while the reply's page field
	 * decides currentPage and whether rows are replaced.
	 */
	private void getListByCondition(final  int page,int size) {
		showProgressDialog(null);
		initBottomLoading();
		VolleySingleton.getInstance(this)
				.getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				hideBottomLoading();
				LogUtils.d("devlog", "response getListByCondition:" + response);
				try {
					String status = response.getString("status");
					responseArrived = true;
					if (status.equals("1")) {
						Gson gson = new Gson();
						transFlowInfos = (ArrayList<TransFlowInfo>) gson
								.fromJson(response
												.getString("cardTransList"),
										new TypeToken<ArrayList<TransFlowInfo>>() {
										}.getType());
						// The server's page number, not the requested one, becomes currentPage,
						// and the page 0 test below uses it. A reply with page 2 makes the next
						// scroll request page 3.
						currentPage = response.getInt("page");
						// Must precede the clear and addAll, because mAdapter is still null when
						// the first reply arrives.
						createAdapter();
						if (currentPage == 0) {
							mAdapter.flowInfos.clear();
							if (mpullListView.isRefreshing()) {
								mpullListView.onRefreshComplete();
							}
							mpullListView.onRefreshComplete();
						}
						boolean hasNext = response.getBoolean("hasNextPage");
						// A true value only re-arms load-more: the footer stays hidden
						// (hideBottomLoading above) until the next request shows its spinner. A
						// false value shows the footer with the all-loaded text.
						if (hasNext) {
							footloading = true;
						} else {
							footloading = false;
							changeBottomLoading();
						}

							mAdapter.flowInfos.addAll(transFlowInfos);
							mAdapter.notifyDataSetChanged();

					} else if(status.equals("2")) {
						mpullListView.setVisibility(View.GONE);
						lvQueryRecord.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
					}
				}catch (NumberFormatException e) {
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
			public void onErrorResponse(VolleyError error) {
				// No message is shown and currentPage is untouched, so the next load-more asks for
				// the same page as the failed one.
				hideProgressDialog();
				hideBottomLoading();
				if (mpullListView.isRefreshing()) {
					mpullListView.onRefreshComplete();
				}

			}
		};

		JSONObject jsonRequest = null;

		try {
			jsonRequest = new JSONObject();
			merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
			// The stored ID is sent as read, with no empty-string substitution.
			jsonRequest.put("merchantID", merchantID);
			jsonRequest.put("page", page);
			jsonRequest.put("rowsPerPage",size);
			VolleySingleton.getInstance(this)
					.addJsonObjectRequest(listener, errorListener,
							jsonRequest, "https://mpos.console.example/CubeMPOSConsole/merchant/queryVC/queryCardTrans.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the adapter and footer on the first call only. Every call makes the list visible
	 * again, undoing an earlier status "2".
	 */
	private void createAdapter() {
		if (mAdapter == null) {
			mAdapter = new TransFlowAdapter(this);
			addBottomLoading();
			lvQueryRecord.setAdapter(mAdapter);
		}
		mpullListView.setVisibility(View.VISIBLE);
		lvQueryRecord.setVisibility(View.VISIBLE);
	}
	private void addBottomLoading() {

		// The footer-count check keeps the footer from being added twice. It is added before
		// setAdapter.
		if (!footloading
				&& lvQueryRecord.getFooterViewsCount() == 0) {
			lvQueryRecord.addFooterView(loadingLayout, null,
					false);
			footloading = true;
		}
	}
	private void initBottomLoading() {
		loadingLayout.findViewById(R.id.ll_footer).setVisibility(View.VISIBLE);
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
		TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setText(R.string.loading);

	}
	/**
	 * Hides the whole footer container. initBottomLoading and changeBottomLoading each make
	 * ll_footer visible again before setting its contents.
	 */
	private void hideBottomLoading() {
		loadingLayout.findViewById(R.id.ll_footer).setVisibility(View.GONE);

	}
	private void changeBottomLoading() {
		loadingLayout.findViewById(R.id.ll_footer).setVisibility(View.VISIBLE);
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		TextView tv = (TextView) loadingLayout
				.findViewById(R.id.emptyText);
		tv.setText(R.string.all_data_loaded);
		tv.setTextColor(Color.GRAY);
	}

	/**
	 * The back button finishes the activity; other view IDs fall through the switch and are
	 * ignored.
	 */
	@Override
	public void onClick(View v){
		switch (v.getId()){
			case R.id.btn_back:
				finish();
				break;
		}
	}
}
