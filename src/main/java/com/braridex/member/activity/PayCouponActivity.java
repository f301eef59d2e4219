/*
 * Lists the merchant's coupons from a server query, page by page, filtered by the optional coupon
 * code in the search field. onCreate loads page 0 once. Search and pull-down refresh reload from
 * page 0, and a scroll that stops at the list's end loads the next page. Each response clears the
 * rows on page 0 and then appends. A Handler refreshes the adapter, which also receives the
 * handler. onRestart and payCoupon both remove the row given by the shared
 * PubString.CONPONPOSITION and then post to that handler.
 */
package com.braridex.member.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.adapter.PayCouponAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.CouponTemplate;
import com.braridex.member.model.PayCoupon;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCouponActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout ib_back;
	private ImageButton ib_search;
	private EditText et_coupon_code;
	private ListView lvMember;
	private PullToRefreshListView pullRefreshListView;
	private TextView emptyText, tv_nodata;
	private PayCouponAdapter couponAdapter;
	private boolean isRefreshFoot = false;
	/**
	 * True while the server reports another page; it gates scroll loading together with
	 * isfinishloading.
	 */
	private boolean footloading = false;
	private LinearLayout loadingLayout;
	private int currentPage = 0;
	private boolean hasNextPage = false;
	/**
	 * Cleared before a scroll-triggered request and set when it answers or fails. It starts false,
	 * so scroll loading waits for the first response.
	 */
	protected boolean isfinishloading = false;
	private String merchantID;
	private CouponTemplate couponTemplate;
	private ArrayList<PayCoupon> couponList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_pay_coupon);
		ib_back = (LinearLayout) findViewById(R.id.ib_back);
		// Bound to the view with id et_coupon_name; its text is sent as couponCode.
		et_coupon_code=(EditText) findViewById(R.id.et_coupon_name);
		ib_search = (ImageButton) findViewById(R.id.ib_search);
		ib_back.setOnClickListener(this);
		ib_search.setOnClickListener(this);
		merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_data);
		tv_nodata = (TextView) findViewById(R.id.tv_coupon_nodata);
		lvMember = pullRefreshListView.getRefreshableView();
		loadingLayout = (LinearLayout) LayoutInflater.from(PayCouponActivity.this).inflate(
				R.layout.loading_more_progressbar_footer, null);
		initListener();
		// The first page is loaded only here; returning to the screen does not reload it.
		getMemNoPayCoupon();
	}

	private void initListener() {
		pullRefreshListView.setPullToRefreshEnabled(true);
		pullRefreshListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				currentPage = 0;
				initBottomLoading();
				getMemNoPayCoupon();
			}
		});
		lvMember.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (isRefreshFoot) {
						// Loads the next page only when scrolling stops at the end, more pages
						// exist and the previous request has finished.
						if (footloading && isfinishloading) {
							isfinishloading = false;
							currentPage++;
							getMemNoPayCoupon();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount counts the footer as well, so the end is reached when the footer
				// is visible.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
		lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
			}
		});
	}

	protected void getMemNoPayCoupon() {
		VolleySingleton mVolleySingleton = VolleySingleton
				.getInstance(PayCouponActivity.this);
		mVolleySingleton.getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					String status = response.getString("status");
					if (status.equals("1")) {
						Gson gson=new Gson();
						// Rows arrive as a JSON string under data and are parsed by Gson into
						// PayCoupon objects.
						couponList = gson.fromJson(response.getString("data"), new TypeToken<ArrayList<PayCoupon>>(){}.getType());
						// Later scroll loads increment from the page the server actually returned.
						currentPage = response.getInt("page");
						// Runs before the clear, because the adapter does not exist until the
						// first successful response.
						createAdapter();
						
						// Page 0 means replacement: old rows are dropped here and the new page is
						// appended below.
						if (currentPage == 0) {
							couponAdapter.list.clear();
							if (pullRefreshListView.isRefreshing()) {
								pullRefreshListView.onRefreshComplete();
							}
							pullRefreshListView.onRefreshComplete();
						}
						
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

					}else if(status.equals("2")){
						// Only the views switch to the no-data text; the adapter's rows stay as
						// they were.
						tv_nodata.setVisibility(View.VISIBLE);
						pullRefreshListView.setVisibility(View.GONE);
						lvMember.setVisibility(View.GONE);
					}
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
			public void onErrorResponse(VolleyError arg0) {
				if (pullRefreshListView.isRefreshing()) {
					pullRefreshListView.onRefreshComplete();
				}
				// Any failed load past page 0 rolls the page back, for example from 3 to 2,
				// whatever started it.
				if (currentPage > 0) {
					currentPage--;
				}
				isfinishloading = true;
			}
		};
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("page", currentPage);
			jsonRequest.put("rowsPerPage", 10);
			jsonRequest.put("merchantID", merchantID);
			// A blank field sends an empty couponCode; otherwise the trimmed text is sent.
			if(et_coupon_code.getText().toString().trim()!=null && !"".equals(et_coupon_code.getText().toString().trim())){
				jsonRequest.put("couponCode", et_coupon_code.getText().toString().trim());
			}else{
				jsonRequest.put("couponCode", "");
			}
			mVolleySingleton.addJsonObjectRequest(
					listener,
					errorlistener,
					jsonRequest,
					"https://console.merchant.example/CubeMPOSConsole/merchant/merMemConsumer/queryWaitConsCoupon.do");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: createAdapter
	 * @Description: TODO(创建优惠券adapter)
	 */
	private void createAdapter() {
		if (this.couponAdapter == null) {
			// The adapter gets the handler, whose messages lead to notifyDataSetChanged.
			this.couponAdapter = new PayCouponAdapter(PayCouponActivity.this,handler);
			addBottomLoading();
			lvMember.setAdapter(this.couponAdapter);
		} 
		// Shows the list again after an earlier no-data status hid it.
		pullRefreshListView.setVisibility(View.VISIBLE);
		lvMember.setVisibility(View.VISIBLE);
		tv_nodata.setVisibility(View.GONE);
		
		
	}

	/**
	 * @Title: addBottomLoading
	 * @Description: TODO(增加底部加载更多)
	 */
	private void addBottomLoading() {
		isRefreshFoot = false;
		// The footer is added only once, and before setAdapter.
		if ( lvMember.getFooterViewsCount() == 0) {
			lvMember.addFooterView(loadingLayout);
			footloading = true;
		}
		initBottomLoading();
	}

	protected void initBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(
				View.VISIBLE);
		((TextView) loadingLayout.findViewById(R.id.emptyText))
				.setText(R.string.loading);
	}

	private void changeBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		((TextView) loadingLayout.findViewById(R.id.emptyText))
				.setText(R.string.all_data_loaded);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_search:
			currentPage = 0;
			getMemNoPayCoupon();
			break;
		}
	}
	
	/**
	 * Each message, whatever its content, refreshes the list. The handler is created with the
	 * activity, so it runs on the main thread.
	 */
	private Handler handler=new Handler(){
		

		public void handleMessage(Message msg) {
			couponAdapter.notifyDataSetChanged();
		};
	};
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The shared flag is cleared before removal, so one setting removes one row. The entry
		// named by PubString.CONPONPOSITION is then removed and the list is refreshed.
		if(PubString.COUPONPAY){
			PubString.COUPONPAY=false;
			couponAdapter.list.remove(PubString.CONPONPOSITION);
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Posts the couponID of the row given by PubString.CONPONPOSITION. On status "1" it shows a
	 * long toast, removes that row and refreshes the list; any other status shows a different
	 * toast. The dialog is dismissed on both answers and errors.
	 */
	private void payCoupon() {
		final ProgressDialog progressDialog= new ProgressDialog(PayCouponActivity.this);
		progressDialog.show();
		VolleySingleton mVolleySingleton = VolleySingleton
				.getInstance(PayCouponActivity.this);
		mVolleySingleton.getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					progressDialog.dismiss();
					LogUtils.d("dbg", response.toString());
					if (response.getString("status").equals("1")) {
						// A duration of 1 equals Toast.LENGTH_LONG.
						Toast.makeText(PayCouponActivity.this, "支付成功,可进行消费！", 1).show();
						couponAdapter.list.remove(PubString.CONPONPOSITION);
						handler.sendEmptyMessage(0);
						
					} else {
						Toast.makeText(PayCouponActivity.this, "其他异常！", 1).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				progressDialog.dismiss();
			}
		};
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("couponID", couponAdapter.list.get(PubString.CONPONPOSITION).getCouponID());
			mVolleySingleton.addJsonObjectRequest(listener, errorlistener,
					jsonRequest,
					"https://console.merchant.example/CubeMPOSConsole/merchant/merMemConsumer/singleConsumerCoupon.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
