/*
 * Shows the merchant's published value cards as a paged list, fetched ten rows at a time as JSON
 * through the shared Volley queue. onCreate, pull-down refresh and the search button all request
 * page 0, and stopping a scroll at the list end requests the next page. Each response with status
 * "1" replaces currentPage with the page the server reports, appends its rows to one long-lived
 * adapter and switches the footer between a spinner and an all-loaded note. Tapping a row opens
 * the template screen for that card.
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
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.ValueCardTemplate;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;
import com.braridex.valuecard.activity.ValueCardTemplateActivity;
import com.braridex.valuecard.adapter.ValueCardAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 已发布代金券
 * 
 */
public class AlreadyPublishValueCardActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Sent as the "from" extra when a card's template screen is opened, marking this list as the
	 * caller.
	 */
	public final static int VC_PUBLISHED = 29;

	private ListView lvMember;
	private PullToRefreshListView pullRefreshListView;
	private ImageButton ib_search;
	private EditText et_coupon_name;
	private ValueCardTemplate valeCardTemplate;
	private ArrayList<ValueCardTemplate> valueCardList;
	private ValueCardAdapter valueCardAdapter;
	private LinearLayout ib_back;
	private LinearLayout loadingLayout;
	private TextView tv_nodata;
	private TextView emptyText;
	private String merchantID;
	/**
	 * isRefreshFoot is true while the last row, the footer once it is added, is on screen.
	 * footloading is true while the server reports more pages.
	 */
	private boolean isRefreshFoot = false;
	private boolean footloading = false;
	private int currentPage = 0;
	private boolean hasNextPage = false;
	/**
	 * Cleared when a next-page request is sent and set again after a response is handled, so
	 * idle-scroll events cannot start a second page load while one is pending.
	 */
	protected boolean isfinishloading=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_already_publish_valuecard);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.value_card_published));
		ib_back = (LinearLayout) findViewById(R.id.ib_back);
		et_coupon_name = (EditText) findViewById(R.id.et_valuecard_name);
		ib_search = (ImageButton) findViewById(R.id.ib_search);
		ib_back.setOnClickListener(this);
		ib_search.setOnClickListener(this);
		// The stored merchant ID goes into every list request.
		merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_data);
		tv_nodata = (TextView) findViewById(R.id.tv_valuecard_nodata);
		lvMember = pullRefreshListView.getRefreshableView();
		// Inflated without a parent because addBottomLoading attaches it later as the list footer.
		loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);
		
		initListener();
		getMerAlreadyPublishValueList();
	}
	private void initListener() {
		pullRefreshListView.setPullToRefreshEnabled(true);
		pullRefreshListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				// Refresh restarts at the first page, and the response handler drops the old rows
				// when it sees page 0.
				currentPage = 0;
				initBottomLoading();
				getMerAlreadyPublishValueList();
			}
		});

		lvMember.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, final int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// More rows load only when all three hold: scrolling stopped at the bottom,
					// the server said more pages exist, and the previous response was handled.
					if (isRefreshFoot && footloading&&isfinishloading) {
						isfinishloading=false;
						currentPage++;
						getMerAlreadyPublishValueList();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The footer counts toward totalItemCount. For example, 10 rows plus the footer
				// give 11, so with first item 5 and 6 items visible the sum is 11 and the list is
				// at its end.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}

			}
		});

		lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer's position equals list.size(), so taps on it are ignored.
				if (position < valueCardAdapter.list.size()) {
					ValueCardTemplate valuecardtemp = (ValueCardTemplate) valueCardAdapter.getItem(position);
					String cardTemplateID = valuecardtemp.getCardID();// 代金券模板ID
					Intent intent = new Intent(AlreadyPublishValueCardActivity.this, ValueCardTemplateActivity.class);
					intent.putExtra("from", VC_PUBLISHED);
					intent.putExtra("cardTemplateID", cardTemplateID);
					startActivity(intent);
				}
			}
		});

	}
	/**
	 * 获取已发布优惠代金券
	 */
	protected void getMerAlreadyPublishValueList() {
		showProgressDialog(null);
		VolleySingleton.getInstance(this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				LogUtils.d("返回数据：" + response.toString());
				try {
					String status = response.getString("status");
					if (status.equals("1")) {
						Gson gson = new Gson();
						valueCardList = gson.fromJson(response.getString("publishedList"),
								new TypeToken<ArrayList<ValueCardTemplate>>() {
								}.getType());
						// The server's page number overwrites currentPage, so the next scroll load
						// counts on from the page that was actually returned.
						currentPage = response.getInt("page");
						createAdapter();
						// Page 0 is a fresh load from start, refresh or search, so earlier rows
						// are cleared before the new ones are appended.
						if (currentPage == 0) {
							valueCardAdapter.list.clear();
							if (pullRefreshListView.isRefreshing()) {
								pullRefreshListView.onRefreshComplete();
							}
							pullRefreshListView.onRefreshComplete();
							
						}
						hasNextPage = response.getBoolean("hasNextPage");
						// The footer shows a spinner while more pages exist, or the all-loaded
						// text once hasNextPage is false.
						if (hasNextPage) {
							footloading = true;
							initBottomLoading();
						} else  {
							footloading = false;
							changeBottomLoading();
						}
						valueCardAdapter.list.addAll(valueCardList);
						valueCardAdapter.notifyDataSetChanged();
					}else if(status.equals("3")){
						tv_nodata.setVisibility(View.VISIBLE);		
						pullRefreshListView.setVisibility(View.GONE);
						lvMember.setVisibility(View.GONE);
					}
					// This also ends a pull refresh when the status is not "1", such as "3" for no
					// data.
					if (pullRefreshListView.isRefreshing()) {
						pullRefreshListView.onRefreshComplete();
					}
					isfinishloading=true;
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				if (pullRefreshListView.isRefreshing()) {
					pullRefreshListView.onRefreshComplete();
				}
			}
		};
		try {
			JSONObject jsobj = new JSONObject();
			jsobj.put("page", currentPage);
			// The page size is fixed at ten rows per request.
			jsobj.put("rowsPerPage", 10);
			jsobj.put("merchantID", merchantID);
			jsobj.put("publishtype", "1");
			LogUtils.d("请求参数：" + jsobj.toString());
			VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, jsobj,
					"https://mpos.payments.example/CubeMPOSConsole/merchant/published/queryValueCardList.do");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void createAdapter() {
		// The adapter is created once and kept across pages. The footer is attached before
		// setAdapter, the order older ListView versions require.
		if (valueCardAdapter == null) {
			valueCardAdapter = new ValueCardAdapter(this);
			addBottomLoading();
			lvMember.setAdapter(valueCardAdapter);
		}
		pullRefreshListView.setVisibility(View.VISIBLE);
		lvMember.setVisibility(View.VISIBLE);
		tv_nodata.setVisibility(View.GONE);	
	}

	private void addBottomLoading() {	
		isRefreshFoot = false;
		// The count check keeps a second footer from being added.
		if(lvMember.getFooterViewsCount() == 0){
			lvMember.addFooterView(loadingLayout);
			footloading=true;
		}
		initBottomLoading();
	}

	protected void initBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
		TextView emptyText = (TextView) loadingLayout.findViewById(R.id.emptyText);
		emptyText.setText(R.string.loading);

	}
	private void changeBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		TextView emptyText = (TextView) loadingLayout.findViewById(R.id.emptyText);
		emptyText.setText(R.string.all_data_loaded);	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			this.finish();
			break;
		case R.id.ib_search:
			et_coupon_name.getText().toString().trim();
			// Search restarts paging from page 0 in the same way as a pull refresh.
			currentPage = 0;
			getMerAlreadyPublishValueList();
			break;
		default:
			break;
		}
	}
}
