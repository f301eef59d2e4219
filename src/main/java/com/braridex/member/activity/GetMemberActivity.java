/*
 * Searches for members by a typed code, fetches matching members page by page with Volley POST
 * requests, shows them in a pull-to-refresh list, and hands the tapped member back to the calling
 * screen. A search or a pull-down starts again at page 0. Scrolling to the bottom asks for
 * currentPage + 1 while the server reports more pages. The shared response handler stores the
 * server's page number, picks the footer state and appends rows to the adapter's listBean. The
 * flags responseArrived and footloading allow only one next-page request at a time.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.member.adapter.IntegraAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.ZeroBean;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMemberActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = GetMemberActivity.class.getSimpleName();
	private TextView tv_query_nodata;
	private PullToRefreshListView mpullListView;
	private ListView lvMember;
	private  IntegraAdapter mIntegraAdapter;
	/**
	 * True while the last item is in view; recomputed on every scroll callback.
	 */
	private  boolean isRefreshFoot = false;
	/**
	 * True while the server reports further pages, and also set when the footer is first attached.
	 */
	private  boolean footloading = false;
	/**
	 * Set by both the success and error handlers and cleared just before a next-page request, so
	 * scrolling cannot send a second one until the first is answered.
	 */
	private  boolean responseArrived = false;
	/**
	 * Holds the page number the server last returned, not the one requested.
	 */
	private int currentPage = 0;
	private LinearLayout loadingLayout;
	private EditText et_member_code;
	/**
	 * Last searched code, reused by pull-to-refresh and paging so they repeat the same query.
	 */
	private String code;
	private String flag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		findViewById(R.id.ib_back).setOnClickListener(this);
		et_member_code = (EditText) findViewById(R.id.et_member_code);
		ImageView ib_search = (ImageView) findViewById(R.id.ib_search);
		ib_search.setOnClickListener(this);
		mpullListView = (PullToRefreshListView) findViewById(R.id.lv_data);
		tv_query_nodata = (TextView) findViewById(R.id.tv_query_nodata);
		// Inflated once here; it is attached to the list only when the adapter is first created.
		loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);
		mpullListView = (PullToRefreshListView) findViewById(R.id.lv_data);
		lvMember = mpullListView.getRefreshableView();
		initListener();
	}

	private void initListener() {
		mpullListView.setPullToRefreshEnabled(true);
		mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Restarting at page 0 makes the response handler clear the old rows before adding
				// new ones.
				currentPage = 0;
				initBottomLoading();
				getListByCondition(code, currentPage, 10);
			}
		});
		lvMember.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging needs all three: the scroll has stopped, the bottom is visible and more
				// pages exist.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && GetMemberActivity.this.isRefreshFoot && GetMemberActivity.this.footloading) {
					if (GetMemberActivity.this.responseArrived) {
						// Cleared before sending, so further idle events are ignored until a
						// response or an error sets it again.
						GetMemberActivity.this.responseArrived = false;
						getListByCondition(code, currentPage + 1, 10);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				GetMemberActivity.this.isRefreshFoot = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});
		lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent memberIntent = new Intent();
				// The clicked position indexes listBean directly; the bean goes back under the
				// "member" key with RESULT_OK.
				memberIntent.putExtra("member", mIntegraAdapter.listBean.get(position));
				setResult(RESULT_OK, memberIntent);
				finish();
			}

		});
	}



	private void getMemberList() {
		// Stored in the field so later refreshes and next-page requests reuse this code.
		code = et_member_code.getText().toString();
		if(CommonMethod.isEmpty(code)){
			Toast.makeText(this,"请输入手机后4位或会员编码", 0).show();
		}else{
			currentPage = 0;
			getListByCondition(code, currentPage, 10);
		}
	}

	/**
	 * Sends code, page, rowsPerPage and the stored merchantID as a JSON body; both handlers run
	 * later on the response.
	 */
	private void getListByCondition(String code,final int page, int size) {
		RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG,"response getListByCondition:"+response);
				try {
					String status = response.getString("status");
					// Set as soon as status parses, so paging is unlocked even when the status is
					// not "1".
					responseArrived = true;
					if (status.equals("1")) {
						Gson gson = new Gson();
						ArrayList<ZeroBean> listMember = gson.fromJson(response.getString("memberList"), new TypeToken<ArrayList<ZeroBean>>() {}.getType());
						// For example, if page 2 comes back, the next scroll requests page 3.
						currentPage = response.getInt("page");
						createAdapter();
						// Page 0 means a new search or a refresh, so old rows are dropped and the
						// pull indicator is stopped.
						if (currentPage == 0) {
							mIntegraAdapter.listBean.clear();
							if (mpullListView.isRefreshing()) {
								mpullListView.onRefreshComplete();
							}
							mpullListView.onRefreshComplete();

						}
						boolean hasNext = response.getBoolean("hasNextPage");
						if (hasNext) {
							footloading = true;
							initBottomLoading();
						} else {
							footloading = false;
							changeBottomLoading();
						}
						mIntegraAdapter.listBean.addAll(listMember);
						mIntegraAdapter.notifyDataSetChanged();
					} else if (status.equals("3")) {
						mpullListView.setVisibility(View.GONE);
						lvMember.setVisibility(View.GONE);
						tv_query_nodata.setVisibility(View.VISIBLE);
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
			public void onErrorResponse(VolleyError error) {
				System.out.println("error");
				// Unlocks paging after a failure, so the next idle scroll at the bottom asks for
				// the same page again.
				responseArrived = true;
				if (mpullListView.isRefreshing()) {
					mpullListView.onRefreshComplete();
				}
				Toast.makeText(GetMemberActivity.this, "网络连接不佳", Toast.LENGTH_LONG).show();
			}
		};
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("code", code);
			jsonRequest.put("page", page);
			jsonRequest.put("rowsPerPage", size);
			String merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
			// A missing merchantID is sent as an empty string rather than left out of the body.
			if (CommonMethod.isEmpty(merchantID)) {
				jsonRequest.put("merchantID", "");
			} else {
				jsonRequest.put("merchantID", merchantID);
			}
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "http://www.member-platform.example/CubeCoreConsole/merchant/membermanage/querymember.do", jsonRequest, listener, errorListener);
			Log.i(TAG,"request:"+request);
			// A 10-second timeout with zero retries, so each request is tried once.
			request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
			Log.i(TAG,"request:"+request);
			requestQueue.add(request);
			Log.i(TAG,"request:"+request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the adapter once and attaches the footer before setAdapter; every call also restores
	 * list visibility.
	 */
	private void createAdapter(){
		if (mIntegraAdapter == null) {
			mIntegraAdapter = new IntegraAdapter(this);
			addBottomLoading();
			lvMember.setAdapter(mIntegraAdapter);
		}
		mpullListView.setVisibility(View.VISIBLE);
		lvMember.setVisibility(View.VISIBLE);
		tv_query_nodata.setVisibility(View.GONE);
	}



	private void addBottomLoading() {
		// The footer-count check keeps the footer from being added twice; false makes it
		// non-selectable.
		if (!footloading && lvMember.getFooterViewsCount() == 0) {
			lvMember.addFooterView(loadingLayout, null, false);
			footloading = true;
		}
		initBottomLoading();
	}


	private void initBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
		((TextView) loadingLayout.findViewById(R.id.emptyText)).setText("努力加载中...");
	}

	/**
	 * Shown when hasNextPage is false, replacing the spinner with end-of-data text.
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
			finish();
			break;
		case R.id.ib_search:
			if(CommonMethod.isEmpty(et_member_code.getText().toString().trim())){
				Toast.makeText(getApplicationContext(),"搜索条件不能为空！",Toast.LENGTH_LONG).show();
			}
			// A search runs only for a length of 4 or 6, counted on the untrimmed text.
			if(et_member_code.length()==4||et_member_code.length()==6){
				getMemberList();
			}else{
				Toast.makeText(getApplicationContext(),"输入格式不正确！",Toast.LENGTH_LONG).show();
			}
			break;
		}
	}


}
