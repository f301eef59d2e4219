/*
 * Searches a merchant's members by code through paged JSON requests and shows the results in a
 * pull-to-refresh list with a loading footer. onCreate wires the views, turns the "from" extra
 * into flag, and loads page 0 with an empty code. Pulling down reloads page 0, scrolling to the
 * end while idle fetches the next page, and a search reloads page 0 for the typed code. Each reply
 * sets currentPage from the server, clears the list on page 0, appends the items and switches the
 * footer between loading and all-loaded. What a row tap does depends on flag: open member records,
 * open the card list, or return the chosen item to the caller.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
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
import com.braridex.valuecard.activity.VcActiveCardListActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FindActivity extends BaseActivity implements OnClickListener {

	private LinearLayout ib_back; // 返回键
	private PullToRefreshListView mpullListView; // 会员列表，上拉加载
	private ListView lvMember; // 会员列表
	private TextView tv_query_nodata; // 暂无数据
	private EditText et_member_code; // 会员编号输入框
	private ImageView ib_search; // 搜索图标
	private LinearLayout loadingLayout;
	private IntegraAdapter mIntegraAdapter;
	/**
	 * Recomputed on every scroll callback; true while the last row of the list is on screen.
	 */
	private boolean isRefreshFoot = false;// 标识是否刷新尾部
	/**
	 * True while the server reports more pages; addBottomLoading also sets it when it first
	 * attaches the footer.
	 */
	private boolean footloading = false;
	/**
	 * Starts false and turns true when a reply or an error arrives, so scroll paging cannot start
	 * before the first reply.
	 */
	private boolean responseArrived = false;
	/**
	 * Holds the page number returned by the server, not the one requested; scroll paging asks for
	 * currentPage + 1.
	 */
	private int currentPage = 0;
	/**
	 * Last code taken from the input box; refresh and paging reuse it. Only getMemberList sets it.
	 */
	private String code = ""; // 编号
	private String merchantID;
	private static final String TAG = FindActivity.class.getSimpleName();
	/**
	 * Empty for a plain lookup, or "valuecard" / "vcactive" from the "from" extra; it decides what
	 * a row tap does.
	 */
	private String flag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);

		ib_back = (LinearLayout) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);

		et_member_code = (EditText) findViewById(R.id.et_member_code);
		ib_search = (ImageView) findViewById(R.id.ib_search);
		ib_search.setOnClickListener(this);
		mpullListView = (PullToRefreshListView) findViewById(R.id.lv_data);
		tv_query_nodata = (TextView) findViewById(R.id.tv_query_nodata);
		// Inflated without a parent; addBottomLoading attaches it once the adapter exists.
		loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.loading_more_progressbar_footer, null);
		mpullListView = (PullToRefreshListView) findViewById(R.id.lv_data);
		lvMember = mpullListView.getRefreshableView();

		Intent intent = getIntent();
		if (null != intent) {
			if (null != intent.getStringExtra("from")) {
				// Any other "from" value, or none, leaves flag empty.
				if (intent.getStringExtra("from").equals("valuecard")) {
					flag = "valuecard";
				}else if(intent.getStringExtra("from").equals("vcactive")){
					//储值卡列表跳过来
					flag = "vcactive";
				}
			}
		}

		initListener();
		// First load: empty code, page 0, 10 rows per page.
		getListByCondition("", currentPage, 10);

	}

	private void initListener() {
		mpullListView.setPullToRefreshEnabled(true);
		mpullListView
				.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Restarts from page 0 with the current code; the page-0 reply clears the
						// old rows before appending.
						currentPage = 0;
						initBottomLoading();
						getListByCondition(code, currentPage, 10);
					}
				});
		lvMember.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// The next page loads only when scrolling stops with the last row visible, more
				// pages remain, and the previous reply has arrived. For example, after page 0 with
				// hasNextPage true, stopping at the bottom requests page 1, and clearing
				// responseArrived first stops a second idle stop from repeating the request.
				if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE)
						&& isRefreshFoot && footloading && responseArrived) {
					responseArrived = false;
					getListByCondition(code, currentPage + 1, 10);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// The count includes any header or footer rows the list holds. For example, 0 + 11
				// == 11 counts as the end.
				isRefreshFoot = ((firstVisibleItem + visibleItemCount) == totalItemCount);
			}
		});
		lvMember.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent memberIntent = new Intent();
				// position indexes listBean directly.
				if("".equals(flag)){
					memberIntent.setClass(FindActivity.this,
							MemberRecordActivity.class);
					memberIntent.putExtra("memberId",
							mIntegraAdapter.listBean.get(position).getMemID());
					memberIntent.putExtra("alias",
							mIntegraAdapter.listBean.get(position).getUserName());
					startActivity(memberIntent);
				}else if("valuecard".equals(flag)){
					memberIntent.setClass(FindActivity.this,
							VcActiveCardListActivity.class);
					memberIntent.putExtra("object",
							mIntegraAdapter.listBean.get(position));
					startActivity(memberIntent);
				}else if("vcactive".equals(flag)){
					//储值卡列表跳过来
					Intent intent = new Intent();
					// In the vcactive case no new screen opens: the item goes back to the caller
					// as the result and this screen closes.
					ZeroBean bean = mIntegraAdapter.listBean.get(position);
					intent.putExtra("object", bean);
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});
		et_member_code.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, including Enter, runs search; returning false keeps the
				// default handling.
				search();
				return false;
			}
		});
	}


	
	private void getMemberList(){
		// Stores the raw text so later refresh and paging requests use the same code.
		code = et_member_code.getText().toString();
		if (CommonMethod.isEmpty(code)) {
			Toast.makeText(this, getResources().getString(R.string.null_search_box), Toast.LENGTH_SHORT).show();
		} else {
			currentPage = 0;
			getListByCondition(code, currentPage, 10);
		}
	}
	
	/**
	 * 通过网络请求得到商家会员的列表
	 */
	private void getListByCondition(final String code, final int page,
			int rowsPerPage) {
		VolleySingleton.getInstance(FindActivity.this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				LogUtils.d(TAG, "response getListByCondition:" + response);
				try {
					// If "status" is missing, getString throws here before responseArrived is set.
					// Status "1" carries data, "3" shows the no-data state, and any other value
					// changes nothing else.
					String status = response.getString("status");
					responseArrived = true;
					if (status.equals("1")) {
						LogUtils.d(TAG, "会员请求成功");
						Gson mGson = new Gson();
						ArrayList<ZeroBean> listMember = mGson.fromJson(
								response.getString("memberList"),
								new TypeToken<ArrayList<ZeroBean>>() {
								}.getType());
						// A value of 0 marks a fresh list, which is cleared below.
						currentPage = response.getInt("page");
						// Must run before listBean is touched, because the adapter is created
						// lazily on the first successful reply.
						createAdapter();
						if (currentPage == 0) {
							mIntegraAdapter.listBean.clear();
							if (mpullListView.isRefreshing()) {
								mpullListView.onRefreshComplete();
							}
							mpullListView.onRefreshComplete();
						}
						// hasNextPage sets footloading, which scroll paging needs, and chooses the
						// footer text.
						boolean hasNext = response.getBoolean("hasNextPage");
						if (hasNext) {// 如果有下一页
							footloading = true;
							initBottomLoading();
							LogUtils.d(TAG, "hasNext:true");
						} else {
							footloading = false;
							changeBottomLoading();
						}
						// Appended after any page-0 clear, so a refresh replaces the rows and
						// later pages extend them.
						mIntegraAdapter.listBean.addAll(listMember);
						mIntegraAdapter.notifyDataSetChanged();

					} else if (status.equals("3")) {
						Toast mToast = Toast.makeText(FindActivity.this,
								R.string.not_data_search, Toast.LENGTH_SHORT);
						mToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
						mToast.show();
						// Hides the list and shows the empty text; createAdapter reverses this on
						// the next successful reply.
						mpullListView.setVisibility(View.GONE);
						lvMember.setVisibility(View.GONE);
						tv_query_nodata.setVisibility(View.VISIBLE);

					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("error");
				// Errors also set responseArrived, so an idle stop at the bottom can try the page
				// again.
				responseArrived = true;
				if (mpullListView.isRefreshing()) {
					mpullListView.onRefreshComplete();
				}
				Toast.makeText(FindActivity.this,
						getResources().getString(R.string.poor_network), Toast.LENGTH_LONG).show();

			}
		};

		try {
			JSONObject jsonRequest = new JSONObject();
			
			// The request body carries code, page, rowsPerPage and merchantID.
			jsonRequest.put("code", code);
			jsonRequest.put("page", page);
			jsonRequest.put("rowsPerPage", rowsPerPage);
			
			merchantID = SharedPreferencesUtil.getInstance(FindActivity.this).getKey("merchantID");
			// A missing merchant ID is sent as an empty string instead of being left out.
			if (CommonMethod.isEmpty(merchantID)) {
				jsonRequest.put("merchantID", "");
			} else {
				jsonRequest.put("merchantID", merchantID);
			}
			
			VolleySingleton.getInstance(FindActivity.this).addJsonObjectRequest(listener, errorListener, jsonRequest, "https://mpos.example/CubeMPOSConsole/merchant/membermanage/querymember.do");


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建适配器
	 */
	private void createAdapter() {
		// The adapter and footer are created once, and the footer is added before setAdapter, as
		// older ListView versions require.
		if (mIntegraAdapter == null) {
			mIntegraAdapter = new IntegraAdapter(this);
			addBottomLoading();
			lvMember.setAdapter(mIntegraAdapter);
		}
		mpullListView.setVisibility(View.VISIBLE);
		lvMember.setVisibility(View.VISIBLE);
		tv_query_nodata.setVisibility(View.GONE);
	}
	/**
	 * 添加底部正在加载
	 */
	private void addBottomLoading() {
		// The footer is attached only if the list has none, so repeated calls never add it twice.
		if (!footloading) {
			if (lvMember.getFooterViewsCount() == 0) {
				lvMember.addFooterView(loadingLayout, null, false);
				footloading = true;
			}
		}
		initBottomLoading();
	}


	/**
	 * 初始化底部正在加载
	 */
	private void initBottomLoading() {
		// 显示进度条，显示正在加载...
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(
				View.VISIBLE);
		// Switches the footer back to its loading text with the progress bar showing.
		TextView tv = ((TextView) (loadingLayout.findViewById(R.id.emptyText)));
		tv.setText(getResources().getString(R.string.loading));
	}

	/**
	 * 数据加载完全
	 */
	private void changeBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress)
				.setVisibility(View.GONE);
		TextView tv = ((TextView) (loadingLayout.findViewById(R.id.emptyText)));
		// Shown once the server reports no next page.
		tv.setText(getResources().getString(R.string.all_data_loaded));
		tv.setTextColor(Color.GRAY);
	}

	@Override
	public void onClick(View v) {

		// Back closes the screen; the search icon runs the same check as the keyboard action.
		switch (v.getId()) {

		case R.id.ib_back:
			this.finish();
			break;
		case R.id.ib_search:
			search();
			break;
		default:
			break;
		}
	}
	
	private void search(){
		// The trimmed text is used only for the empty check, so input of only spaces is rejected
		// before any request.
		String code = et_member_code.getText().toString().trim();
		if (CommonMethod.isEmpty(code)) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.null_search_box), Toast.LENGTH_LONG).show();

		} else {
			getMemberList();
		}
	}
}
