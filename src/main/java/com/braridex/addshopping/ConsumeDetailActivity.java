/*
 * Cashier screen where a merchant picks a product, enters a count and price, records a sale, and
 * browses a paged list of recorded sales. On create it requests the first page of sales and the
 * full product list. The products fill three parallel lists whose shared index links a spinner
 * choice to its id and price. Pull-down reloads page 0, and stopping a scroll at the bottom
 * fetches the next page, guarded by the isRefreshFoot and footloading flags. Recording a sale
 * posts it and then reloads the list, from page 0 on success or from the current page on a network
 * error.
 */
package com.braridex.addshopping;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.braridex.R;
import com.braridex.adapter.CasherInfomationAdapter;
import com.braridex.bean.SreachCashierInfo;
import com.braridex.member.activity.BaseActivity;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = ConsumeDetailActivity.class
			.getSimpleName();
	private LinearLayout btn_back;
	private Spinner goodsSpinner; 
	private EditText et_goodsnum, et_goodsmoney;
	private ArrayAdapter<String> adapter;
	private Button btn_seedetail;
	ArrayList<SreachCashierInfo> mSreachObjInfos;
	private LinearLayout loadingLayout;
	/**
	 * Last page index merged into the list; the next scroll load asks for currentPage + 1, and
	 * pull-down resets it to 0.
	 */
	private int currentPage = 0;
	/**
	 * True while the last row of the list is on screen, set in onScroll.
	 */
	private boolean isRefreshFoot = false;
	/**
	 * Set after a successful page load; a scroll-triggered load needs it together with
	 * isRefreshFoot.
	 */
	private boolean footloading = false;
	private boolean position = false;
	private CasherInfomationAdapter casherInfomationAdapter = new CasherInfomationAdapter(
			this);
	private PullToRefreshListView mpullListView;
	private ListView lvQueryRecord;
	/**
	 * getGoods, goodsId and goodsPrice are filled together in goodsSpinner, so the same index
	 * gives a product's name, id and price; getGoods also backs the spinner adapter.
	 */
	private ArrayList<String> getGoods;
	private ArrayList<String> goodsId = new ArrayList<String>();
	private ArrayList<Integer> goodsPrice = new ArrayList<Integer>();
	/**
	 * Index of the product chosen in the spinner, used by saveData to pick the id from goodsId.
	 */
	private int itemUnit;
	private String text = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashier_desk);

		btn_seedetail = (Button) findViewById(R.id.btn_see_detail);
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		goodsSpinner = (Spinner) findViewById(R.id.sn_goods_name);
		et_goodsnum = (EditText) findViewById(R.id.et_goods_num);
		et_goodsmoney = (EditText) findViewById(R.id.et_goods_money);


		mpullListView = (PullToRefreshListView) findViewById(R.id.lv_query_consume_data);
		lvQueryRecord = mpullListView.getRefreshableView();
		lvQueryRecord.setAdapter(casherInfomationAdapter);
		loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.loading_more_progressbar_footer, null);

		initListener();
		getListByCondition(currentPage, 10);
		
		btn_back.setOnClickListener(this);
		btn_seedetail.setOnClickListener(this);

		// 一打开就给商品下拉框赋值
		getGoods = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getGoods);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		goodsSpinner.setAdapter(adapter);
		goodsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				itemUnit = position;
				Log.i("lyj", itemUnit + "zheshi duoshao");
				// Fills the money field with the chosen product's price through the shared index;
				// picking the third entry, for example, shows goodsPrice.get(2).
				et_goodsmoney.setText(goodsPrice.get(position) + "");
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		goodsSpinner();
		createAdapter();
	}

	private void initListener() {
		mpullListView.setPullToRefreshEnabled(true);
		mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down restarts paging at page 0, whose response clears the adapter before
				// adding rows.
				currentPage = 0;
				getListByCondition(currentPage, 10);
			}
		});
		lvQueryRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading waits until scrolling stops, so each stop at the bottom issues a single
				// request for the next page.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (isRefreshFoot && footloading) {
						getListByCondition(currentPage + 1, 10);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 判断滚动到底部
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
		
		lvQueryRecord.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// When a row is selected, its children may take focus so the comment field can receive
			// it; when nothing is selected, the lists take focus before their children.
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				lvQueryRecord.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				mpullListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				EditText et = (EditText) findViewById(R.id.et_item_comment_content);
				et.requestFocus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				lvQueryRecord.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
				mpullListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.sn_goods_name:
			goodsSpinner();
			break;
		case R.id.btn_see_detail:
			// saveData only queues the request, so the count field is cleared right away, while
			// the price field keeps its value.
			saveData();
			et_goodsnum.setText("");
			break;
		}
	}

	private void getListByCondition(final int page, final int size) {
		// The progress dialog opened here is closed by either listener below.
		showProgressDialog(null);
		RequestQueue requestQueue = VolleySingleton
				.getInstance(ConsumeDetailActivity.this).getRequestQueue();
		JsonObjectRequest jsonRequest = null;

		Response.Listener<JSONObject> listener = null;
		Response.ErrorListener errorListener = null;

		listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				Log.d("tjj", "response getListByCondition:" + response);
				// Any page-0 response ends the pull-down refresh indicator, whatever started the
				// request.
				if (page == 0) {
					mpullListView.onRefreshComplete();
				}
				try {
					String status = response.getString("status");
					position = true;
					// A status other than "1" leaves the list untouched, apart from the refresh
					// state handled above.
					if ("1".equals(status)) {
						if (page == 0) {
							casherInfomationAdapter.clear();
						}
						JSONArray array = response.getJSONArray("data");
						casherInfomationAdapter.remove(size*page);
						currentPage = page;
						// A short page keeps currentPage one below the requested page, so the next
						// bottom scroll asks for that page again; page 2 returning 4 of 10 rows
						// sets currentPage to 1, and the next load requests page 2.
						if (array.length() < size) {
							currentPage =page-1;
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							// Each record must carry itemName, itemCount and amount; a missing key
							// throws a JSONException that is only printed, which ends processing
							// of this response.
							String goodsName = object.getString("itemName");
							String goodsNum = object.getString("itemCount");
							String goodsMoney = object.getString("amount");

							SreachCashierInfo info = new SreachCashierInfo();
							info.setItemName(goodsName);
							info.setItemCount(goodsNum);
							info.setAmount(goodsMoney);
							casherInfomationAdapter.addItem(info);

						}

						// Resets the footer to its loading look and enables further scroll loads.
						initBottomLoading();
						footloading = true;
						casherInfomationAdapter.notifyDataSetChanged();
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

		// On failure the paging state is unchanged, so a later scroll retries from the same
		// currentPage.
		errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				hideProgressDialog();
				if (page == 0) {
					mpullListView.onRefreshComplete();
				}
			}
		};

		try {
			JSONObject jsonRequest2 = new JSONObject();
			// The body carries the page index, the merchant ID from shared preferences and
			// rowsPerPage as the page size.
			jsonRequest2.put("page", page);
			jsonRequest2.put("merId", SharedPreferencesUtil.getInstance(getApplicationContext())
					.getKey("merchantID"));
			Log.i("lyj", page + "page多少");

			jsonRequest2.put("rowsPerPage", size);

			jsonRequest = new JsonObjectRequest(Request.Method.POST,
					"http://203.0.113.10:8080/CubeCoreConsole/mer/item/queryTData.do", jsonRequest2, listener,
					errorListener);
			Log.i(TAG, "jsonRequest:" + jsonRequest2);
			jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
			requestQueue.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void createAdapter() {
		if (casherInfomationAdapter == null) {
			casherInfomationAdapter = new CasherInfomationAdapter(this);
			addBottomLoading();
			lvQueryRecord.setAdapter(casherInfomationAdapter);
		}
		mpullListView.setVisibility(View.VISIBLE);
		lvQueryRecord.setVisibility(View.VISIBLE);
	}

	private void initBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress)
				.setVisibility(View.VISIBLE);
		((TextView) loadingLayout.findViewById(R.id.emptyText))
				.setText("努力加载中");
	}

	/**
	 * Switches the footer to its end-of-data look, with the progress view hidden and the text
	 * grey.
	 */
	private void changeBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setText("以上是全部数据");
		tv.setTextColor(Color.GRAY);
	}

	/**
	 * 当加载到最后一条数据时底部加载缓存view
	 */
	private void addBottomLoading() {
		// The footer is added at most once, only while footloading is false and the list has no
		// footer; setting footloading makes later calls skip this step.
		if (!footloading && lvQueryRecord.getFooterViewsCount() == 0) {
			lvQueryRecord.addFooterView(loadingLayout, null, false);
			footloading = true;
		}
		initBottomLoading();
		getListByCondition(currentPage, 10);
	}

	/**
	 * 商品下拉框的赋值
	 */
	private void goodsSpinner() {
		RequestQueue mRequestQueue = VolleySingleton.getInstance(
				ConsumeDetailActivity.this).getRequestQueue();
		JSONObject spannerJson = new JSONObject();
		try {
			spannerJson.put("merId", SharedPreferencesUtil.getInstance(getApplicationContext())
					.getKey("merchantID"));

		} catch (Exception e1) {
			// If the merchant ID cannot be put, the method returns without a request or any
			// message.
			return;
		}
		// 查询全部商品的请求
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				"http://203.0.113.10:8080/CubeCoreConsole/mer/item/queryAllItem.do", spannerJson,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						hideProgressDialog();
						try {
							String status = jsonObject.getString("status");
							String message = jsonObject.getString("message");
							try {
								JSONArray array = jsonObject
										.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									
									System.out.println("id="
											+ obj.getString("id"));
									System.out.println("itemName="
											+ obj.getString("itemName"));
									System.out.println("itemPrice="
											+ obj.getInt("itemPrice"));

									// The three lists grow together, one entry per record, and are
									// appended to rather than cleared, so each call adds the
									// returned products after those already loaded; itemPrice must
									// be readable as an int.
									getGoods.add(obj.getString("itemName"));
									goodsId.add(obj.getString("id"));
									goodsPrice.add(obj.getInt("itemPrice"));
									

								}									
								// Entries are added and shown before status is checked, so a
								// non-"1" status with a data array still fills the spinner; a
								// failure in this block shows the query-failure toast and skips
								// the status toast.
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								Toast.makeText(ConsumeDetailActivity.this,
										"商品信息查询失败", Toast.LENGTH_SHORT).show();
								return;
							}

							if ("1".equals(status)) {
								Toast.makeText(ConsumeDetailActivity.this,
										"商品信息查询成功", Toast.LENGTH_SHORT).show();
								
								

							} else {
								Toast.makeText(ConsumeDetailActivity.this,
										message, Toast.LENGTH_SHORT).show();

							}
						} catch (Exception e) {
							Toast.makeText(ConsumeDetailActivity.this,
									"解析返回信息失败", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						hideProgressDialog();
						Toast.makeText(ConsumeDetailActivity.this,
								"发送请求失败或无返回信息", Toast.LENGTH_SHORT).show();

					}
				});
		// 设置超时，不重试
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		mRequestQueue.add(request);

	}

	private void saveData() {
		String goodsNum = et_goodsnum.getText().toString().trim();
		String goodsPrice = et_goodsmoney.getText().toString().trim();
		// 执行异步请求
		RequestQueue mRequestQueue = VolleySingleton.getInstance(
				ConsumeDetailActivity.this).getRequestQueue();
		JSONObject goodsJson = new JSONObject();
		try {
			// With no product loaded, goodsId.get(itemUnit) throws IndexOutOfBoundsException,
			// which the catch below turns into a failure toast, so nothing is sent.
			goodsJson.put("itemId", goodsId.get(this.itemUnit));
			goodsJson.put("itemCount", goodsNum);
			// The price sent is the money field's text, which is either the spinner's price or a
			// value the user typed over it.
			goodsJson.put("itemPrice", goodsPrice);
			goodsJson.put("merId", SharedPreferencesUtil.getInstance(getApplicationContext())
					.getKey("merchantID"));
			goodsJson.put("merName", SharedPreferencesUtil.getInstance(getApplicationContext())
					.getKey("merchantName"));
		} catch (Exception e1) {
			Toast.makeText(this, "添加消费信息失败", Toast.LENGTH_SHORT).show();
			return;
		}

		// 添加消费记录的请求
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				"http://203.0.113.10:8080/CubeCoreConsole/mer/item/addTData.do", goodsJson,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						hideProgressDialog();
						try {
							String status = jsonObject.getString("status");
							String message = jsonObject.getString("message");

							if ("1".equals(status)) {
								Toast.makeText(ConsumeDetailActivity.this,
										"添加成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ConsumeDetailActivity.this,
										message, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(ConsumeDetailActivity.this,
									"解析返回信息失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// After a reply that parses, successful or not, the list reloads from page
						// 0 to show the new record; a parse failure returns before this point.
						getListByCondition(0, 10);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						hideProgressDialog();
						Toast.makeText(ConsumeDetailActivity.this,
								"发送请求失败或无返回信息", Toast.LENGTH_SHORT).show();
						// On a network failure the current page is requested again rather than
						// starting over.
						getListByCondition(currentPage, 10);

					}
				});
		// 设置超时，不重试
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		mRequestQueue.add(request);
	}

}
