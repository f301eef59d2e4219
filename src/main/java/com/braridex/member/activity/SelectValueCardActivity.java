/*
 * Shows a paged list of the stored-value card templates the merchant has published, fetched from a
 * server as JSON, and hands the tapped card's fields back to the caller as an activity result.
 * onCreate binds the views and requests the first page. Pulling down resets to page 0 and reloads,
 * and stopping a scroll at the bottom asks for the next page. Each successful reply takes its page
 * number from the server, clears the adapter on page 0, appends the new rows and sets the footer
 * from hasNextPage. The scroll listener and the reply handlers share currentPage, footloading,
 * isRefreshFoot and isfinishloading.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.adapter.SelectValueCardAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.ValueCardTemplate;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectValueCardActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView pullRefreshListView;
	private ListView lvMember;
	private ImageButton ib_search;
	private TextView tv_nodata;
	private ArrayList<ValueCardTemplate> valueCardList;
	/**
	 * Sent as rowsPerPage with every request.
	 */
	private static final int PAGE_MAX_LEN = 10;
	/**
	 * Set by onScroll: true while the last row, footer included, is on screen.
	 */
	private boolean isRefreshFoot = false;
	/**
	 * True while the server reports more pages; it must be true before a scroll can load the next
	 * page.
	 */
	private boolean footloading = false;
	/**
	 * Zero-based page index sent to the server; a successful reply overwrites it with the server's
	 * "page" value.
	 */
	private int currentPage = 0;
	private SelectValueCardAdapter valueCardAdapter;
	private boolean hasNextPage = false;
	private LinearLayout loadingLayout;
	private TextView emptyText;
	/**
	 * Set after a reply with a readable status or a failed request. It stops a second scroll-to-bottom from
	 * requesting another page while one is still in flight.
	 */
	protected boolean isfinishloading = false;
	private LinearLayout ib_back;
	private String merchantID;
	private ValueCardTemplate valeCardTemplate;
	private EditText et_coupon_name;
	private EditText et_valuecard_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_valuecard_list);
		et_valuecard_name = (EditText) findViewById(R.id.et_valuecard_name);
		ib_back = (LinearLayout) findViewById(R.id.ib_back);
		ib_search = (ImageButton) findViewById(R.id.ib_search);
		ib_back.setOnClickListener(this);
		ib_search.setOnClickListener(this);
		// Read once here and sent with every list request.
		merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_valuecard_mode);
		tv_nodata = (TextView) findViewById(R.id.tv_valuecard_nodata);
		lvMember = pullRefreshListView.getRefreshableView();
		// Inflated once and reused; it is attached to the list only when the adapter is first
		// created.
		loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);
		initListener();
		getMerAlreadyPublishValueList();
	}

	private void initListener() {
		pullRefreshListView.setPullToRefreshEnabled(true);
		// 下拉刷新
		pullRefreshListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Page 0 makes the reply handler clear the adapter before appending, so a refresh
				// replaces the rows instead of adding to them.
				currentPage = 0;
				initBottomLoading();
				getMerAlreadyPublishValueList();
			}
		});
		// 滑动监听滚动状态
		lvMember.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 滚动状态改变
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The next page loads only when all three hold: bottom reached, more pages
					// reported, previous reply finished. Example: the page 0 reply sets
					// footloading and isfinishloading to true, and the user stops scrolling at the
					// bottom, so isfinishloading turns false, currentPage becomes 1 and page 1 is
					// requested.
					if (isRefreshFoot && footloading) {
						if (isfinishloading) {
							isfinishloading = false;
							currentPage++;
							getMerAlreadyPublishValueList();
						}
					}
				}

			}

			// 滚动到最后一行可见行旁边
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount counts the footer row too, so this is true only when the footer
				// itself is visible.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
		// 点击监听某行
		lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Position indexes the adapter list directly. Tapping the footer row (position ==
				// size) is ignored.
				if (position >= valueCardAdapter.list.size()) {
					return;
				}
				ValueCardTemplate valuecard = valueCardAdapter.list.get(position);
				Intent data = new Intent();
				data.putExtra("valuecardName", valuecard.getCardName());
				data.putExtra("valuecardID", valuecard.getCardID());
				data.putExtra("valuecardContent", valuecard.getCardDescription());
				data.putExtra("valuecardAmount", valuecard.getDefaultAmt());
				data.putExtra("cardType", valuecard.getCardType());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	// 查询商家已发布的储值卡列表信息
	protected void getMerAlreadyPublishValueList() {
		showProgressDialog(null);
		VolleySingleton.getInstance(this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				LogUtils.d("zwl", "返回数据：" + response.toString());
				String status;
				try {
					status = response.getString("status");
					if (status.equals("1")) {
						Gson gson = new Gson();
						valueCardList = gson.fromJson(response.getString("publishedList"), new TypeToken<ArrayList<ValueCardTemplate>>() {
						}.getType());
						// The server's page number replaces the local one, so the page-0 check
						// below follows what was actually returned.
						currentPage = response.getInt("page");
						// The adapter is created lazily on the first successful reply, so it must
						// exist before its list is cleared or filled.
						createAdapter();
						if (currentPage == 0) {
							valueCardAdapter.list.clear();
							if (pullRefreshListView.isRefreshing()) {
								pullRefreshListView.onRefreshComplete();
							}
							pullRefreshListView.onRefreshComplete();
						}
						// Decides both the footer text and whether scrolling may request another
						// page.
						hasNextPage = response.getBoolean("hasNextPage");
						if (hasNextPage) {
							footloading = true;
							initBottomLoading();
						} else {
							footloading = false;
							changeBottomLoading();
						}
						valueCardAdapter.list.addAll(valueCardList);
						valueCardAdapter.notifyDataSetChanged();
					} else if (status.equals("3")) {
						tv_nodata.setVisibility(View.VISIBLE);
						pullRefreshListView.setVisibility(View.GONE);
						lvMember.setVisibility(View.GONE);
					}
					// Skipped when reading the reply throws, which leaves isfinishloading
					// unchanged.
					isfinishloading = true;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request ends the refresh, steps back a page that failed to load and
				// unblocks paging so scrolling can retry.
				hideProgressDialog();
				if (pullRefreshListView.isRefreshing()) {
					pullRefreshListView.onRefreshComplete();
				}
				// Example: a request for page 2 fails while isfinishloading is false, so
				// currentPage drops back to 1 and the next bottom scroll asks for page 2 again.
				if (!isfinishloading && currentPage > 0) {
					currentPage--;
				}
				isfinishloading = true;
			}
		};
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("page", currentPage);
			jsonRequest.put("rowsPerPage", PAGE_MAX_LEN);
			jsonRequest.put("merchantID", merchantID);
			jsonRequest.put("publishtype", "1");
			LogUtils.d("zwl", "请求参数：" + jsonRequest.toString());
			VolleySingleton.getInstance(SelectValueCardActivity.this).addJsonObjectRequest(listener, errorlistener, jsonRequest, "https://mpos.example/CubeMPOSConsole/merchant/published/queryValueCardList.do");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the footer before setAdapter, which older Android list views require. Every call makes
	 * the list visible and hides the no-data text.
	 */
	private void createAdapter() {
		if (valueCardAdapter == null) {
			valueCardAdapter = new SelectValueCardAdapter(SelectValueCardActivity.this);
			addBottomLoading();
			lvMember.setAdapter(valueCardAdapter);
		}
		pullRefreshListView.setVisibility(View.VISIBLE);
		lvMember.setVisibility(View.VISIBLE);
		tv_nodata.setVisibility(View.GONE);
	}

	/**
	 * footloading is set only when the footer is newly attached, so calling this again does not
	 * add a second footer.
	 */
	private void addBottomLoading() {
		isRefreshFoot = false;
		if (lvMember.getFooterViewsCount() == 0) {
			lvMember.addFooterView(loadingLayout);
			footloading = true;
		}
		initBottomLoading();
	}

	/**
	 * Footer state while more pages may follow: spinner visible with a loading message.
	 */
	protected void initBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
		((TextView) loadingLayout.findViewById(R.id.emptyText)).setText("努力加载中");

	}

	/**
	 * Footer state once hasNextPage is false: spinner hidden, end-of-data message.
	 */
	private void changeBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		((TextView) loadingLayout.findViewById(R.id.emptyText)).setText("以上是全部数据");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		// Resets to page 0 so the reply replaces the current rows with a fresh first page.
		case R.id.ib_search:
			String name = et_valuecard_name.getText().toString().trim();
			currentPage = 0;
			getMerAlreadyPublishValueList();
			break;
		default:
			break;
		}

	}
}
