/*
 * Shows a paged list of past transactions and the count and total amount the server reports for
 * them, in one of three query modes picked by the tab buttons. The fields flag, page, startDate,
 * endDate and txnAmount carry the current query: getHistertory reads them to build each request
 * and choose between two URLs, and its callback appends the parsed rows both to list and to the
 * adapter's own list. Pull-down resets to page 1 and refetches, while scrolling to the bottom
 * requests the next page only while footloading says more rows remain. Tapping a row copies that
 * entry's fields into an Intent for HistoricalInquiryActivity.
 */
package com.braridex.reconciliation.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexAsyncHttp;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.reconciliation.adapter.HistertorAdapter;
import com.braridex.reconciliation.model.HistertorInfo;
import com.braridex.reconciliation.utils.Constant;
import com.braridex.reconciliation.utils.JsonUtil;
import com.braridex.reconciliation.utils.MyHttp;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HistertorActivity extends BaseActivity implements View.OnClickListener{

	private Context mContext;
	private List<HistertorInfo> listInfos;//定义接收上拉，下拉正常返回后的新数据集 
	private List<HistertorInfo> list;//定义整个总数据结合
	private static final String TAG = HistertorActivity.class.getCanonicalName();
	private LinearLayout loadingLayout;
	private String result;
	private PullToRefreshListView mpullListView;
	private ListView listview;
	private HistertorAdapter mHistertorAdapter;
	private Button bt_yesterday, bt_week,bt_more;
	private Handler mHandler = new Handler();
	private ImageView imageView1,imageView2;
	private Calendar calendar;
	private TextView tv_his_account, tv_his_money;
	private TextView emptyText, tv_ok;
	// 记录是否滑到底部、是否还有更多数据
	private boolean isRefreshFoot = false;
	private boolean footloading = false;
	// 记录分页
	private int page = 1;
	/**
	 * Sent as the rows parameter with every request, so it is the page size the server is asked
	 * for.
	 */
	private int rows = Constant.PAGE_SIZE;
	/**
	 * The server's reported row count for the whole query; it is shown as the transaction count
	 * and compared with the rows already loaded to decide whether another page exists.
	 */
	private int total;
	// 日期维护
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private String yesterday;
	private String start;// 定义当前时间的往前七天的日期
	private String endDate = null;// 截止日期
	private String txnAmount = null;

	// 请求参数
	private int code = 0;
	/**
	 * Set only by the tab buttons: 0 and 1 send code 1 and 2, and 2 sends startDay and endDay
	 * instead of code and uses the other URL.
	 */
	private int flag = 0;
	private boolean filtration = true;
	/**
	 * Total transaction amount string parsed from the latest response and shown as is in
	 * tv_his_money.
	 */
	private String amount;
	/**
	 * Holds the most recently tapped row so its fields can be put into the Intent.
	 */
	private HistertorInfo info;
	private ImageView hrt_home_sale_cancel;
	private EditText ed_date,ed_time,ed_account;
	/**
	 * Range start sent as startDay in mode 2; it is also written directly by the date picker for
	 * ed_date.
	 */
	private String startDate = null;
	private LinearLayout ll_changes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_histertor);
		mContext=this;
		listInfos = new ArrayList<HistertorInfo>();
		list = new ArrayList<HistertorInfo>();

		hrt_home_sale_cancel = (ImageView) findViewById(R.id.hrt_home_sale_cancel);
		hrt_home_sale_cancel.setOnClickListener(this);

		ll_changes = (LinearLayout) findViewById(R.id.ll_changes);

		ed_date = (EditText) findViewById(R.id.ed_date);
		ed_date.setOnClickListener(this);
		ed_time = (EditText) findViewById(R.id.ed_time);
		ed_time.setOnClickListener(this);

		ed_account = (EditText) findViewById(R.id.ed_account);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(this);

		tv_his_account = (TextView) findViewById(R.id.tv_his_account);// 交易笔数
		tv_his_money = (TextView) findViewById(R.id.tv_his_money);// 交易金额

		bt_yesterday = (Button) findViewById(R.id.bt_yesterday);
		bt_yesterday.setOnClickListener(this);
		bt_week = (Button) findViewById(R.id.bt_week);
		bt_week.setOnClickListener(this);
		bt_more = (Button) findViewById(R.id.bt_more);
		bt_more.setOnClickListener(this);

		imageView1 = (ImageView) findViewById(R.id.hrt_line);
		imageView2 = (ImageView) findViewById(R.id.hrt_line2);
		imageView1.setVisibility(View.INVISIBLE);
		imageView2.setVisibility(View.VISIBLE);

		// Inflated once here with no parent; it is attached as a non-selectable list footer on the
		// first response that finds no footer present.
		loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.loading_more_progressbar_footer, null);
		mpullListView = (PullToRefreshListView) findViewById(R.id.lv_query_consume_data);// 列表
		listview = mpullListView.getRefreshableView();
		// 处理日期
		Calendar cal = Calendar.getInstance();
		// Steps back one day so the default range ends yesterday rather than today.
		cal.add(Calendar.DATE, -1);
		yesterday = new SimpleDateFormat("yyyy-MM-dd ").format(cal.getTime());// 得到昨天日期；
		endDate = yesterday;
		// 得到一周前的日期
		cal.add(Calendar.DATE, -6);// -6的原因为：把最后一个日期也算上
		// The calendar is now seven days back from today, yesterday plus six more days, so the
		// default range covers seven calendar days counting both ends.
		start = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());//得到一周前的日期
		startDate = start;
		//一开始显示一周内的时间
		ed_date.setText(startDate);
		ed_time.setText(endDate);

		// 获取历史交易
		getHistertory();
		initListener();
	}
	/**
	 * Parses both fields with sdf and keeps the start within seven days of the end and not after
	 * it, rewriting ed_date when it breaks either rule.
	 */
	private void setDatetime() {
		try {
			Date end = sdf.parse(ed_time.getText().toString().trim());
			Date start = sdf.parse(ed_date.getText().toString().trim());
			Calendar tempCal = Calendar.getInstance();
			tempCal.setTime(end);
			// For example, an end on day 20 of a month gives a tempDate of day 14, the earliest
			// start allowed.
			tempCal.add(Calendar.DATE, -6);
			Date tempDate = tempCal.getTime();
			// A start on day 10 against that end is before day 14, so ed_date is rewritten to day
			// 14.
			if (start.compareTo(tempDate) < 0) {
				Toast.makeText(this, "请求不能大于7天", Toast.LENGTH_SHORT).show();
				ed_date.setText(sdf.format(tempDate));
			} else if (start.compareTo(end) > 0) {
				Toast.makeText(this, "起始时间不能大于截止时间", Toast.LENGTH_SHORT).show();
				ed_date.setText(sdf.format(tempDate));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ed_time.setText(yesterday);
			ed_date.setText(start);
		}
	}
	/**
	 * Registers pull-down refresh, scroll-to-bottom paging and row taps on the list.
	 */
	private void initListener() {
		
		mpullListView.setPullToRefreshEnabled(true);
		mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-down starts the current query over from page 1, emptying both the
						// activity's list and the adapter's list so the new first page is not
						// appended after old rows.
						initBottomLoading();
						page = 1;
						list.clear();
						if (mHistertorAdapter != null) {
							mHistertorAdapter.histertorInfos.clear();
							mHistertorAdapter.notifyDataSetChanged();
						}
						getHistertory();
					}
					
		});
		// 为listview的滑动事件添加一个监听器
		// 利用OnScrollListener 实现上拉加载更多
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (isRefreshFoot && footloading) {// 滑到底部且还有更多数据时自动加载
						// 加载更多的页数+1
						page++;
						getHistertory();

					}
				}

			}// 在滑动状态改变时调用

			// 滑动时调用
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 如果当前显示到的项数+当前显示的视图项=总数，那么就将isRefreshFoot设置为true，说明处于底端
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;

				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes list, which receives the same rows in the same order as the
				// adapter's list, so it finds the tapped entry.
				info = list.get(position);
				Intent intent = new Intent(HistertorActivity.this,
						HistoricalInquiryActivity.class);
				intent.putExtra("mid", info.getMID());
				intent.putExtra("stan", info.getSTAN());
				intent.putExtra("tid", info.getTID());
				intent.putExtra("cardpan", info.getCARDPAN());
				intent.putExtra("cbrand", info.getCBRAND());
				intent.putExtra("day", info.getTXNDAY());
				intent.putExtra("date", info.getTXNDATE());
				intent.putExtra("money", info.getTXNAMOUNT());
				intent.putExtra("type", info.getTXNTYPE());
				intent.putExtra("authcode", info.getAUTHCODE());
				intent.putExtra("rrn", info.getRRN());
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs the same query as getHistertory, but it posts through MyHttp inside doInBackground and
	 * updates the list and totals in onPostExecute.
	 */
	public class Task extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("page", String.valueOf(page)));
			parameters.add(new BasicNameValuePair("rows", String.valueOf(rows)));
			
			parameters.add(new BasicNameValuePair("txnAmount", txnAmount));
			// The mode-to-parameter mapping matches getHistertory: code 1 or 2 for flags 0 and 1,
			// a date range for flag 2.
			if (flag == 0) {
				code = 1;
				parameters.add(new BasicNameValuePair("code", String
						.valueOf(code)));
			} else if (flag == 1) {
				code = 2;
				parameters.add(new BasicNameValuePair("code", String
						.valueOf(code)));
			} else if (flag == 2) {
				parameters.add(new BasicNameValuePair("startDay", startDate));
				parameters.add(new BasicNameValuePair("endDay", endDate));
			}
			try {
				if (flag == 2) {
					result = MyHttp.httpPost(
							Constant.getHistertoyUrl(HistertorActivity.this),
							parameters);
				} else {
					result = MyHttp.httpPost(
							Constant.getHistertorUrl(HistertorActivity.this),
							parameters);
				}
				listInfos = JsonUtil.getHistertor(HistertorActivity.this,
						result);
				// 获取交易信息
				total = JsonUtil.getHistertorTotalInfo(HistertorActivity.this,
						result);
				amount = JsonUtil.getHistertorCounttxnAmount(
						HistertorActivity.this, result);

			} catch (Exception e) {
				e.printStackTrace();
				// A failed request or parse returns -1, and onPostExecute then leaves the list and
				// totals unchanged.
				result = "";
				return -1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			hideProgressDialog();
			if (result < 0) {
				return;
			}

			// The footer is added only while none is present, so repeated pages do not stack
			// several footers.
			if (listview.getFooterViewsCount() == 0) {
				listview.addFooterView(loadingLayout, null, false);
			}
			// 是否显示加载更多
			if (mHistertorAdapter != null
					&& mHistertorAdapter.histertorInfos != null) {

				// The adapter size is read before this page is appended, so with 10 rows shown, 10
				// new rows and total 25, 20 < 25 keeps the loading footer and footloading true.
				if (listInfos.size()
						+ mHistertorAdapter.histertorInfos.size() < total) {
					addBottomLoading();
					footloading = true;
				} else {
					changeBottomLoading();
					footloading = false;
				}
			} else {
				if (listInfos.size() < total) {
					addBottomLoading();
					footloading = true;
				} else {
					changeBottomLoading();
					footloading = false;
				}
			}
			// 为交易金额和条数赋值
			tv_his_account.setText(String.valueOf(total));
			tv_his_money.setText(amount);

			// 加载更多结束
			if (mpullListView.isRefreshing()) {
				mpullListView.onRefreshComplete();
			}
			// The refresh-complete call also runs when no refresh is showing, ending any pull-down
			// or page load in progress.
			mpullListView.onRefreshComplete();
			if (listInfos != null) {
				list.addAll(listInfos);
				if (mHistertorAdapter == null) {

					mHistertorAdapter = new HistertorAdapter(
							mContext, listInfos);
					listview.setAdapter(mHistertorAdapter);

				} else {
					mHistertorAdapter.histertorInfos.addAll(listInfos);
					
				}
				mHistertorAdapter.notifyDataSetChanged();

			} else {
				Toast.makeText(HistertorActivity.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
			}

		}
	}


	/**
	 * Builds the request from the shared query fields, posts it through BrariDexAsyncHttp, and
	 * merges the parsed page into the list in the callback.
	 */
	public void getHistertory() {
		showProgressDialog("正在加载...");
		RequestParams params = new RequestParams();
		// 定义请求参数
		params.put("page", String.valueOf(page));
		params.put("rows", String.valueOf(rows));
		// The amount filter from ed_account goes into every request, whichever mode is active.
		params.put("txnAmount", txnAmount);
		if (flag == 0) {
			code = 1;
			params.put("code", String.valueOf(code));
		} else if (flag == 1) {
			code = 2;
			params.put("code", String.valueOf(code));
		} else if (flag == 2) {
			params.put("startDay", startDate);
			params.put("endDay", endDate);
		}
		// Mode 2 uses the date-range URL from getHistertoyUrl; both other modes share
		// getHistertorUrl.
		String url = "";
		if(flag == 2){
			url = Constant.getHistertoyUrl(this);
		}else{
			url = Constant.getHistertorUrl(this);
		}
		BrariDexAsyncHttp.uploadFiles_post(this, url, params, new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {
			@Override
			public void onSuccess(String result) {
				hideProgressDialog();
				try {
					// Rows, total and amount are all parsed from the same response string before
					// any view changes, so a parse exception leaves the list and totals as they
					// were.
					listInfos = JsonUtil.getHistertor(HistertorActivity.this,
							result);
					// 获取交易信息
					total = JsonUtil.getHistertorTotalInfo(HistertorActivity.this,
							result);
					amount = JsonUtil.getHistertorCounttxnAmount(
							HistertorActivity.this, result);
					if (listInfos != null){
						if (listview.getFooterViewsCount() == 0) {
							listview.addFooterView(loadingLayout, null, false);
						}
						// 是否显示加载更多
						if (mHistertorAdapter != null
								&& mHistertorAdapter.histertorInfos != null) {

							// For example, 20 rows shown, 5 new rows and total 25 gives 25, which
							// is not less than 25, so the footer switches to all_data_loaded and
							// paging stops.
							if (listInfos.size()
									+ mHistertorAdapter.histertorInfos.size() < total) {
								addBottomLoading();
								footloading = true;
							} else {
								changeBottomLoading();
								footloading = false;
							}
						} else {
							if (listInfos.size() < total) {
								addBottomLoading();
								footloading = true;
							} else {
								changeBottomLoading();
								footloading = false;
							}
						}
						// 为交易金额和条数赋值
						tv_his_account.setText(String.valueOf(total));
						tv_his_money.setText(amount);

						// 加载更多结束
						if (mpullListView.isRefreshing()) {
							mpullListView.onRefreshComplete();
						}
						mpullListView.onRefreshComplete();
						// Appending to list together with the adapter keeps row positions in step
						// for the item click handler.
						list.addAll(listInfos);
						if (mHistertorAdapter == null) {

							mHistertorAdapter = new HistertorAdapter(
									mContext, listInfos);
							listview.setAdapter(mHistertorAdapter);

						} else {
							mHistertorAdapter.histertorInfos.addAll(listInfos);

						}
						mHistertorAdapter.notifyDataSetChanged();

					}
					else {
						// A null parse result is treated as a network problem, and the list keeps
						// what it already shows; page goes back for a later scroll to ask again.
						if (page > 1) {
							page--;
						}
						mpullListView.onRefreshComplete();
						Toast.makeText(getApplicationContext(), R.string.poor_network, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), R.string.poor_network, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed(String message) {
				hideProgressDialog();
				// page was raised before the request in the scroll handler, so a failed page is
				// lowered again and the next scroll to the bottom asks for the same page; page 1
				// is never lowered.
				if (page > 1) {
					page--;
				}
				mpullListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), R.string.poor_network, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches taps for the close icon, the confirm text, the three mode tabs and the two
		// date fields.
		switch (v.getId()){
			case R.id.hrt_home_sale_cancel:
				finish();
				break;
			case R.id.tv_ok:
				// 输入金额查询
				txnAmount = ed_account.getText().toString().trim();
				// Rows are cleared only when an adapter exists; before the first response there is
				// nothing shown to clear.
				if (mHistertorAdapter != null) {
					mHistertorAdapter.histertorInfos.clear();
					listInfos.clear();
					list.clear();
					mHistertorAdapter.notifyDataSetChanged();
				}
				setDatetime();
				// startDate and endDate are read from the fields after setDatetime runs, so the
				// request uses any start that setDatetime rewrites into ed_date.
				startDate = ed_date.getText().toString().trim();
				endDate = ed_time.getText().toString().trim();
				page = 1;

				getHistertory();// 刷新
				break;
			case R.id.bt_yesterday:
				// The request starts again from the first page.
				page = 1;
				list.clear();
				// code is also recomputed from flag inside getHistertory, so the flag value is
				// what decides the request.
				flag = 0;
				code = 1;
				imageView1.setVisibility(View.INVISIBLE);
				imageView2.setVisibility(View.VISIBLE);
				bt_yesterday.setBackgroundResource(R.drawable.hrt_consume_searchbtn1);
				bt_yesterday.setTextColor(Color.parseColor("#FFFFFF"));
				bt_week.setBackgroundColor(Color.parseColor("#00000000"));
				bt_week.setTextColor(Color.parseColor("#FF5816"));
				bt_more.setBackgroundColor(Color.parseColor("#00000000"));
				bt_more.setTextColor(Color.parseColor("#FF5816"));
				if (mHistertorAdapter != null) {
					mHistertorAdapter.histertorInfos.clear();
					mHistertorAdapter.notifyDataSetChanged();
				}
				// The date-range row and confirm button are hidden because modes 0 and 1 send no
				// start or end date.
				ll_changes.setVisibility(View.GONE);
				tv_ok.setVisibility(View.GONE);
				getHistertory();
				break;
			case R.id.bt_week:
				page = 1;
				list.clear();
				flag = 1;
				code = 2;
				imageView1.setVisibility(View.INVISIBLE);
				imageView2.setVisibility(View.INVISIBLE);
				bt_yesterday.setBackgroundColor(Color.parseColor("#00000000"));
				bt_yesterday.setTextColor(Color.parseColor("#FF5816"));
				bt_week.setBackgroundResource(R.drawable.hrt_consume_searchbtn2);
				bt_week.setTextColor(Color.parseColor("#FFFFFF"));
				bt_more.setBackgroundColor(Color.parseColor("#00000000"));
				bt_more.setTextColor(Color.parseColor("#FF5816"));
				if (mHistertorAdapter != null) {
					mHistertorAdapter.histertorInfos.clear();
					mHistertorAdapter.notifyDataSetChanged();
				}
				ll_changes.setVisibility(View.GONE);
				tv_ok.setVisibility(View.GONE);
				getHistertory();
				break;
			case R.id.bt_more:
				page = 1;
				// Switching to range mode fetches at once with the current startDate and endDate,
				// before the confirm button is pressed.
				list.clear();
				flag = 2;
				code = 0;
				imageView1.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.INVISIBLE);
				bt_yesterday.setBackgroundColor(Color.parseColor("#00000000"));
				bt_yesterday.setTextColor(Color.parseColor("#FF5816"));
				bt_week.setBackgroundColor(Color.parseColor("#00000000"));
				bt_week.setTextColor(Color.parseColor("#FF5816"));
				bt_more.setBackgroundResource(R.drawable.hrt_consume_searchbtn3);
				bt_more.setTextColor(Color.parseColor("#FFFFFF"));
				if (mHistertorAdapter != null) {
					mHistertorAdapter.histertorInfos.clear();
					mHistertorAdapter.notifyDataSetChanged();
				}
				// Mode 2 shows the date fields and confirm button so the range and amount can be
				// changed and resubmitted through tv_ok.
				ll_changes.setVisibility(View.VISIBLE);
				tv_ok.setVisibility(View.VISIBLE);
				getHistertory();
				break;
			case R.id.ed_date://起始时间
				showTimeDialog(ed_date);
				break;
			case R.id.ed_time://截止时间
				showTimeDialog(ed_time);
				break;
		}
	}
	/**
	 * Puts the footer back into its loading state, used whenever more rows remain.
	 */
	private void addBottomLoading() {
		initBottomLoading();
	}

	/**
	 * Hides the spinner and shows all_data_loaded, used when the loaded rows reach total.
	 */
	private void changeBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress)
				.setVisibility(View.GONE);
		((TextView) loadingLayout.findViewById(R.id.emptyText))
				.setText(R.string.all_data_loaded);
	}

	/**
	 * 初始化加载更多
	 */
	private void initBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(
				View.VISIBLE);
		TextView tv = ((TextView) loadingLayout.findViewById(R.id.emptyText));
		// Resets the text colour as well as the text, so the footer looks the same at the start of
		// each load.
		tv.setTextColor(Color.GRAY);
		tv.setText(R.string.loading);
	}
	/**
	 * Opens a date picker preset to today and writes the picked date into the given field, and
	 * also into startDate or endDate depending on which field it is.
	 */
	public void showTimeDialog(final EditText ed_tText) {
		calendar = Calendar.getInstance();
		DatePickerDialog datePicker = new DatePickerDialog(
				this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
										  int monthOfYear, int dayOfMonth) {
						// DatePicker months start at 0, hence the +1; the parts are not
						// zero-padded, so month index 2 and day 5 give month 3 and day 5 with
						// single digits.
						ed_tText.setText(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth);
						if (ed_tText.getId() == R.id.ed_date){
							// Setting startDate here matters outside confirm, since tv_ok reads
							// the fields again and overwrites both dates before its request.
							startDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						}
						if (ed_tText.getId() == R.id.ed_time){
							endDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						}
					}
				}, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		datePicker.show();
	}

}
