/*
 * Shows the coupons the merchant has already published as a paged list, fetching 10 rows at a time
 * with the page number, merchant ID and an optional coupon-name filter. Pull-down refresh, the
 * search button and returning to the activity each reset currentPage to 0 and fetch again, while
 * scrolling to the bottom and stopping requests the next page. Three flags gate that paging:
 * isRefreshFoot records whether the last row is visible, footloading whether the server reported
 * more pages, and isfinishloading whether the previous response has been handled. Each response
 * appends rows to the adapter, clearing them first for page 0, and switches the footer between a
 * spinner and an end-of-data message. Tapping a row opens CouponCreateMainActivity for that
 * coupon.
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
import com.braridex.member.adapter.CouponAreadyPublishAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.CouponTemplate;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONObject;

public class AlreadyPublishCouponActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout loadingLayout;
	private CouponAreadyPublishAdapter couponAdapter;
	private CouponTemplate couponTemplate;
	private ArrayList<CouponTemplate> couponList;
	private ListView lvMember;
	private String merchantID;
	private  LinearLayout ib_back;
	private ImageButton ib_search;
	private EditText et_coupon_name;
	private PullToRefreshListView pullRefreshListView;
    private TextView emptyText ,tv_nodata;

	private boolean isRefreshFoot = false;
	private boolean footloading = false;
	/**
	 * Zero-based, and replaced by the server's "page" value on each successful response.
	 */
	private int currentPage = 0;
	private boolean hasNextPage = false;
	/**
	 * Starts false, so scroll paging cannot fire until the first response has been processed.
	 */
	protected boolean isfinishloading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aready_publish_coupon);
		ib_back = (LinearLayout) findViewById(R.id.ib_back);
		et_coupon_name = (EditText)findViewById(R.id.et_coupon_name);
		ib_search = (ImageButton)findViewById(R.id.ib_search);
		ib_back.setOnClickListener(this);
		ib_search.setOnClickListener(this);
		merchantID = SharedPreferencesUtil.getInstance(this).getKey(
				"merchantID");
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_data);
		tv_nodata =(TextView)findViewById(R.id.tv_coupon_nodata);
		lvMember =  pullRefreshListView.getRefreshableView();
		LayoutInflater inflater = LayoutInflater.from(this);
		loadingLayout = (LinearLayout) inflater.inflate(
				R.layout.loading_more_progressbar_footer, null);
		initListener();
		getMerAreadyPublishCouponList();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (couponAdapter != null) {
			// Clears the old rows right away so stale coupons do not stay on screen while the list
			// is fetched again from page 0.
			couponAdapter.list.clear();
		}
		currentPage = 0;
		getMerAreadyPublishCouponList();
	}

	private void initListener() {
		pullRefreshListView.setPullToRefreshEnabled(true);
		pullRefreshListView
				.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					// 下拉刷新代码
					@Override
					public void onRefresh() {
						// initBottomLoading puts the footer back to its spinner state, in case a
						// previous load had set it to the end-of-data text.
						currentPage = 0;
						initBottomLoading();
						getMerAreadyPublishCouponList();
					}

				});

		lvMember.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging needs all three conditions: the last row is visible, the server reported
				// more pages, and the previous response is done. isfinishloading is cleared before
				// the request, so repeated idle events cannot advance the page twice while one
				// request is in flight.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& isRefreshFoot && footloading && isfinishloading) {
					isfinishloading = false;
					currentPage++;
					getMerAreadyPublishCouponList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// When the first visible index plus the visible count equals the total count, the
				// bottom has been reached.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;

				} else {
					isRefreshFoot = false;
				}
			}
		});

		lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the data size, such as the footer row, are ignored, so
				// getItem is never called out of range.
				if (position < couponAdapter.list.size()) {
					CouponTemplate couponTemplate = (CouponTemplate) couponAdapter
							.getItem(position);
					String couponID = couponTemplate.getCouponID();
					Intent intent = new Intent(AlreadyPublishCouponActivity.this,
							CouponCreateMainActivity.class);
					// The "from" extra tells the target screen it was opened from the
					// published-coupon list.
					intent.putExtra("from", "ALREADY_PUBLISH");
					intent.putExtra("couponID", couponID);
					LogUtils.d("item:"+couponTemplate.toString());
					startActivity(intent);
				}
			}
		});
	}

	// 查询已发布优惠券
	protected void getMerAreadyPublishCouponList() {
		LogUtils.d("getMerAreadyPublishCouponList");
		// Both listeners hide this dialog, so it is closed whether the request succeeds or fails.
		showProgressDialog(null);
		VolleySingleton.getInstance(this)
				.getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				LogUtils.d("getMerAreadyPublishCouponList==" + response.toString());
				try {
					String status = response.getString("status");
					if (status.equals("1")) {
						Gson gson = new Gson();
						// "couponList" is read as a JSON string and parsed by Gson into
						// CouponTemplate objects through the TypeToken.
						couponList = gson.fromJson(response.getString("couponList"),
								new TypeToken<ArrayList<CouponTemplate>>() {
								}.getType());
						currentPage = response.getInt("page");
						createAdapter();
						// Page 0 clears the adapter before addAll, so a refresh or a search
						// replaces the rows instead of appending to them.
						if (currentPage == 0) {
							couponAdapter.list.clear();
							if (pullRefreshListView.isRefreshing()){
								pullRefreshListView.onRefreshComplete();
							}
							pullRefreshListView.onRefreshComplete();
						}
						// When hasNextPage is false, footloading is set false, which stops scroll
						// paging and shows the all-data-loaded footer text.
						hasNextPage = response.getBoolean("hasNextPage");
						if (hasNextPage) {
							footloading = true;
							initBottomLoading();
						} else {
							footloading = false;
							changeBottomLoading();
						}
						couponAdapter.list.addAll(couponList);
						couponAdapter.notifyDataSetChanged();
					} else if (status.equals("2")) {
                        // Status "2" shows the no-data text in place of the list; createAdapter
                        // makes the list visible again on the next successful response.
                        tv_nodata.setVisibility(View.VISIBLE);
                        pullRefreshListView.setVisibility(View.GONE);
                        lvMember.setVisibility(View.GONE);
                        if (pullRefreshListView.isRefreshing()){
                            pullRefreshListView.onRefreshComplete();
                        }

					}

					// Reached for both statuses, but skipped if parsing throws; in that case
					// isfinishloading stays false and scroll paging remains blocked until a later
					// response sets it.
					isfinishloading = true;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// error
		Response.ErrorListener errorlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				// Stops the pull-down spinner so the user can pull to refresh again after a
				// failure.
				if (pullRefreshListView.isRefreshing()){
					pullRefreshListView.onRefreshComplete();
				}
			}
		};

		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("page",currentPage);
			jsonRequest.put("rowsPerPage",10);
			jsonRequest.put("merchantID",merchantID);
			// The couponName key is always sent, with an empty string when the search box is
			// blank.
			if(!"".equals(et_coupon_name.getText().toString().trim())){
				jsonRequest.put("couponName",et_coupon_name.getText().toString().trim());
			}else{
				jsonRequest.put("couponName","");
			}

			LogUtils.d("请求参数："+jsonRequest.toString());
			VolleySingleton.getInstance(this).addJsonObjectRequest(listener,
							errorlistener, jsonRequest,
					"https://mpos.console.example/CubeMPOSConsole/merchant/coupon/queryMerPublishCoupon.do");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createAdapter() {
		// The adapter is built only once. The footer is added before setAdapter, which ListView
		// requires on older Android versions.
		if (couponAdapter == null) {
			couponAdapter = new CouponAreadyPublishAdapter(this);
			addBottomLoading();
			lvMember.setAdapter(couponAdapter);
		}


			// Shows the list again on every successful response, undoing the no-data state set for
			// status "2".
			pullRefreshListView.setVisibility(View.VISIBLE);
			lvMember.setVisibility(View.VISIBLE);
            tv_nodata.setVisibility(View.GONE);

	}

	/**
	 * 添加底部
	 */
	private void addBottomLoading() {
		isRefreshFoot = false;
		// The footer-count check keeps the loading footer from being added twice.
		if (lvMember.getFooterViewsCount() == 0) {
			lvMember.addFooterView(loadingLayout);
			footloading = true;
		}
		initBottomLoading();
	}

	/**
	 * 底部加载更多加载中样式
	 */
	protected void initBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress)
				.setVisibility(View.VISIBLE);
		emptyText = ((TextView) loadingLayout.findViewById(R.id.emptyText));
		emptyText.setText("努力加载中");
	}

	/**
	 * 底部加载更多加载完成样式
	 */
	private void changeBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		emptyText = ((TextView) loadingLayout.findViewById(R.id.emptyText));
		emptyText.setText("以上是全部数据");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_search:
			// The search restarts at page 0 with the current text of the name field, and the
			// page-0 response replaces the rows.
			currentPage = 0;
			getMerAreadyPublishCouponList();
			break;
		default:
			break;
		}
	}
}
