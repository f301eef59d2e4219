/*
 * Shows a paged, pull-to-refresh list of member card balances for the stored merchant, optionally
 * filtered by a card code typed in the search box. Every load goes through getListByCondition,
 * which posts code, page, rowsPerPage and merId as JSON through the Volley singleton and merges
 * the returned page into the adapter's memberBean list at offset page*size. The fields
 * currentPage, code, isLoading, footloading and isRefreshFoot are shared between the response
 * handler and the scroll, refresh and search listeners. A new page is fetched only when the list
 * sits idle at its last row, more pages exist and no request is in flight. Tapping a row opens
 * BalanceDetailsActivity with that row's card number.
 */
package com.braridex.valuecard.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.adapter.MemberBalanceAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.MemberBalanceBean;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberBalanceReport extends BaseActivity implements View.OnClickListener{

	
	private static final String TAG = MemberBalanceReport.class.getSimpleName();
	
	private ListView memberBalancelist; // 余额信息列表
	private LinearLayout ibBack; // 返回
	private ImageView ib_search; // 搜索
	private TextView tv_query_nodata; // 没有查询出数据
	private PullToRefreshListView mpullListView; // 下拉刷新
	private LinearLayout loadingLayout;  // 列表最后一行显示加载中

	/**
	 * True only while the last row is on screen; set by onScroll and read when scrolling stops.
	 */
	private boolean isRefreshFoot = false;
	/**
	 * True while the server reports more pages, or right after the footer is first attached; gates
	 * scroll-triggered loading and matches the footer's loading state.
	 */
	private boolean footloading = false;
	private boolean responseArrived = false;
	/**
	 * Set for the lifetime of one request and cleared on both the response and the error path, so
	 * a scroll that stops mid-request does not send a second one.
	 */
	private boolean isLoading = false;

	private MemberBalanceAdapter memberBalanceAdapter;
	private EditText et_member_code;  // 插卡卡号
	/**
	 * Last searched code; pull-down refresh and paging reuse it, so they stay on the same filter
	 * until another search.
	 */
	private String code = "";  // 会员条件卡号
	/**
	 * Index of the next page to request; starts at 0 and grows by one for each accepted page.
	 */
	private int currentPage = 0;  // 会员余额列表，起始页数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_balance_report);
		
		ibBack = (LinearLayout) this.findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		ib_search = (ImageView) this.findViewById(R.id.ib_search);
		ib_search.setOnClickListener(this);
		et_member_code = (EditText) findViewById(R.id.et_member_code);
		
		mpullListView = (PullToRefreshListView) this.findViewById(R.id.lv_member_balance_data);
		memberBalancelist = mpullListView.getRefreshableView();
		
		tv_query_nodata = (TextView) this.findViewById(R.id.tv_query_nodata);
		
		// Inflated once here and attached to the list later by addBottomLoading, when the adapter
		// is first created.
		loadingLayout = (LinearLayout) LayoutInflater.from(MemberBalanceReport.this).inflate(R.layout.loading_more_progressbar_footer, null);
		
		// Listeners are wired before the first request, which then asks for page 0 of ten rows
		// with the still-empty code.
		initListener();
		
		// 初始化数据
		getListByCondition(code, currentPage, 10);
	}
	
	/**
	 * 刷新列表,通过卡号搜索会员的余额信息
	 */
	private void getMemberList(){
		// Takes the raw text, unlike onClick which trims it; a non-empty code replaces the shared
		// code used by refresh and paging.
		code = et_member_code.getText().toString();
		if(CommonMethod.isEmpty(code)){
			Toast.makeText(MemberBalanceReport.this,getResources().getString(R.string.null_search_box), Toast.LENGTH_SHORT).show();
		}else{
			// Restarting at page 0 makes the response clear the old rows before the new results
			// are shown.
			currentPage = 0;
			getListByCondition(code, currentPage, 10);
		}
	}
	
	/**
	 * 实例化监听
	 */
	private void initListener(){
		mpullListView.setPullToRefreshEnabled(true);
		
		// 下拉刷新
		mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-down restarts at page 0 with the current code and puts the footer back into
				// its loading look before the new first page arrives.
				currentPage = 0;
				initBottomLoading();
				getListByCondition(code, currentPage, 10);
			}
		});
		
		memberBalancelist.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A scrollState of 0 is the idle state, so loading starts once scrolling stops at
				// the bottom, only when more pages exist and nothing is in flight; currentPage
				// already names the next page.
				if (scrollState == 0 && isRefreshFoot && footloading && !isLoading) {
					getListByCondition(code, currentPage, 10);
		        }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				isRefreshFoot = false;
				// E.g. rows 15 to 24 visible out of 25: 15 + 10 == 25, so the list counts as
				// scrolled to the bottom.
				if( (firstVisibleItem+visibleItemCount) == totalItemCount ){
					isRefreshFoot = true;
				}
			}
		});
		
		// 列表点击事件
		memberBalancelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Intent intent = new Intent(MemberBalanceReport.this, BalanceDetailsActivity.class);
				// The clicked position is used directly as an index into the adapter's memberBean
				// list.
				intent.putExtra("cardNo", memberBalanceAdapter.memberBean.get(index).getCardNo());
				startActivity(intent);
			}
		});
	}
	
	
	/**
	 * 初始化列表底部的加载显示
	 */
	private void initBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
		TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setText(getResources().getString(R.string.loading));
	}

	/**
	 * 列表底部加载完毕显示
	 */
	private void changeBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setText(R.string.all_data_loaded);
		tv.setTextColor(Color.GRAY);
	}
	
	
	/**
	 * 通过会员条件卡号搜索会员的余额信息
	 * @param code
	 * @param page
	 * @param size
	 */
	private void getListByCondition(String code, final int page, final int size) {
		isLoading = true;
		showProgressDialog("");
		VolleySingleton.getInstance(this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				CommonMethod.log("lyj",response.toString());
				try {
					String status = response.getString("status");
					responseArrived = true;
					// Any status other than "1" ends handling here; the finally block still hides
					// the dialog and clears isLoading.
					if(!status.equals("1")){
						return;
					}
					Gson listGson = new Gson();
					ArrayList<MemberBalanceBean> listMember = listGson.fromJson(response.getString("data"), 
							new TypeToken<ArrayList<MemberBalanceBean>>(){}.getType());
					// Drops a reply for a page older than the one expected next, e.g. a page-0
					// reply arriving after page 0 was already taken and currentPage became 1.
					if(page < currentPage){
						return;
					}
					
					// 判断是否为空，或者没有数据
					if(listMember == null || listMember.size() == 0){
						// With no rows held at all, the list is hidden, the no-data text shown and
						// currentPage left unchanged; an empty page when rows already exist
						// carries on as normal.
						if(memberBalanceAdapter == null || memberBalanceAdapter.memberBean.size()==0){
							mpullListView.setVisibility(View.GONE);
							tv_query_nodata.setVisibility(View.VISIBLE);
							return;
						}
					}
					// Counted before the rows are merged, so the next scroll load asks for page +
					// 1.
					currentPage++;
					mpullListView.setVisibility(View.VISIBLE);
					tv_query_nodata.setVisibility(View.GONE);

					createAdapter();
		
					
					// Page 0 (first load, search or refresh) wipes the old rows before the new
					// ones go in and ends any running refresh animation.
					if(page == 0){
						memberBalanceAdapter.memberBean.clear();
						if(mpullListView.isRefreshing()){
							mpullListView.onRefreshComplete();
						}
						mpullListView.onRefreshComplete();
					}
					
					// 设置列表的底部显示的文字
					boolean hasNextPage = response.getBoolean("hasNextPage");
					if(hasNextPage){
						footloading = true;
						initBottomLoading();
					}else{
						footloading = false;
						changeBottomLoading();
					}
					// Splices the page in at page*size: page 2 of size 10 with 25 rows held
					// removes rows 20 to 24 and inserts the new rows from index 20, so reloading a
					// page replaces it and everything after it.
					int position = page * size;
					int length = listMember.size();
					while(memberBalanceAdapter.memberBean.size() > position){
						memberBalanceAdapter.memberBean.remove(position);
					}
					for(int i = 0;i < length;i++){
						memberBalanceAdapter.memberBean.add(position+i, listMember.get(i));
					}
					memberBalanceAdapter.notifyDataSetChanged();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					hideProgressDialog();
					isLoading = false;
					if(mpullListView.isRefreshing()){
						mpullListView.onRefreshComplete();
					}
				}
			}

		};

		// On a network failure, toasts and does the same cleanup as the finally block; paging
		// state is left as it was, so the same page is asked for on the next attempt.
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(MemberBalanceReport.this,
						getResources().getString(R.string.poor_network),
						Toast.LENGTH_LONG).show();
				hideProgressDialog();
				isLoading = false;
				if(mpullListView.isRefreshing()){
					mpullListView.onRefreshComplete();
				}
			}

		};

		try {
			
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("code", code);
			jsonRequest.put("page", page);
			jsonRequest.put("rowsPerPage", size);
			// merId is the merchantID value kept in shared preferences.
			jsonRequest.put("merId", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
			VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, jsonRequest, Constant.MEMBER_BALANCE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 实例化列表适配器
	 */
	private void createAdapter() {
		// Built only once; the footer is attached before setAdapter, because older Android
		// ListView versions accept footers only before an adapter is set.
		if (memberBalanceAdapter == null) {
			memberBalanceAdapter = new MemberBalanceAdapter(this);
			addBottomLoading();
			memberBalancelist.setAdapter(memberBalanceAdapter);
		}
		mpullListView.setVisibility(View.VISIBLE);
		memberBalancelist.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 添加列表底部的加载显示
	 */
	private void addBottomLoading() {
		// Attaches the footer at most once, as a non-selectable view, and marks more pages as
		// pending; the loading text is reset either way.
		if (!footloading && memberBalancelist.getFooterViewsCount() == 0) {
			memberBalancelist.addFooterView(loadingLayout, null, false);
			footloading = true;
		}
		initBottomLoading();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ib_back:
				finish();
				break;
				
			case R.id.ib_search:
				// Trims before checking, so whitespace-only input shows the empty-search toast
				// instead of starting a search.
				if (CommonMethod.isEmpty(et_member_code.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.null_search_box), Toast.LENGTH_LONG).show();
				} else {
					getMemberList();
				}
				break;
		}
	}

}
