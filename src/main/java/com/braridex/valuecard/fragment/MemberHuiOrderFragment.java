/*
 * Shows a merchant's orders in a pull-to-refresh list, loaded ten rows per page from a remote
 * query, and lets each row request or cancel a refund. getListByCondition builds the JSON request
 * from the search code, the page and the date range held in ValueCardHuiPay's static fields. Its
 * listener fills the adapter, writes the count and total into ValueCardHuiPay's text views, and
 * sets footloading, which lets the scroll listener ask for the next page. The adapter posts row
 * actions to handler, which stores the row in samePosition. applyRebate, applyRebateHandle and
 * solveApplyHmdRefund then read that position, so handler must run before them.
 */
package com.braridex.valuecard.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.google.gson.reflect.TypeToken;
import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.common.net.BrariDexVolleyApi;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.ToastUtil;
import com.braridex.member.view.MyDialog;
import com.braridex.member.volley.VolleySingleton;
import com.braridex.valuecard.activity.MenuDetailActivity;
import com.braridex.valuecard.activity.ValueCardHuiPay;
import com.braridex.valuecard.adapter.MemberHuiorderAdapter;
import com.braridex.valuecard.model.MemberHuiorder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHuiOrderFragment extends HuiOrderMainFragment {

	private View rootView;
	private TextView tv_nodata;
	private Context instance = getActivity();
	private ListView lvQueryRecord;
	private PullToRefreshListView mpullListView;
	public MemberHuiorderAdapter memberHuiorderAdapter;
	/**
	 * True while the last list row is on screen; onScroll sets it and the idle-scroll check reads
	 * it.
	 */
	private boolean isRefreshFoot = false;
	public ArrayList<MemberHuiorder> listMember;
	private LinearLayout loadingLayout;
	/**
	 * True while more pages may be loaded; a stopped scroll at the bottom requests the next page
	 * only when this is set.
	 */
	private boolean footloading = false;
	/**
	 * Zero-based page of the latest request; refresh, search and onResume reset it to 0, and each
	 * scroll load raises it by one.
	 */
	private int currentPage = 0;
	private boolean responseArrived = false;
	/**
	 * Search text sent as searchContent; doSearch sets it, and refresh and paging reuse it.
	 */
	private String code =null;
	private String totalPaid;
	private String transCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the host activity as the context for inflating the footer and building the
		// adapter.
		instance = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept when the view is re-created, so list contents and listeners
		// survive. On reuse it is detached from its old parent, because a view that has a parent
		// cannot be added to another container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_memberhui, null);
			tv_nodata = (TextView) rootView
					.findViewById(R.id.tv_member_hui_fragment);
			// The footer is inflated once here and attached later by addBottomLoading.
			loadingLayout = (LinearLayout) LayoutInflater.from(instance)
					.inflate(R.layout.loading_more_progressbar_footer, null);
			mpullListView = (PullToRefreshListView) rootView
					.findViewById(R.id.lv_member_hui_data);
			lvQueryRecord = mpullListView.getRefreshableView();
			initListener();
		} else {
			try {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rootView;
	}
	private void initListener() {
		mpullListView.setPullToRefreshEnabled(true);
		mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down always restarts at page 0 and resets the footer to its loading
				// state; an empty code is sent as an empty string.
				currentPage = 0;
				initBottomLoading();
				if (!CommonMethod.isEmpty(code)) {
					getListByCondition(code, currentPage, 10);
				}else {
					getListByCondition("", currentPage, 10);
				}
			}
		});
		lvQueryRecord.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				// True when the last item is visible, e.g. first visible 5 plus 6 visible equals
				// 11 items in total.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is SCROLL_STATE_IDLE. The next page is requested only when scrolling stops at
				// the bottom while more pages exist, and currentPage is raised first so the
				// request asks for the new page.
				if (scrollState == 0) {
					if (isRefreshFoot) {
						if (footloading) {
							if (scrollState == 0) {
								if (isRefreshFoot) {
									if (!CommonMethod.isEmpty(code)) {
										currentPage++;
										getListByCondition(code, currentPage, 10);
									} else {
										currentPage++;
										getListByCondition("", currentPage, 10);
									}
								}
							}
						}
					}
				}
			}
		});
		 lvQueryRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			public void onItemClick(AdapterView<?> parent, View view,
					int itemPosition, long id) {
				 
			}
		});
	}
	/**
	 * Starts a new search from page 0 and keeps code for later refreshes and paging.
	 */
	public void doSearch(String code) {
		this.code = code;
		currentPage = 0;
		getListByCondition(code, currentPage, 10);
	}
	/**
	 * currentAge is the page to request and size the rows per page. The progress dialog shown here
	 * is hidden by the listener on success or by handleFail on error.
	 */
	private void getListByCondition(String code,final int currentAge, int size) {
		showProgressDialog(null);
		VolleySingleton.getInstance(instance)
				.getRequestQueue();

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				if (mpullListView.isRefreshing()) {
					mpullListView.onRefreshComplete();
				}
				try {
					String status=response.getString("status");
					responseArrived =true;	
					// Only status "0" is handled; any other status just hides the dialog and ends
					// the refresh, leaving the list as it was.
					if(status.equals("0")){
						Gson gson = new Gson();
						// A successful reply without "body" means no records. For a later page it
						// only ends paging; otherwise the visible list is emptied and both totals
						// show zero.
						if(!response.has("body") && currentPage > 0){
							footloading = false;
							changeBottomLoading();
						}else if(!response.has("body")){
							if (listMember!=null) {
								memberHuiorderAdapter.listBean
										.clear();
								memberHuiorderAdapter
										.notifyDataSetChanged();
								changeBottomLoading();
								mpullListView.onRefreshComplete();
							}
							ValueCardHuiPay.tv_allcount.setText("0 笔");
							ValueCardHuiPay.tv_hybpay_all.setText("0 元");
						}else{
							// The page is parsed into listMember and appended below; createAdapter
							// builds the adapter and footer on the first page that has rows.
							listMember = gson.fromJson(response.getString("body"), new TypeToken<ArrayList<MemberHuiorder>>(){}.getType());
							createAdapter();
							// Page 0 replaces earlier rows, so the adapter list is cleared before
							// this page is appended.
							if (currentPage == 0) {
								memberHuiorderAdapter.listBean
										.clear();
								if (mpullListView.isRefreshing()) {
									mpullListView.onRefreshComplete();
								}
								mpullListView.onRefreshComplete();
							}
							LogUtils.dking("response-----"+response);
							// Both totals default to "0". They are written to ValueCardHuiPay's
							// static text views, so that activity's views must already exist.
							String transCount = response.optString("transCount","0");
							ValueCardHuiPay.tv_allcount.setText(transCount+" 笔");
							String totalPaid = response.optString("totalPaid","0");
							ValueCardHuiPay.tv_hybpay_all.setText(totalPaid+" 元");
							// hasData decides whether the footer keeps spinning with scroll
							// loading on, or shows the all-loaded text with scroll loading off.
							boolean hasNext = response.optBoolean("hasData",false);
							if (hasNext) {
								initBottomLoading();
								footloading = true;
							} else {
								footloading = false;
								changeBottomLoading();
							}
							memberHuiorderAdapter.listBean
									.addAll(listMember);
							memberHuiorderAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mpullListView.isRefreshing()) {
					mpullListView.onRefreshComplete();
				}
				// Rolls back a page raised by a failed scroll load so that the next scroll asks
				// for it again. For example, if page 2 fails while currentPage is still 2, it
				// drops to 1. The rollback is skipped if another request has changed currentPage
				// since, and page 0 is never lowered.
				if (currentAge > 0 && currentPage == currentAge) {
					currentPage--;
				}
				handleFail();
			}
		};

		try {

			JSONObject header = new JSONObject();
			header.put("channel", "android");
			header.put("agent_id", Constant.AGENT_ID);
			header.put("version_no", HRTApplication.versionName);

			JSONObject body = new JSONObject();
			body.put("page", currentAge);// 默认从0开始
			body.put("rowsPerPage", size); // 默认10条
			body.put("searchContent", code);
			// flag 0 sends the user's chosen date range; any other value sends empty dates.
			if (ValueCardHuiPay.flag == 0) {//查用户选择的日期
				body.put("startDate", ValueCardHuiPay.startDate);
				body.put("endDate", ValueCardHuiPay.endDate);
			}else {
				body.put("startDate", "");
				body.put("endDate", "");
			}
			// The merchant id is read from shared preferences under "merchantID".
			body.put("merchantId", SharedPreferencesUtil.getInstance(getActivity()).getKey("merchantID"));
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("header", header);
			jsonBody.put("body", body);
			VolleySingleton.getInstance(getActivity()).addJsonObjectRequest(
					listener, errorListener, jsonBody,
					"https://mpos.console.example/CubeMPOSConsole/huimaidan/merchant/queryHYHuiDingDan.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	public Handler  handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message must carry the row position as an Integer in obj. It is kept in
			// samePosition for the refund calls and the detail screen.
			samePosition = (Integer) msg.obj;
			switch (msg.what) {
			// 1000 asks the user to confirm a refund request, then showDialog lets them pick the
			// refund route.
			case 1000:
				MyDialog.showAlertDialog(getActivity(),
						getActivity().getResources().getString(
								R.string.apply_rebate), false,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showDialog();
							}
						});
				break;
			// Mode 2 makes applyRebate build the cancel request and makes solveApplyHmdRefund set
			// the cancel status.
			case 1001://cancel_rebate
				MyDialog.showAlertDialog(getActivity(),
						getActivity().getResources().getString(
								R.string.cancel_rebate), false,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								applyRebateHandle("2", 2);
							}
						});
				break;
			// Opens the detail screen with the selected row passed as a serializable extra.
			case 1002:
				Intent intent1 = new Intent(getActivity(),MenuDetailActivity.class);
				Bundle bundle = new Bundle();
				
				bundle.putSerializable("data", memberHuiorderAdapter.listBean.get(samePosition));

				intent1.putExtras(bundle);
				startActivity(intent1);
				getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
				
				break;
				default:
			}
		};
	};
	private void handleFail() {
		hideProgressDialog();
		Toast.makeText(getActivity(), getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
	}

	/**
	 * The adapter is created only once. The footer is added before setAdapter, because older
	 * ListView versions accept footer views only before an adapter is set.
	 */
	private void createAdapter() {
		if (memberHuiorderAdapter== null) {
			memberHuiorderAdapter = new MemberHuiorderAdapter(instance, 1,handler);
			addBottomLoading();
			lvQueryRecord.setAdapter(memberHuiorderAdapter);
		}
		mpullListView.setVisibility(View.VISIBLE);
		lvQueryRecord.setVisibility(View.VISIBLE);
	}
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.hint);
		// The positive button sends refund type "0" and the negative button sends "1"; both are
		// refund requests in mode 1.
		builder.setPositiveButton("退至会员宝钱包", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				applyRebateHandle("0",1);
			}
		});
		builder.setNegativeButton("原路退回", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				applyRebateHandle("1",1);
			}
		});
		
		builder.show();
	}
	/**
	 * Row index from the last handler message; refund requests and their replies act on this row.
	 */
	private int samePosition;
	/**
	 * applyRebate sets this endpoint and applyRebateHandle reads it right after, so the two must
	 * run in that order.
	 */
	private String url="";
	
	/**
	 * Mode 1 builds a refund request with refundType and the row's order number; any other mode
	 * builds a cancel request with the order number only. If building fails, the error is printed
	 * and the partly filled object is still returned.
	 */
	private JSONObject applyRebate(String refundType,int eByte) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (eByte==1) {
				jsonObject.put("refundType", refundType);
				jsonObject.put("orderNo", memberHuiorderAdapter.listBean.get(samePosition).getOrderNo());
				url = "https://mpos.console.example/CubeMPOSConsole/huimaidan/merchant/applyHmdRefund.do";
			}else{
				jsonObject.put("orderNo", memberHuiorderAdapter.listBean.get(samePosition).getOrderNo());
				url = "https://mpos.console.example/CubeMPOSConsole/huimaidan/merchant/cancelHmdRefund.do";
			}		
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return jsonObject;
	}
	/**
	 * 退款
	 * @param refundType
	 * @param eByte
	 */
	private void applyRebateHandle(String refundType,final int eByte) {
		// The dialog shown here is hidden by solveApplyHmdRefund on a reply or by handleFail on an
		// error.
		showProgressDialog("");
		// This call also sets the url field that is passed below as the endpoint.
		JSONObject jsonObject = applyRebate(refundType,eByte);
		if (jsonObject == null) {
			hideProgressDialog();
			Toast.makeText(getActivity(), "数据异常,请重试", Toast.LENGTH_SHORT).show();
		} else {
			BrariDexVolleyApi.applyRebate(getActivity(), jsonObject,
					new Response.Listener<JSONObject>() {
					    @Override
						public void onResponse(JSONObject response) {
							solveApplyHmdRefund(response, eByte);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							handleFail();
						}
					}, url);
		}
	}
	/**
	 * 退款返回
	 * @param response
	 * @param flag
	 */
	private void solveApplyHmdRefund(JSONObject response, int flag) {
		hideProgressDialog();
		LogUtils.etjj(response.toString());
		
		try {
			String status = response.getString("status");
			String msg = response.getString("message");
			// On status "0" the row's status is set locally to one of two fixed strings, chosen by
			// flag, without reloading the list. In both cases the server's message is shown.
			if ("0".equals(status)) {
				ToastUtil.shortShow(getActivity(), msg);
				if (flag == 1) {
					memberHuiorderAdapter.listBean.get(samePosition).setStatus("退款中");
				} else {
					memberHuiorderAdapter.listBean.get(samePosition).setStatus("已付款");
				}				
				memberHuiorderAdapter.notifyDataSetChanged();
			} else {
				ToastUtil.shortShow(getActivity(), msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void addBottomLoading() {
		// The footer is added at most once, and only while footloading is false. Adding it turns
		// footloading on, which the first page's hasData result then overwrites.
		if (footloading== false && lvQueryRecord.getFooterViewsCount() == 0) {
			lvQueryRecord.addFooterView(loadingLayout, null, false);
			footloading = true;
		}
		initBottomLoading();
	}

	/**
	 * Hides the spinner and shows the all-loaded text; the footer view itself stays in place.
	 */
	private void changeBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setText(getString(R.string.all_data_loaded));
	}

	/**
	 * Shows the spinner and the gray loading text again, undoing changeBottomLoading.
	 */
	private void initBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(
				View.VISIBLE);
		TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setTextColor(Color.GRAY);
		tv.setText(getString(R.string.loading));
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads page 0 with the current search code, so the list and totals are
		// fetched again.
		currentPage = 0;
		getListByCondition(code, currentPage, 10);
		
	}
}
