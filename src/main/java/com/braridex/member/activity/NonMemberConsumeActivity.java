/*
 * Records purchases made by non-members and shows a paged history of earlier non-member purchases.
 * On creation it asks the server for the merchant's item names to fill a spinner, and for the
 * first page of history. Pulling down reloads page 0, and stopping a scroll at the last row
 * requests the next page while the server reports more. The employee and the items come back from
 * two picker screens through onActivityResult, which stores the employee id, a JSON list of item
 * ids and the summed price. The submit button sends these to the server and, on success, adds a
 * local row to the top of the history list.
 */
package com.braridex.member.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.adapter.GoodsShowAdapter;
import com.braridex.member.adapter.NonMemberConsumInforAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.GoodsShow;
import com.braridex.member.model.NonMemberConsume;
import com.braridex.member.model.NonMemberConsumeWater;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 非会员消费页面
 */
public class NonMemberConsumeActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = NonMemberConsumeActivity.class.getSimpleName();
	//返回
	private LinearLayout btn_back;
	private ListView lvQueryRecord,lv_commodity;
	private TextView tv_addpoint_record_nodata;
	private PullToRefreshListView mpullListView;
	/**
	 * Zero-based history page index, sent as "page". It is reset to 0 on pull-down, raised by one
	 * when a scroll ends at the last row, and lowered again when a later page fails to load.
	 */
	private int currentPage = 0;
	/**
	 * True while the last list row is on screen, set in onScroll and read when scrolling stops.
	 */
	private boolean isRefreshFoot = false;
	private boolean isLoading = false;
	/**
	 * True once the footer is attached and the server last reported hasNextPage. While it is
	 * false, stopping a scroll at the bottom requests no more pages.
	 */
	private boolean footloading = false;
	private boolean responseArrived = false;
	private NonMemberConsumInforAdapter consumeInfomationAdapter;
	private LinearLayout loadingLayout;
	private ArrayList<String> getGoods;
	private Button btn_seedetail,btn_nonmember_consume,btn_change_project,btn_change_staff;
	private Spinner goodsSpinner;
	private List<NonMemberConsume> list = new ArrayList<NonMemberConsume>();
	private String name = "";
	private String itemName = "";
	private TextView tv_commodity,tv_employee;
	private ImageView iv_down;

	private String type = "";
	private String staff_name = "";
	/**
	 * Sent to the picker screens as the "flag" extra: "0" for the staff picker and "1" for the
	 * product picker.
	 */
	private String flag = "0";
	/**
	 * Employee id returned by the staff picker and sent as empId on submit.
	 */
	private String id;
	private GoodsShowAdapter goodsShowAdapter;
	/**
	 * Items returned by the product picker. Submit shows a toast instead of sending while this is
	 * null or empty.
	 */
	ArrayList<GoodsShow> arrayList;
	private String itemId; private ArrayAdapter<String> adapter;
	double sum = 0;
	int types = 0;
	private int itemUnit;//商品索引
	private String itemPrice;
	/**
	 * One {"itemId": ...} object per selected item, sent as itemList on submit.
	 */
	JSONArray itemList;
	/**
	 * Total price of the selected items as text, for example "20.0". It is sent as amount and
	 * shown in the row added after a successful submit.
	 */
	private String theSum;

	/**
	 * No message type is handled; every message falls through to default.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nonmember_consume);
		list.clear();
		btn_seedetail = (Button) findViewById(R.id.btn_see_detail);
		btn_back = (LinearLayout)findViewById(R.id.btn_back);
		btn_nonmember_consume = (Button)findViewById(R.id.btn_nonmember_consume);
		btn_nonmember_consume.setOnClickListener(this);
		goodsSpinner = (Spinner) findViewById(R.id.sn_goods_name);
		tv_addpoint_record_nodata = (TextView) findViewById(R.id.tv_addpoint_record_nodata);
		mpullListView = (PullToRefreshListView) findViewById(R.id.lv_query_consume_data);
		lvQueryRecord = mpullListView.getRefreshableView();
		lv_commodity = (ListView)findViewById(R.id.lv_commodity);
		// types is still 0 here, so the selected-items list is built with that mode.
		goodsShowAdapter = new GoodsShowAdapter(this,types);
		lv_commodity.setAdapter(goodsShowAdapter);
		// consumeInfomationAdapter is still null at this point. createAdapter attaches a real
		// adapter after the first successful history response.
		lvQueryRecord.setAdapter(consumeInfomationAdapter);
		// Inflated without a parent. addBottomLoading later attaches it as a non-selectable
		// footer.
		loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);
		tv_commodity = findViewById(R.id.tv_commodity);
		tv_employee = findViewById(R.id.tv_employee);
		btn_change_staff = findViewById(R.id.btn_change_staff);
		btn_change_project = findViewById(R.id.btn_change_project);
		iv_down = findViewById(R.id.iv_down);
		iv_down.setOnClickListener(this);
		btn_change_project.setOnClickListener(this);
		btn_change_staff.setOnClickListener(this);
		tv_commodity.setOnClickListener(this);
		tv_employee.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_seedetail.setOnClickListener(this);
		getGoods=new ArrayList<String>();
		//适配器

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				getGoods);
		goodsSpinner.setAdapter(adapter);
		goodsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Keeps the chosen row's index and restyles the spinner's selected text.
				itemUnit = position;
				TextView tv = ((TextView)view);
				tv.setTextColor(getResources().getColor(R.color.text_black));
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Starts the item-name request, wires the refresh and scroll listeners, then loads page 0
		// showing 10 rows.
		goodsSpinner();
		initListener();
		// The tag holds the arrow drawable now shown, and onClick compares against it. It must be
		// set before the first click, because casting a null tag to int throws.
		iv_down.setTag(R.drawable.im_down);
		getListByCondition(currentPage, 10);
		
	
	}


	private void initListener() {
		mpullListView.setPullToRefreshEnabled(true);
		mpullListView
				.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-down always restarts from page 0. The response for page 0 clears
						// the old rows before adding new ones.
						currentPage = 0;
						initBottomLoading();
						getListByCondition(currentPage, 10);
					}
				});

		lvQueryRecord.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					if (isRefreshFoot) {

						// More pages are requested only when scrolling stops with the last row
						// visible and the server has reported more pages.
						if (footloading) {
							currentPage++;
							getListByCondition(currentPage, 10);
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, with the first visible row at 5, 6 rows visible and 11 rows in
				// total, 5 + 6 == 11, so the end is reached.
				isRefreshFoot = (firstVisibleItem + visibleItemCount == totalItemCount);

			}

		});

	}

	private void initBottomLoading() {
		loadingLayout.findViewById(R.id.ll_footer).setVisibility(View.VISIBLE);
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
		((TextView) loadingLayout.findViewById(R.id.emptyText)).setText(R.string.loading);
	}

	/**
	 * 首次调用时创建消费记录适配器并添加底部加载栏，然后显示列表
	 */
	private void createAdapter() {
		// The adapter is created only once. The footer is added first, then the adapter is set,
		// and later calls only make the list visible.
		if (consumeInfomationAdapter == null) {
			consumeInfomationAdapter = new NonMemberConsumInforAdapter(this);
			addBottomLoading();
			lvQueryRecord.setAdapter(consumeInfomationAdapter);
		}
		mpullListView.setVisibility(View.VISIBLE);
		lvQueryRecord.setVisibility(View.VISIBLE);

	}

	private void addBottomLoading() {
		// This check keeps the footer from being added twice when createAdapter runs again.
		if (!footloading && lvQueryRecord.getFooterViewsCount() == 0) {
			lvQueryRecord.addFooterView(loadingLayout, null, false);
			footloading = true;
		}
		initBottomLoading();
	}

	private void hideBottomLoading() {
		loadingLayout.findViewById(R.id.ll_footer).setVisibility(View.GONE);
	}

	/**
	 * Keeps the footer visible but swaps the spinner for a grey "all loaded" message, used when
	 * hasNextPage is false.
	 */
	private void changeBottomLoading() {
		loadingLayout.findViewById(R.id.ll_footer).setVisibility(View.VISIBLE);
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setText(R.string.all_data_loaded);
		tv.setTextColor(Color.GRAY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			case R.id.btn_change_staff:
				flag = "0";
				Intent intent = new Intent(this, StaffManagementActivity.class);
				intent.putExtra("flag",flag);
				// Request codes 2 (staff) and 3 (products) are matched in onActivityResult.
				startActivityForResult(intent, 2);
				break;



			case R.id.btn_change_project:
				flag = "1";
				Intent intent1 = new Intent(this, DisplayGoodsActivity.class);
				intent1.putExtra("flag",flag);
				startActivityForResult(intent1, 3);
				break;
			case R.id.iv_down:
				// Toggles the selected-items list and flips both the arrow image and the tag so
				// they stay in step.
				if (((int) iv_down.getTag()) == R.drawable.im_down){
					lv_commodity.setVisibility(View.VISIBLE);
					iv_down.setTag(R.drawable.im_up);
					iv_down.setImageResource(R.drawable.im_up);
				}else if (((int) iv_down.getTag()) == R.drawable.im_up){
					lv_commodity.setVisibility(View.GONE);
					iv_down.setTag(R.drawable.im_down);
					iv_down.setImageResource(R.drawable.im_down);
				}

				break;
			case R.id.sn_goods_name:
				goodsSpinner();
				break;

			case R.id.btn_nonmember_consume: //消费提交
				if (arrayList!=null&&arrayList.size()>0){
					exchangeSubmit();
				}else{
					Toast.makeText(this, "产品还未选择哦",
							Toast.LENGTH_SHORT).show();
				}
				
				
				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so a cancelled picker leaves the earlier
		// choice in place.
		switch (resultCode) {
			case Activity.RESULT_OK:
				if (requestCode==2){
					name = data.getExtras().getString("name");
					id = data.getExtras().getString("empId");
					staff_name = name;
					btn_change_staff.setText(name);

				}else if (requestCode==3){
					arrayList = data.getParcelableArrayListExtra("selectMember");
					if (arrayList!=null&&arrayList.size()>0){
						// The total is rebuilt from zero on each new selection, so earlier picks
						// are not added again.
						sum = 0;
						iv_down.setTag(R.drawable.im_up);
						iv_down.setImageResource(R.drawable.im_up);
						lv_commodity.setVisibility(View.VISIBLE);
						goodsShowAdapter.listBean.clear();
						goodsShowAdapter.listBean.addAll(arrayList);
						itemList = new JSONArray();
						// BigDecimal avoids double rounding while adding. For example, prices
						// "12.50" and "7.5" sum to 20.00, and theSum becomes "20.0".
						BigDecimal bSum = new BigDecimal(sum) ;
						int names = goodsShowAdapter.listBean.size();
						for (int i = 0;i<goodsShowAdapter.listBean.size();i++){
							String money = arrayList.get(i).getItemPrice();
							BigDecimal bMoney = new BigDecimal(money);
							bSum = bSum.add(bMoney);
							theSum = String.valueOf(bSum.doubleValue());
							// After the loop, name holds the last item's name. itemName is that
							// name for one item, or that name plus "..." for several.
							name = arrayList.get(i).getItemName();
							try {
								JSONObject item = new JSONObject();
                                item.put("itemId",arrayList.get(i).getItemId());
                                itemList.put(item);
                            } catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (names==1){
							itemName = name;
						}else if (names>1){
							itemName = name+"...";
						}
					}else {
						iv_down.setTag(R.drawable.im_down);
						iv_down.setImageResource(R.drawable.im_down);
						goodsShowAdapter.listBean.clear();
						lv_commodity.setVisibility(View.GONE);
					}
					goodsShowAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads one history page of size rows. The page number is captured so the callbacks know which
	 * page they belong to.
	 */
	private void getListByCondition(final int page, int size) {
		isLoading = true;
		showProgressDialog(null);
		VolleySingleton.getInstance(this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				try {
					String status = response.getString("status");
					responseArrived = true;
					// This endpoint treats status "1" as success. Any other status leaves the list
					// unchanged.
					if (status.equals("1")) {
						Gson gson = new Gson();
						ArrayList<NonMemberConsumeWater> listMember = gson.fromJson(response.getString("data"), new TypeToken<ArrayList<NonMemberConsumeWater>>() {
						}.getType());
						createAdapter();
						//page等于0代表第一页，清空数据集合
						if (page == 0) {
							// Page 0 replaces all rows, and later pages append to them.
							consumeInfomationAdapter.mWaterConsumeInfo.clear();
							if (mpullListView.isRefreshing()) {
								mpullListView.onRefreshComplete();
							}
							mpullListView.onRefreshComplete();
						}
						// hasNextPage decides whether the footer shows the loading spinner or the
						// "all loaded" text.
						boolean hasNext = response.getBoolean("hasNextPage");
						if (hasNext) {
							footloading = true;
							initBottomLoading();
						} else {
							footloading = false;
							changeBottomLoading();
						}
						consumeInfomationAdapter.mWaterConsumeInfo.addAll(listMember);
						consumeInfomationAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					finally {
					hideProgressDialog();
					isLoading = false;
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				hideProgressDialog();
				isLoading = false;
				if (mpullListView.isRefreshing()) {
					mpullListView.onRefreshComplete();
				}
				// Rolls the page counter back so the next scroll asks for the same page again. For
				// example, if the scroll raised currentPage from 2 to 3 and page 3 fails,
				// currentPage returns to 2. The equality check skips this if a refresh has reset
				// currentPage in the meantime.
				if (page > 0 && currentPage == page) {
					currentPage = page - 1;
				}
			}
		};
		try {
			JSONObject jsonRequest = new JSONObject();
			// The request body holds the page number, the merchant id from shared preferences and
			// the number of rows per page.
			jsonRequest.put("page", page);
			jsonRequest.put("merId", SharedPreferencesUtil.getInstance(getApplication()).getKey("merchantID"));
			jsonRequest.put("rowsPerPage", size);
			VolleySingleton.getInstance(NonMemberConsumeActivity.this).addJsonObjectRequest(listener, errorListener,
					jsonRequest, "https://mpos.example/CubeMPOSConsole/MemberConsume/queryNonMemberLog.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 商品列表
	 */
	private void goodsSpinner() {
		VolleySingleton.getInstance(this).getRequestQueue();
		JSONObject spannerJson = new JSONObject();
		try {
			spannerJson.put("merId", SharedPreferencesUtil.getInstance(getApplication()).getKey("merchantID"));
		} catch (Exception e) {
			// If the merchant id cannot be added, no item request is sent.
			return;
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				CommonMethod.log("lyj", "response:" + jsonObject);
				hideProgressDialog();
					try {
					String status = jsonObject.getString("status");
					// On status "1" the item list replaces list, and its names refill getGoods,
					// the list behind the spinner's adapter. An empty result shows a toast and
					// keeps the old names.
					if("1".equals(status)){
						Gson gson = new Gson();
						list = gson.fromJson(jsonObject.getString("data"), new TypeToken<ArrayList<NonMemberConsume>>(){}.getType());
						if(list == null||list.size()==0){
							Toast.makeText(NonMemberConsumeActivity.this, "没有可购买商品", Toast.LENGTH_SHORT).show();
						}else{
							getGoods.clear();
							for (int i = 0; i < list.size(); i++) {
								getGoods.add(list.get(i).getItemName());

							}
							adapter.notifyDataSetChanged();
						}
					
					}
				} catch (Exception e) {
					// Any failure while reading the response shows the "query failed" toast rather
					// than the network toast.
					Toast.makeText(NonMemberConsumeActivity.this, R.string.commodity_information_query_failed, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorListener =new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				hideProgressDialog();

				Toast.makeText(NonMemberConsumeActivity.this,
						getString(R.string.poor_network),
						Toast.LENGTH_SHORT).show();
			}
		};
		VolleySingleton.getInstance(this).addJsonObjectRequest(listener,
				errorListener, spannerJson, "https://mpos.example/CubeMPOSConsole/MemberConsume/queryItem.do");

	}


	/**
	 * Sends the purchase using state from onActivityResult: theSum, itemList and the employee id.
	 * A failure while building the body shows a toast and sends nothing.
	 */
	private void exchangeSubmit() {
		JSONObject exchangeJson;
		VolleySingleton.getInstance(this).getRequestQueue();
		exchangeJson = new JSONObject();
		try {
			exchangeJson.put("merchantId", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID") );
			exchangeJson.put("agentId", Constant.AGENT_ID);
			exchangeJson.put("amount", theSum);
			exchangeJson.put("empId", id);
			exchangeJson.put("itemList", itemList);
		} catch (Exception e) {
			Toast.makeText(this, "消费商品失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				LogUtils.d("lyj", jsonObject+"消费返回数据");
				hideProgressDialog();
				try {
					String status = jsonObject.getString("status");
					jsonObject.getString("message");
					// This endpoint treats status "0" as success, unlike the two query endpoints.
					if ("0".equals(status)) {
						// The date is formatted as yyyy-MM-dd for the local history row.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						Date   curDate   =   new   Date(System.currentTimeMillis());
						String str = formatter.format(curDate);
						mpullListView.setVisibility(View.VISIBLE);
						lvQueryRecord.setVisibility(View.VISIBLE);
						tv_addpoint_record_nodata.setVisibility(View.GONE);
						Toast.makeText(NonMemberConsumeActivity.this,
								getString(R.string.consumption_success), Toast.LENGTH_SHORT)
								.show();
						// The new row goes in at position 0, so it appears at the top without
						// reloading the history from the server.
						NonMemberConsumeWater nonMemberConsumeWater = new NonMemberConsumeWater(itemName,str,theSum);
						consumeInfomationAdapter.mWaterConsumeInfo.add(0, nonMemberConsumeWater);
						consumeInfomationAdapter.notifyDataSetChanged();

					} else {
						Toast.makeText(NonMemberConsumeActivity.this,
								getString(R.string.consumption_failed), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				hideProgressDialog();

				Toast.makeText(NonMemberConsumeActivity.this,
						getString(R.string.poor_network),
						Toast.LENGTH_SHORT).show();
			}
		};

		VolleySingleton.getInstance(this).addJsonObjectRequest(listener,
				errorListener, exchangeJson, "https://mpos.example/CubeMPOSConsole/MemberConsume/nonMemberConsume.do");
	}



}
