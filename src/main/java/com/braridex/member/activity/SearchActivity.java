/*
 * Searches members by code against a remote query endpoint and shows the results a page at a time
 * in a pull-to-refresh list whose footer loads the next page. A new search can start from the
 * search button, the keyboard's search or Enter action, a pull-down, or onRestart when a sale flag
 * is set. Each of these resets to page 0 and calls getListByCondition. Its reply listener either
 * replaces the rows (page 0) or appends them. It also updates the shared paging fields
 * currentPage, footloading and responseArrived, which the scroll listener reads to decide when to
 * load more. Tapping a row opens ConsumeActivity with that member's id.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.braridex.hrtpayment.activity.ProxySignInActivity;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.adapter.MembersAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.Members;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = SearchActivity.class.getSimpleName();
	ArrayList<Members> listMember;
	private LinearLayout ib_back;
	private ImageView ib_search;
	private EditText et_member_code;
	private TextView allconsume;
	private PullToRefreshListView mpullListView;
	private ListView lvMember;
	private TextView tv_query_nodata;
	private MembersAdapter membersAdapter;
	private LinearLayout loadingLayout;
	/**
	 * Set by onScroll whenever the last adapter row is visible; the footer view counts as a row,
	 * so this becomes true once the footer scrolls into view.
	 */
	private boolean isRefreshFoot = false;
	/**
	 * True while the server reports more pages; it is also set when the footer is first added. The
	 * scroll listener loads the next page only while this is true.
	 */
	private boolean footloading = false;
	/**
	 * Set true by each reply with a status field and by each failed request, and cleared when a
	 * next-page request is sent, so one scroll can start at most one request until a reply comes
	 * back.
	 */
	private boolean responseArrived = false;
	/**
	 * Page number of the last successful reply. A new search resets it to 0 and a failed request
	 * leaves it unchanged.
	 */
	private int currentPage = 0;
	private String allCount;
	private InputMethodManager manager;
	private String merchantID;
	/**
	 * Search text sent with every request, including load-more pages, so later pages match the
	 * search that started them; it starts empty, so the first load in onCreate queries with an
	 * empty code.
	 */
	private String code="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		String saleType=getIntent().getStringExtra("sale_type");
		// When sale_type is "1" and the connection check fails, a sign-in screen is opened; if
		// PubString.downloadParamSuccess is also false, the activity finishes and returns before
		// any view is bound or request sent.
		if(saleType!=null){
			if(saleType.equals("1")){
				if(!HYBConnectMethod.getInstance(this).connect()){
					Intent intent=new Intent(this, ProxySignInActivity.class);
					startActivity(intent);
					if(!PubString.downloadParamSuccess){
						finish();
						return;
					}
				}
			}
		}

		ib_back = (LinearLayout) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		et_member_code = (EditText) findViewById(R.id.et_member_code);
		ib_search = (ImageView) findViewById(R.id.ib_search);
		ib_search.setOnClickListener(this);
		mpullListView = (PullToRefreshListView) findViewById(R.id.lv_data);
		tv_query_nodata = (TextView) findViewById(R.id.tv_query_nodata);
		allconsume= (TextView) findViewById(R.id.allconsume);
		// Inflated without a parent; it is attached to the list only once, by addBottomLoading
		// when the first adapter is made.
		loadingLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.loading_more_progressbar_footer, null);
		mpullListView = (PullToRefreshListView) findViewById(R.id.lv_data);
		lvMember = mpullListView.getRefreshableView();
		initListener();
		getListByCondition(code, currentPage, 10);
	}

	private void initListener() {
		mpullListView.setPullToRefreshEnabled(true);
		mpullListView
				.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Unlike getMemberList, a pull-down does not check for empty text, so it
						// can query with an empty code.
						currentPage = 0;
						initBottomLoading();
						code = et_member_code.getText().toString();
						getListByCondition(code, currentPage, 10);
					}
				});
		et_member_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search or done action, or a hardware Enter key on key-down only,
                // so one Enter press does not search twice; returning true consumes the event.
                if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId==EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN))
                {
                    getMemberList();
                    return true;
                }
                return false;
            }
        });

		lvMember.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling has stopped, the last row is visible, the server
				// said more pages exist, and no earlier request is still waiting.
				if (scrollState == SCROLL_STATE_IDLE && isRefreshFoot && footloading
						&& responseArrived) {
					responseArrived = false;
					// currentPage is raised after each successful reply, so every load-more asks
					// for the page after the last one shown.
					getListByCondition(code, currentPage + 1, 10);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, first 5 + visible 6 = total 11 marks the bottom as reached.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
		lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// sale_type is re-read from the launching intent; only the value "1" is forwarded
				// to ConsumeActivity.
				String saleType=getIntent().getStringExtra("sale_type");
				if(saleType!=null && saleType.equals("1")){
					LogUtils.d("king", "saletype = " + saleType);
					Intent vipConsumeIntent = new Intent(SearchActivity.this, ConsumeActivity.class);
					String memId = membersAdapter.listData.get(position)
							.getMemberID();
					vipConsumeIntent.putExtra("memId", memId);
					vipConsumeIntent.putExtra("sale_type",saleType);
					startActivity(vipConsumeIntent);
				}else {
					Intent consumeIntent = new Intent(SearchActivity.this, ConsumeActivity.class);
					String memId = membersAdapter.listData.get(position)
							.getMemberID();
					consumeIntent.putExtra("memId", memId);
					startActivity(consumeIntent);
				}

			}
		});
	}

	private void getMemberList() {
		code = et_member_code.getText().toString();
		// An empty box shows a toast and sends nothing, leaving the current list and page as they
		// are.
		if (CommonMethod.isEmpty(code)) {
			Toast.makeText(this, getResources().getString(R.string.null_search_box),
					Toast.LENGTH_SHORT).show();
		} else {
			currentPage = 0;
			getListByCondition(code, currentPage, 10);
		}
	}

	/**
	 * Builds the request body from code, page, rowsPerPage and the stored merchant id and queues
	 * it through VolleySingleton; the listeners run later on reply. The page is final so the reply
	 * listener can tell a first-page reply from a load-more reply.
	 */
	private void getListByCondition(String code, final int page, int rowsPerPage) {
		VolleySingleton.getInstance(SearchActivity.this)
				.getRequestQueue();
		Response.Listener<JSONObject> mResponseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(TAG, "response getListByCondition:" + response);
				try {
					String status = response.getString("status");
					responseArrived = true;
					if (status.equals("1")) {
						LogUtils.d(TAG, "。。。请求成功。。。");
						Gson gson = new Gson();
						// memberList arrives as a JSON string and is parsed by Gson; the TypeToken
						// keeps the element type Members.
						listMember = gson.fromJson(response.getString("memberList"), new TypeToken<ArrayList<Members>>() {
						}.getType());

						// Must run before listData is touched, since the adapter is created on the
						// first successful reply; it also makes the list visible again.
						createAdapter();
						// This tests the page that was sent, so only a first-page reply clears the
						// list before adding its rows.
						if (page == 0) {
							membersAdapter.listData.clear();
							if (mpullListView.isRefreshing()) {
								mpullListView.onRefreshComplete();
							}
							mpullListView.onRefreshComplete();
						}
						// A missing hasNextPage throws JSONException here, after the rows were
						// already cleared for page 0, and the new rows are then not added.
						boolean hasNext = response.getBoolean("hasNextPage");
						if (hasNext) {
							footloading = true;
							initBottomLoading();
						} else {
							footloading = false;
							changeBottomLoading();
						}
						membersAdapter.listData.addAll(listMember);
						// currentPage advances only here, so after a failed load-more the next
						// scroll asks for the same page again.
						currentPage = page;
						membersAdapter.notifyDataSetChanged();
					} else if (status.equals("3")) {
						mpullListView.setVisibility(View.GONE);
						lvMember.setVisibility(View.GONE);
						tv_query_nodata.setVisibility(View.VISIBLE);
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener mErrorListener = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				System.out.println("error");
				// Marking the reply as arrived lets a later scroll retry; the pull-down spinner is
				// stopped so the list is usable again.
				responseArrived = true;
				if (mpullListView.isRefreshing()) {
					mpullListView.onRefreshComplete();
				}
				Toast.makeText(SearchActivity.this,
                        getResources().getString(R.string.poor_network), Toast.LENGTH_LONG).show();
			}
		};
		JSONObject jsonRequest;
		try {
			jsonRequest = new JSONObject();
			jsonRequest.put("code", code);
			jsonRequest.put("page", page);
			jsonRequest.put("rowsPerPage", rowsPerPage);
			merchantID = SharedPreferencesUtil.getInstance(SearchActivity.this).getKey("merchantID");
			// An absent merchant id is sent as an empty string rather than omitted.
			if (CommonMethod.isEmpty(merchantID)) {
				jsonRequest.put("merchantID", "");
			} else {
				jsonRequest.put("merchantID", merchantID);
			}
			VolleySingleton.getInstance(SearchActivity.this).addJsonObjectRequest(
					mResponseListener, mErrorListener, jsonRequest,
					"https://api.example/CubeMPOSConsole/MemberConsume/querymember.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the adapter and footer only on the first call; every call shows both list views.
	 */
	private void createAdapter() {
		if (membersAdapter == null) {
			membersAdapter = new MembersAdapter(SearchActivity.this);
			addBottomLoading();
			lvMember.setAdapter(membersAdapter);
		}
		mpullListView.setVisibility(View.VISIBLE);
		lvMember.setVisibility(View.VISIBLE);
	}

	private void addBottomLoading() {
		// The footer-count check keeps the footer from being added twice.
		if (!footloading && lvMember.getFooterViewsCount() == 0) {
			lvMember.addFooterView(loadingLayout, null, false);
			footloading = true;
		}
		initBottomLoading();
	}

	/**
	 * Footer state while more pages may follow: spinner shown with the loading text.
	 */
	private void initBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(
				View.VISIBLE);
		TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setText(getResources().getString(R.string.loading));
	}

	/**
	 * Footer state after the last page: spinner hidden, gray all-loaded text.
	 */
	private void changeBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setText(getResources().getString(R.string.all_data_loaded));
		tv.setTextColor(Color.GRAY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_search:
			getMemberList();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is cleared before searching, so each set of the flag causes one refresh with
		// the text still in the box; an empty box just shows the toast.
		if (PubString.VIP_SALE) {
			PubString.VIP_SALE = false;
			getMemberList();
		}

	}
}
