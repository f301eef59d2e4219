/*
 * Lets a merchant search members by a code and pick one for a points adjustment. Results come in
 * pages, are shown in a pull-to-refresh list, and a tapped row opens AddPointsActivity with that
 * member's memID. Every load goes through getListByCondition. onCreate asks for page 0 with an
 * empty code, and the search button stores the typed code and asks for page 0 again. A pull-down
 * reloads page 0 with the stored code, and an idle scroll at the bottom asks for the page after
 * currentPage. The response listener writes code, currentPage and the three paging flags, and the
 * scroll listener reads them to decide when the next page may load.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.adapter.IntegraAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.ZeroBean;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPointFindActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView ib_search;
	private LinearLayout loadingLayout,ib_back;
	private String code,merchantID;
	private EditText et_member_code;
	private ListView lvMember;
	private PullToRefreshListView mpullListView;
	/**
	 * Set only while the last row is on screen. Together with footloading and responseArrived it gates
	 * loading of the next page.
	 */
	private boolean isRefreshFoot = false;
	/**
	 * True when the last response reported hasNextPage, or after addBottomLoading first adds the
	 * footer. False after the final page, which stops further next-page requests.
	 */
	private boolean footloading = false;
	/**
	 * Set true when any response parses a status or the request fails, and cleared when a
	 * next-page request starts, so one idle scroll fires only one request.
	 */
	private boolean responseArrived = false;
	/**
	 * Overwritten by the "page" value of each successful response, so the next page is computed
	 * from the server's page, not the one requested.
	 */
	private int currentPage = 0;//当前页数
	ArrayList<ZeroBean> listZero;
	private IntegraAdapter mIntegraAdapter;
	private String allCount;
	private TextView tv_query_nodata;
	private static final String TAG = FindActivity.class.getSimpleName();
	private InputMethodManager manager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		ib_back = (LinearLayout) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		et_member_code = (EditText) findViewById(R.id.et_member_code);
		ib_search = (ImageView) findViewById(R.id.ib_search);
		ib_search.setOnClickListener(this);
		mpullListView = (PullToRefreshListView) findViewById(R.id.lv_data);
		tv_query_nodata = (TextView) findViewById(R.id.tv_query_nodata);//空数据提示语
		// Inflated once here, but attached to the list only by addBottomLoading when the adapter
		// is first created. initBottomLoading and changeBottomLoading switch its text between
		// loading and end of data.
		loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.loading_more_progressbar_footer, null);
		mpullListView = (PullToRefreshListView) findViewById(R.id.lv_data);
		lvMember = mpullListView.getRefreshableView();
		initListener();

		// First load uses an empty code, while the code field stays null until a search runs.
		getListByCondition("", currentPage, 10);

	}

	private void initListener() {
		mpullListView.setPullToRefreshEnabled(true);// 设置是否支持下拉刷新
		mpullListView
				.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A pull-down restarts at the first page with the last searched code, so
						// the response's page 0 branch replaces the rows.
						currentPage = 0;
						initBottomLoading();
						getListByCondition(code, currentPage, 10);

					}
				});
		lvMember.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					
					// All three must hold: the last row is visible, the server has more pages, and
					// the previous request has ended. For example, page 0 returns hasNextPage
					// true, the user scrolls to the bottom and stops, and page 1 is requested
					// once.
					if (isRefreshFoot && footloading && responseArrived) {// 判断加载更多
						responseArrived = false;
						getListByCondition(code, currentPage + 1, 10);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// totalItemCount counts the footer row too, so this turns true once the footer
				// scrolls into view.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}

			}
		});
		lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {

				Intent memberIntent = new Intent();
				memberIntent.setClass(AddPointFindActivity.this, AddPointsActivity.class);
				// The memID of the tapped row is passed as the "memID" extra, which
				// AddPointsActivity.onCreate reads.
				String memID = mIntegraAdapter.listBean.get(position).getMemID();
				memberIntent.putExtra("memID", memID);
				startActivity(memberIntent);

			}
		});

	}

	// 向服务器发送请求
	private void getMemberList() {

		// The code is kept in the field so that pull-down refresh and next-page loads repeat the
		// same search.
		code = et_member_code.getText().toString();

		// onClick has already rejected blank trimmed text, so this check runs on the untrimmed
		// text, and that text is what gets sent.
		if (CommonMethod.isEmpty(code)) {

			Toast.makeText(this, "请输入手机后4位或会员昵称", Toast.LENGTH_SHORT).show();
		} else {
			currentPage = 0;
			getListByCondition(code, currentPage, 10);

		}

	}

	/**
	 * Posts code, page, rowsPerPage and merchantID. State changes only in the callbacks, so
	 * currentPage still holds the old page until a response arrives.
	 */
	private void getListByCondition(String code, int page, int size) {
		VolleySingleton.getInstance(this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			public void onResponse(JSONObject response) {

				LogUtils.d("response getListByCondition:" + response);

				try {
					String status = response.getString("status");
                    // Set only once a status has been read, whatever its value. A response without
                    // "status" throws first and leaves next-page loading blocked.
                    responseArrived = true;
					if (status.equals("1")) {

						Gson gson = new Gson();

						ArrayList<ZeroBean> listMember = gson.fromJson(
								response.getString("memberList"),
								new TypeToken<ArrayList<ZeroBean>>() {
								}.getType());

						currentPage = response.getInt("page");

						// Ensures the adapter exists and the list is visible again after an
						// earlier status "3" hid it, before listBean is touched below.
						createAdapter();

						// Page 0 means a new search or a refresh, so the old rows are dropped and
						// the pull indicator is stopped. Later pages keep the existing rows.
						if (currentPage == 0) {
							mIntegraAdapter.listBean.clear();

							if (mpullListView.isRefreshing()) {
								mpullListView.onRefreshComplete();
							}
							mpullListView.onRefreshComplete();

						}

						// Chooses the footer state: a spinner while more pages exist, otherwise
						// the end-of-data text with scroll loading turned off.
						boolean hasNext = response.getBoolean("hasNextPage");
						if (hasNext) {
							footloading = true;
							initBottomLoading();
							LogUtils.d("hasNext:" + hasNext);
						} else {
							footloading = false;
							changeBottomLoading();
						}
						// Appended after any clear, so page 0 shows only the new rows and later
						// pages add to the end.
						mIntegraAdapter.listBean.addAll(listMember);

						mIntegraAdapter.notifyDataSetChanged();

					} else if (status.equals("3")) {
						// Status "3" is treated as no match. The list stays hidden until a later
						// status "1" response runs createAdapter.
						mpullListView.setVisibility(View.GONE);
						lvMember.setVisibility(View.GONE);
						tv_query_nodata.setVisibility(View.VISIBLE);

						Toast toast = Toast.makeText(AddPointFindActivity.this,
								R.string.not_data_search, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();

					}
				} catch (NumberFormatException e) {
					// A missing key or a malformed memberList stops handling at that point, and
					// the rows already shown stay as they are.
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		Response.ErrorListener errorlistener = new Response.ErrorListener() {

			public void onErrorResponse(VolleyError arg0) {
				System.out.println("error");
				// Re-enables paging after a failure. currentPage is unchanged, so the next idle
				// scroll at the bottom retries the same page.
				responseArrived = true;
				if (mpullListView.isRefreshing()) {
					mpullListView.onRefreshComplete();
				}

				Toast.makeText(AddPointFindActivity.this, "网络连接不佳",
						Toast.LENGTH_LONG).show();

			}
		};

		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("code", code);
			jsonRequest.put("page", page);
			jsonRequest.put("rowsPerPage", size);
            // Read from shared preferences on every request; an empty value is sent as "".
            merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
            if(CommonMethod.isEmpty(merchantID)){
                jsonRequest.put("merchantID", "");
            }else {
                jsonRequest.put("merchantID", merchantID);
            }

			String UrlQuery = "https://mpos.example/CubeMPOSConsole/merchant/membermanage/querymember.do";

			VolleySingleton.getInstance(this).addJsonObjectRequest(listener,
					errorlistener, jsonRequest, UrlQuery);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * The adapter is created lazily on the first successful response. The footer is added before
	 * setAdapter, which older Android versions require for footer views.
	 */
	private void createAdapter() {
		if (mIntegraAdapter == null) {
			mIntegraAdapter = new IntegraAdapter(this);
			addBottomLoading();
			lvMember.setAdapter(mIntegraAdapter);
		}

		mpullListView.setVisibility(View.VISIBLE);
		lvMember.setVisibility(View.VISIBLE);

	}

	private void addBottomLoading() {
		// The footer count check keeps the footer from being added twice.
		if (footloading == false && this.lvMember.getFooterViewsCount() == 0) {
			this.lvMember.addFooterView(loadingLayout, null, false);
			footloading = true;
		}
		initBottomLoading();
	}

	private void initBottomLoading() {
		this.loadingLayout.findViewById(R.id.emptyProgress).setVisibility(
				View.VISIBLE);
		((TextView) this.loadingLayout.findViewById(R.id.emptyText))
				.setText("努力加载中...");
	}

	/**
	 * Shown when hasNextPage is false: the spinner is hidden and the footer reads as end of data.
	 */
	private void changeBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setText("以上是全部数据");
		tv.setTextColor(Color.GRAY);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ib_back:
			this.finish();
			break;
		case R.id.ib_search:

			// The check trims the text, so input made only of spaces never reaches the search.
			if (CommonMethod.isEmpty(et_member_code.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "搜索条件不能为空！",
						Toast.LENGTH_LONG).show();
			} else {
				// 向服务器发送请求
				getMemberList();
			}

			break;

		}

	}

}
