/*
 * Shows a paged member list in a pull-to-refresh list, loaded as JSON through the shared Volley
 * queue. A tapped member opens a detail screen, which can send back a changed name. onCreateView
 * builds the view once and requests page 0; a pull-down reloads page 0, and stopping at the last
 * row requests the next page, both through getListByCondition. Each successful reply sets the
 * count shown in SearchMemberActivity, fills IntegraAdapter and switches the footer between
 * loading and finished. The item click stores currentPosition, which onActivityResult later uses
 * to rename that row.
 */
package com.braridex.member.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.braridex.member.activity.MemberRecordActivity;
import com.braridex.member.activity.SearchMemberActivity;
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

/**
 * @Description:会员管理(今日新增)
 */
public class TodayMemberFragment extends SearchMemberFragment {
	/**
	 * Request code for the member detail screen; onActivityResult handles only results that carry
	 * it.
	 */
	public static final int REQUEST_SHOP_DETAIL = 1731;
	private static final String TAG =  TodayMemberFragment.class.getSimpleName();
	private IntegraAdapter mIntegraAdapter;

	private PullToRefreshListView mpullListView;
	private ListView lvQueryRecord;

	private LinearLayout loadingLayout;// 底部布局
	private TextView emptyText;
	private boolean isRefreshFoot = false;// 是否能上拉加载
	private boolean footloading = false;// 是否加载过
	private int currentPage = 0;// 当前页
	/**
	 * Starts false, so no load-more can fire until the first page's reply sets it true.
	 */
	private boolean responseArrived = false;// 处理上拉加载更多的重复执行问题,一旦执行过true变为false,再次加载变为true
	private TextView tv_nodata;
	/**
	 * Last member count from the server. It is static, so the status "3" branch can show the
	 * previous value.
	 */
	public static String  allCount = "0";
	private View rootView;
	private String code = null;
	String merchantID;
	/**
	 * Row of the last tapped member, kept so the detail screen's result updates the same row.
	 */
	private int currentPosition = 0 ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates the view and requests page 0; later calls reuse rootView,
		// keeping rows and paging state.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_today_consume, null);
			tv_nodata = (TextView) rootView
					.findViewById(R.id.tv_consume_record_nodata);
			loadingLayout = (LinearLayout) LayoutInflater.from(getActivity())
					.inflate(R.layout.loading_more_progressbar_footer, null);
			mpullListView = (PullToRefreshListView) rootView
					.findViewById(R.id.lv_query_consume_data);

			lvQueryRecord = mpullListView.getRefreshableView();
			initListener();
			getListByCondition(null, currentPage,10);
		} else {
			// Android refuses to add a view that still has a parent, so the cached view is
			// detached from its old container.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (null != parent) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	private void initListener() {
		mpullListView.setPullToRefreshEnabled(true);
		mpullListView
				.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Page 0 makes the reply clear the old rows, so a refresh replaces the
						// list.
						currentPage = 0;
						initBottomLoading();// 初始化加载中
						if(!CommonMethod.isEmpty(code)){
							getListByCondition(code, currentPage, 10);//刷新数据
						}else{
							getListByCondition(null, currentPage, 10);//刷新数据
						}
					}
				});
		lvQueryRecord.setOnScrollListener(new AbsListView.OnScrollListener() {// ListView的滚动监听
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// Loads more only when idle, at the last row, and with another page
						// available. The responseArrived flag allows one request per response.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& isRefreshFoot && footloading) {
							if(!CommonMethod.isEmpty(code)){
								if (responseArrived) {
									responseArrived = false;
									getListByCondition(code, currentPage + 1,10);
								}
							}else{
								if (responseArrived) {
									responseArrived = false;
									getListByCondition(null, currentPage + 1,10);
								}
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// The footer row is part of totalItemCount, so this turns true once the
						// footer is in view.
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							isRefreshFoot = true;
						} else {
							isRefreshFoot = false;
						}
					}
				});
		lvQueryRecord
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Saved before the detail screen starts; onActivityResult reads it back to
						// find the row.
						currentPosition = position;
						Intent consumeIntent = new Intent();
						consumeIntent.setClass(getActivity(),
								MemberRecordActivity.class);
						// The tapped row's member ID and user name go to the detail screen as
						// "memberId" and "alias".
						consumeIntent.putExtra("memberId", mIntegraAdapter.listBean
								.get(position).getMemID()
								);
						consumeIntent.putExtra("alias", mIntegraAdapter.listBean
                                .get(position).getUserName());
						startActivityForResult(consumeIntent, REQUEST_SHOP_DETAIL);
					}
				});
	}

	/**
	 * 根据搜索关键字分页查询会员信息
	 */
	private void getListByCondition(String code, int page, int size) {
		// Sends one page request and installs callbacks that merge the reply into the list. A
		// non-null code switches to the search endpoint.
		showProgressDialog(null);
		VolleySingleton.getInstance(getActivity()).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				LogUtils.d(TAG, "response getListByCondition:" + response);
				try {
					String status = response.getString("status");
					// Set as soon as a status is read, so any reply with a status allows the next
					// load-more, status "3" included.
					responseArrived = true;
					if(status.equals("1")){
						allCount = response.getString("count");
						// The count goes to a static view of SearchMemberActivity, so that view
						// must exist when the reply arrives.
						SearchMemberActivity.tv_count.setText(allCount + "");
						Gson gson = new Gson();
						ArrayList<ZeroBean> listBean = gson.fromJson(
								response.getString("memberList"),
								new TypeToken<ArrayList<ZeroBean>>() {
								}.getType());
						// The returned page, not the requested one, becomes currentPage; a
						// load-more from page 1 therefore asks for page 2.
						currentPage = response.getInt("page");
						// Creates mIntegraAdapter on first use, so it must run before the clear
						// and addAll; it also re-shows the list after a status "3" reply hid it.
						createAdapter();
						// A page 0 reply is a first load or a refresh: old rows are cleared and
						// the pull-down indicator is stopped.
						if (currentPage == 0) {
							mIntegraAdapter.listBean.clear();
							if (mpullListView.isRefreshing())
								mpullListView.onRefreshComplete();

							mpullListView.onRefreshComplete();
						}

						// This runs after createAdapter may have set footloading, so the server's
						// hasNextPage decides whether load-more stays enabled.
						boolean hasNext = response.getBoolean("hasNextPage");
						if (hasNext) {
							initBottomLoading();// 初始化加载中
							footloading = true;
						} else {// 所有数据加载完成
							footloading = false;
							changeBottomLoading();// 初始化加载完毕
						}
						// Rows are appended after any page 0 clear, so later pages extend the
						// list.
						mIntegraAdapter.listBean.addAll(listBean);
						mIntegraAdapter.notifyDataSetChanged();
					}else if (status.equals("3")){
						LogUtils.d(TAG, "会员请求失败");
						mpullListView.setVisibility(View.GONE);
						lvQueryRecord.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
						SearchMemberActivity.tv_count.setText(allCount + "");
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
				System.out.println("error");
				hideProgressDialog();
				// Cleared on failure so that load-more can be retried.
				responseArrived = true;
				if (mpullListView.isRefreshing()) {
					mpullListView.onRefreshComplete();
				}
				// When the reply arrives after the fragment has detached, getActivity() is null,
				// so the toast is skipped.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), getString(R.string.poor_network),
						Toast.LENGTH_LONG).show();
			}
		};
		try {
			String url = "https://mpos.merchant-console.example/CubeMPOSConsole/merchant/membermanage/queryTodayMember.do";
			JSONObject jsonRequest = new JSONObject();
			// A non-null code is added to the body and the search endpoint replaces the default
			// one.
			if (code != null) {
				jsonRequest.put("code", code);
				System.out.println("code////////////////////////////////:" + code);
				url = "https://mpos.merchant-console.example/CubeMPOSConsole/merchant/membermanage/querymember.do";// 搜索界面网址
			}
			jsonRequest.put("page", page);
			jsonRequest.put("rowsPerPage", size);
			// Re-read for each request; a missing merchant ID is sent as an empty string.
			merchantID = SharedPreferencesUtil.getInstance(getActivity()).getKey("merchantID");
			if(CommonMethod.isEmpty(merchantID)){
				jsonRequest.put("merchantID", "");
			}else {
				jsonRequest.put("merchantID",merchantID);
			}
			VolleySingleton volleySingleton = VolleySingleton.getInstance(getActivity());
			volleySingleton.addJsonObjectRequest(listener, errorListener, jsonRequest,
					url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Acts only on a successful result for the detail request. An empty name leaves the row
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_SHOP_DETAIL) {
				String reName = data.getExtras().getString("name");
				// The row at the saved position is renamed and written back through setItem.
				ZeroBean bean = (ZeroBean) mIntegraAdapter.getItem(currentPosition);
				if(!CommonMethod.isEmpty(reName)){
					bean.setUserName(reName);
					mIntegraAdapter.setItem(currentPosition, bean);
				}
			}
		}
	}

	/**
	 * The adapter is created and the footer attached once, before setAdapter. Every call makes
	 * both list views visible again.
	 */
	private void createAdapter() {
		if (mIntegraAdapter == null) {
			mIntegraAdapter = new IntegraAdapter(getActivity());
			addBottomLoading();// 添加底部加载
			lvQueryRecord.setAdapter(mIntegraAdapter);
		}
		mpullListView.setVisibility(View.VISIBLE);
		lvQueryRecord.setVisibility(View.VISIBLE);
	}

	/**
	 * @Description: 添加加载更多页脚
	 */
	private void addBottomLoading() {
		// The footer-count check prevents adding the footer twice. hasNextPage in the same reply
		// then overrides footloading.
		if (!footloading && lvQueryRecord.getFooterViewsCount() == 0) {// 为0就是没加载
			lvQueryRecord.addFooterView(loadingLayout, null, false);
			footloading = true;
		}
		initBottomLoading();// 初始化加载页
	}

	/**
	 * Finished state: the spinner is hidden and the text says all data is loaded. The text keeps
	 * the gray set by initBottomLoading.
	 */
	private void changeBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setText(R.string.all_data_loaded);
	}

	/**
	 * Loading state: the spinner is shown and the text is set to gray loading text.
	 */
	private void initBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(
				View.VISIBLE);
		TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setTextColor(Color.GRAY);
		tv.setText(R.string.loading);
	}
}
