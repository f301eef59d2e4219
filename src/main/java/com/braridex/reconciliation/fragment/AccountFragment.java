/*
 * Shows a merchant's account dashboard: an automatic login with the saved merchant id, then the
 * settled and unsettled sums, a line chart of sales totals and a count of new real-time
 * transactions. The first onCreateView inflates the layout once and stores today's date; if the
 * network is up, it starts the login call and RealTimeTask, and a successful login then fires
 * getCheckRequest and getLineChartRequest. The day, month and year buttons set flag and the chart
 * URL, and reload only after a login has succeeded. Fields such as success, msg, obj, listinfo and
 * lineData are shared by all callbacks and tasks, so a later response overwrites what an earlier
 * one left. CheckTack, LoginTask and Task make the same kinds of requests with a blocking MyHttp
 * call on an AsyncTask background thread.
 */
package com.braridex.reconciliation.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.common.net.BrariDexAsyncHttp;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.reconciliation.activity.DeclineActivity;
import com.braridex.reconciliation.activity.HistertorActivity;
import com.braridex.reconciliation.activity.RealTimeTradingActivity;
import com.braridex.reconciliation.activity.ReceiptItemActivity;
import com.braridex.reconciliation.activity.RoseActivity;
import com.braridex.reconciliation.activity.TopTwentyActivity;
import com.braridex.reconciliation.model.DynamicInfo;
import com.braridex.reconciliation.utils.CommonMethod;
import com.braridex.reconciliation.utils.Constant;
import com.braridex.reconciliation.utils.JsonUtil;
import com.braridex.reconciliation.utils.MyHttp;
import com.braridex.reconciliation.view.ChartView;
import com.braridex.reconciliation.view.MyMarkerView;
import com.braridex.reconciliation.view.SharedPreferencesManager;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户fragement
 */
public class AccountFragment extends Fragment implements View.OnClickListener{
	private TextView tv_account = null;
	private TextView tv_tcycle = null;
	private TextView tv_dealLayout = null;//销售
	private TextView tv_today_account = null;//结算
	private TextView tv_status = null;//可交易
	private String deal ;//未结算额数据
	private String today;//已结算额数据
	private TextView tv_mid = null;
	String[] weeks;
	private  String[] Data;
	private  double[] moneys;
	/**
	 * Whole-number form of the beiShu value from the last successful chart response; public and
	 * static, so it is read without an instance.
	 */
	public static int Y;
	/**
	 * Unit text from numberUnits in the last successful chart response, placed between the two
	 * rec_amount strings in the chart label.
	 */
	public static String unit;
	private List<DynamicInfo> listinfo;
	/**
	 * Holds listinfo in reverse order; it is cleared and refilled on each chart response, so
	 * points from an earlier period never remain.
	 */
	private List<DynamicInfo> listinfo_sort;
	private String status;
	private Button bt_today;
	private Button bt_month;
	private Button bt_yeah;
	private JSONObject jsonObjects;
	private String massage;//登录返回信息
	private Boolean success;
	private String usernameString;
	private RelativeLayout rl_account_gone;
	private RelativeLayout rl_tcycle_gone;
	private RelativeLayout mProgressDialog;
	private TextView title;
	private String urlString = null;
	private String url = null;
	private LineChart lineChart;
	private LineData lineData;
	private String result = null;
	private String msg;
	/**
	 * Chart period chosen by the buttons: 0 is day, 1 is month (x labels left blank), and 2 is
	 * year (requests url instead of urlString).
	 */
	private int flag=0;

	private ImageView imageView1;
	private ImageView imageView2;
	SharedPreferencesUtil sharedPreferencesUtil;
	private String userName;
	private LinearLayout hrt_ll_search = null;//实时
	private LinearLayout hrt_ll_deal_query;//交易查询
	private LinearLayout hrt_ll_receipt;//小票
	private LinearLayout hrt_ll_top_twenty;//消费top20
	private LinearLayout accountLayout = null;
	private JSONObject jObject;
	private LinearLayout hrt_ll_rose;//消费排名
	private LinearLayout hrt_ll_decline;//滞销
	private LinearLayout hrt_ll_notice;   //公告
	private ImageView hrt_home_sale_cancel; // 返回图标
	private TextView tv_counts; // 实时交易笔数
	String date ; // 分割日期
	String getSaveDate ; // 保存日期
	/**
	 * Raw real-time transaction count from the last successful RealTimeTask response, kept as
	 * text; it is an empty string until then.
	 */
	String obj = "";
	ChartView view;
	private Context mContext;
	SimpleDateFormat sdf;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only once; when the fragment's view is recreated, the cached layout is
		// returned as is and no new requests are sent.
		if(accountLayout==null){
			mContext = getActivity();
			accountLayout= (LinearLayout) inflater.inflate(R.layout.activity_account, container, false);
			hrt_home_sale_cancel = (ImageView) accountLayout.findViewById(R.id.hrt_home_sale_cancel); // 返回图标
			hrt_home_sale_cancel.setOnClickListener(this);
			hrt_ll_search = (LinearLayout) accountLayout.findViewById(R.id.hrt_home_ll_search);
			hrt_ll_search.setOnClickListener(this);//实时交易跳转
			hrt_ll_deal_query = (LinearLayout) accountLayout.findViewById(R.id.hrt_ll_deal_query);
			hrt_ll_deal_query.setOnClickListener(this);//交易查询跳转
			hrt_ll_receipt = (LinearLayout) accountLayout.findViewById(R.id.hrt_ll_receipt);
			hrt_ll_receipt.setOnClickListener(this);//打印小票
			hrt_ll_top_twenty = (LinearLayout) accountLayout.findViewById(R.id.hrt_ll_top_twenty);
			hrt_ll_top_twenty.setOnClickListener(this);//消费前20
			hrt_ll_rose = (LinearLayout) accountLayout.findViewById(R.id.hrt_ll_rose);
			hrt_ll_rose.setOnClickListener(this);//消费排名
			hrt_ll_decline = (LinearLayout) accountLayout.findViewById(R.id.hrt_ll_decline);
			hrt_ll_decline.setOnClickListener(this);//滞销
			hrt_ll_notice = (LinearLayout) accountLayout.findViewById(R.id.hrt_ll_notice);
			tv_today_account = (TextView) accountLayout.findViewById(R.id.tv_today_account);
			hrt_ll_notice.setOnClickListener(this);//公告
			tv_counts = (TextView) accountLayout.findViewById(R.id.tv_counts);
			imageView1 = (ImageView) accountLayout.findViewById(R.id.hrt_consume_iv_line);
			imageView2 = (ImageView) accountLayout.findViewById(R.id.hrt_consume_iv_line2);
			imageView1.setVisibility(View.INVISIBLE);
			imageView2.setVisibility(View.VISIBLE);
			bt_today = (Button) accountLayout.findViewById(R.id.bt_today);
			bt_today.setOnClickListener(this);
			bt_month = (Button) accountLayout.findViewById(R.id.bt_month);
			bt_month.setOnClickListener(this);
			bt_yeah = (Button) accountLayout.findViewById(R.id.bt_yeah);
			bt_yeah.setOnClickListener(this);
			listinfo_sort=new ArrayList<DynamicInfo>();
			tv_mid = (TextView) accountLayout.findViewById(R.id.tv_mid);//商户名
			tv_account = (TextView) accountLayout.findViewById(R.id.tv_account);
			tv_dealLayout = (TextView) accountLayout.findViewById(R.id.tv_dealLayout);//未结算额数据
			tv_status = (TextView) accountLayout.findViewById(R.id.tv_status);
			tv_tcycle = (TextView) accountLayout.findViewById(R.id.tv_tcycle);//已结算额数据
			rl_account_gone = (RelativeLayout) accountLayout.findViewById(R.id.rl_account_gone);
			rl_tcycle_gone = (RelativeLayout) accountLayout.findViewById(R.id.rl_tcycle_gone);
			// Loading overlay inflated with no parent; showProgressDialog attaches it to the
			// window's decor view and hideProgressDialog detaches it.
			mProgressDialog = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_progressbar, null);
			title = (TextView) mProgressDialog.findViewById(R.id.tv_loading_title);

			view = new ChartView(getActivity(), null);

			// 获得当前时间System.Data 转换String
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			 // Today's date as yyyy-MM-dd, so equal strings mean the same calendar day.
			 date = sdf.format(new Date());
			 getSaveDate = SharedPreferencesManager.getString(mContext, "date");

			// 获取SharedPreferences 如果为空则保存改时间
			if (getSaveDate == null){
				SharedPreferencesManager.setString(mContext, "date", date);
			}else {
				// 获取保存的时间
				// 判断当前时间是否相等
				if (!date.equals(getSaveDate)) {
					// On a new day the saved date is replaced and the baseline count get_total is
					// reset to 0, so RealTimeTask counts the whole day's transactions again; e.g.
					// a stored date of yesterday with get_total 12 becomes today with get_total 0.
					SharedPreferencesManager.setString(mContext, "date", date);
					SharedPreferencesManager.setInt(mContext, "get_total", 0);
				}
			}

			// Requests are started only when a network is available; otherwise only the layout is
			// shown.
			if (CommonMethod.isNetworkAvailable(getActivity())){
				getLoginRequest();//登陆请求

				RealTimeTask task = new RealTimeTask();
				task.execute();

			}
			lineChart = (LineChart) accountLayout.findViewById(R.id.line_chart_rec);
			// Marker view that the chart shows for a touched point, inflated from
			// custom_marker_view.
			MyMarkerView mv = new MyMarkerView(getActivity(),R.layout.custom_marker_view);
			lineChart.setMarkerView(mv);
		}


		return accountLayout;
	}

	/**
	 * 自动登录请求
	 */
	public void getLoginRequest() {
		// Logs in with the merchant id saved under mid; on success it records the login and starts
		// the account and day-chart requests, so those two run only after this call answers.
		showProgressDialog("正在加载...");
		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(getActivity());
		userName = sharedPreferencesUtil.getKey("mid");//获取用户mid

		RequestParams params = new RequestParams();
		params.put("loginName", userName);

		String url = Constant.getUserLoginUrl(getActivity());//获取url

		// Posts through BrariDexAsyncHttp; both callbacks hide the overlay before anything else.
		BrariDexAsyncHttp.uploadFiles_post(getActivity(), url, params, new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {
			@Override
			public void onSuccess(String content) {
				hideProgressDialog();
				// The response may arrive after the fragment has left its activity; getActivity()
				// is then null and nothing more is done.
				if (getActivity() == null) {
					return;
				}
				if (content != null) {
					try {
						jsonObjects = new JSONObject(content);
						success = jsonObjects.getBoolean("success");
						massage = jsonObjects.getString("msg");
						if (success) {
							// This static flag gates later chart reloads from the period buttons
							// in onClick.
							HRTApplication.isLoginSuccess = true;
							SharedPreferencesManager.setBoolean(getActivity(), "isLogin", true);
							SharedPreferencesManager.setString(getActivity(), "login_name", userName);
							// Account figures and the day chart are requested one after the other
							// without waiting; urlString is set to the day URL first because
							// getLineChartRequest reads it when flag is not 2.
							getCheckRequest();
							urlString = Constant.getDynamicUrl(getActivity());
							getLineChartRequest();
						} else {
							if (getActivity() != null) {
							}
						}
					} catch (JSONException e) {
						// A body that is not JSON, or that lacks success or msg, ends here with
						// the poor-network toast.
						e.printStackTrace();
						Toast.makeText(getActivity().getApplicationContext(), R.string.poor_network, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailed(String content) {
				hideProgressDialog();
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity().getApplicationContext(), R.string.poor_network, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**线形图表请求
	 * */
	public void getLineChartRequest(){
		showProgressDialog("正在加载...");

		RequestParams params = new RequestParams();
		params.put("", "");//写死
		String uerlRequest;
		// Year view (flag 2) posts to url, which the year button sets; day and month views post to
		// urlString.
		if (flag!=2){
			uerlRequest = urlString;
		}else {
			uerlRequest = url;
		}

		BrariDexAsyncHttp.uploadFiles_post(getActivity(), uerlRequest, params, new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {
			@Override
			public void onSuccess(String content) {
				hideProgressDialog();
				if (getActivity() == null) {
					return;
				}
				if (content != null) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						success = jsonObject.getBoolean("success");
						msg = jsonObject.getString("msg");
						if (success) {
							// numberUnits and beiShu are read only from a successful response, so
							// a failed one leaves the previous unit and Y in place.
							unit = jsonObject.getString("numberUnits");
							Y = (int) jsonObject.getDouble("beiShu");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}

				try {

					// JsonUtil parses the same body into DynamicInfo items whether or not success
					// was true; any exception from here on skips the chart update through the
					// outer catch.
					listinfo = JsonUtil.getDynamicInfos(getActivity(), content);

					weeks = new String[listinfo.size()];
					Data = new String[listinfo.size()];
					moneys = new double[listinfo.size()];
					listinfo_sort.clear();
					// Copies listinfo backwards, so a list [A, B, C] is plotted as C at x 0, B at
					// x 1 and A at x 2.
					for (int i = listinfo.size() - 1; i >= 0; i--) {
						listinfo_sort.add(listinfo.get(i));
					}

					// 生成数据
					ArrayList<Entry> entries = new ArrayList<>();
					ArrayList<String> xValue = new ArrayList<>();
					for (int i = 0; i < listinfo_sort.size(); i++) {
						// Month view uses blank x labels; day and year views label each point with
						// its TXNDAY value.
						if (flag == 1) {
							xValue.add("");
						} else {
							xValue.add(listinfo_sort.get(i).getTXNDAY());
						}
						// The y value is TXNAMOUNTALL parsed as a float and the x value is the
						// point's position; text that is not a number throws and leaves the chart
						// unchanged.
						Entry entry = new Entry(Float.valueOf(listinfo_sort.get(i).getTXNAMOUNTALL()), i);
						entries.add(entry);
					}
					LineDataSet set = new LineDataSet(entries, "");
					set.setLineWidth(1f);
					set.setCircleSize(2f);
					set.setHighLightColor(Color.rgb(244, 117, 117)); // 点击之后的竖线
					set.setColor(Color.GREEN);
					set.setCircleColor(Color.GREEN);
					// getString needs the fragment attached; when it is not, the set keeps its
					// empty label.
					if (isAdded())
					   set.setLabel(getString(R.string.rec_amount1) + unit + getString(R.string.rec_amount2));
					set.setDrawCubic(false);//true是曲线,false折线
					set.setDrawFilled(false);
					set.setCubicIntensity(0.2f);
					ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
					sets.add(set);
					lineData = new LineData(xValue, sets);

					lineData.setDrawValues(true);
					// Formats the values drawn above the points: the whole part is grouped in
					// threes with commas, and two decimals appear only when the rounded cents are
					// not zero; zero and negative values draw as empty text.
					lineData.setValueFormatter(new ValueFormatter(){
						public String getFormattedValue(float value) {
							StringBuilder rs = new StringBuilder();
							if (value > 0) {
								int decIndex;
								int v1 = (int) value;
								// Cents are rounded half up by adding 0.005 before truncating;
								// 1234567.5 gives v1 1234567 and v2 50.
								int v2 = (int) ((value - v1 + 0.005) * 100);
								String s1 = "" + v1;
								rs.append(s1);
								decIndex = s1.length();
								// 已插入的逗号个数，用于修正插入位置
								int insertedCommas = 0;
								// Walks the digits of s1 from the second one; a comma goes before
								// position i when decIndex minus i is a multiple of three. For
								// 1234567 (decIndex 7), commas go in at i 1 and i 4, giving
								// 1,234,567, and the value draws as 1,234,567.50.
								for (int i = 0; i < decIndex - 1; i++) {
									if (i > 0) {
										if ((decIndex - i) % 3 == 0) {
											// Every comma already inserted shifts later digit
											// positions one place right, so insertedCommas is added to the
											// index.
											rs.insert(i + insertedCommas, ',');
											insertedCommas++;
										}
									}
								}
								// Cents below ten get a leading zero, so 12.05 draws as 12.05 and
								// not 12.5.
								if (v2 > 0) {
									rs.append('.').append(v2 < 10 ? "0" + v2 : "" + v2);
								}
							}
							return rs.toString();
						}
					});


					// The new data replaces what the chart showed, and invalidate() redraws it.
					if (listinfo != null) {
						lineChart.setData(lineData);
						if (isAdded())
							lineChart.setNoDataTextDescription(getString(R.string.no_real_time_sales));
						lineChart.setDescription("");

						lineChart.invalidate();
					} else {
						Toast.makeText(getActivity(), R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String content) {
				hideProgressDialog();
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity().getApplicationContext(), R.string.poor_network, Toast.LENGTH_SHORT).show();
			}
		});


	}

	/**
	 * 获取账户信息：已结算，未结算
	 */
	public void getCheckRequest() {
		// Fetches the merchant's name, available amount and the unsettled and settled sums; only
		// the first element of the obj array is read.
		showProgressDialog("正在加载...");

		RequestParams params = new RequestParams();
		params.put("", "");//写死
		String URL_clearing = Constant.getUserClearingUrl(getActivity());//获取url


		BrariDexAsyncHttp.uploadFiles_post(getActivity(), URL_clearing, params, new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {
			@Override
			public void onSuccess(String content) {
				hideProgressDialog();
				if (getActivity() == null) {
					return;
				}
				try {
					if (content != null) {
						jObject = new JSONObject(content);
						// An empty obj array sets deal and today to 0 but changes no text view.
						if (jObject.getJSONArray("obj").length() > 0) {
							usernameString = jObject.getJSONArray("obj").getJSONObject(0).optString("RNAME");
							status = jObject.getJSONArray("obj").getJSONObject(0).optString("REALTIMEALLTXN");
							double dealLayout = jObject.getJSONArray("obj").getJSONObject(0).optDouble("TXNAMOUNTSUM");
							// The pattern has no grouping and at most two decimals, with trailing
							// zeros dropped: 1234.567 becomes 1234.57 and 12.50 becomes 12.5.
							DecimalFormat decimalFormat = new DecimalFormat();//截取小数
							decimalFormat.applyPattern("######.##");
							deal = decimalFormat.format(dealLayout);
							double todayLayout = jObject.getJSONArray("obj").getJSONObject(0).optDouble("SETTLETXNAMOUNTSUM");
							DecimalFormat dFormat = new DecimalFormat();//截取小数
							dFormat.applyPattern("#####.##");
							today = dFormat.format(todayLayout);

							// success comes from the top-level object and decides whether the
							// parsed values are shown or a no-data toast appears.
							success = jObject.optBoolean("success");

							if (success) {
								tv_mid.setText(usernameString);
								// The lines that call getString need the fragment attached, so
								// they are grouped under isAdded(); tv_mid is set before the
								// check.
								if (isAdded()) {
									tv_account.setText(R.string.sales_not_settle_with_quote);
									tv_dealLayout.setText("￥" + deal + getString(R.string.yuan));        //未结算额

									tv_today_account.setText(R.string.settlement_today_with_quote);
									tv_tcycle.setText("￥" + today + getString(R.string.yuan));    //已结算额

									tv_status.setText("￥" + status + getString(R.string.yuan)); //可交易金额

								}
							} else {
								Toast.makeText(getActivity(), R.string.request_no_data, Toast.LENGTH_SHORT).show();
							}
						} else {
							deal = "0";
							today = "0";
						}
					} else {
						Toast.makeText(getActivity(), R.string.request_no_data, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity().getApplicationContext(), R.string.poor_network, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed(String content) {
				hideProgressDialog();
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity().getApplicationContext(), R.string.poor_network, Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * 各种点击
	 */
	@Override
	public void onClick(View v) {
		// One listener serves the back icon, the three period buttons and the shortcut tiles, told
		// apart by view id.
		switch (v.getId()) {
			case R.id.hrt_home_sale_cancel: // 退出
				getActivity().finish();
				break;

			case R.id.bt_today:
				// Each period button sets flag, highlights itself and clears the other two, then
				// reloads the chart only if a login has already succeeded.
				flag = 0;
				imageView1.setVisibility(View.INVISIBLE);
				imageView2.setVisibility(View.VISIBLE);
				bt_today.setBackgroundResource(R.drawable.hrt_consume_searchbtn1);
				bt_today.setTextColor(Color.parseColor("#FFFFFF"));
				bt_month.setBackgroundColor(Color.parseColor("#00000000"));
				bt_month.setTextColor(Color.parseColor("#FF5816"));
				bt_yeah.setBackgroundColor(Color.parseColor("#00000000"));
				bt_yeah.setTextColor(Color.parseColor("#FF5816"));
				urlString = Constant.getDynamicUrl(getActivity());
				if(HRTApplication.isLoginSuccess){
					getLineChartRequest();
				}
				break;
			case R.id.bt_month:
				flag = 1;
				imageView1.setVisibility(View.INVISIBLE);
				imageView2.setVisibility(View.INVISIBLE);
				bt_today.setBackgroundColor(Color.parseColor("#00000000"));
				bt_today.setTextColor(Color.parseColor("#FF5816"));
				bt_month.setBackgroundResource(R.drawable.hrt_consume_searchbtn2);
				bt_month.setTextColor(Color.parseColor("#FFFFFF"));
				bt_yeah.setBackgroundColor(Color.parseColor("#00000000"));
				bt_yeah.setTextColor(Color.parseColor("#FF5816"));
				// Month posts to urlString like the day view, only with the month URL.
				urlString = Constant.getDynamicMonthUrl(getActivity());
				if(HRTApplication.isLoginSuccess){
					getLineChartRequest();
				}
				break;
			case R.id.bt_yeah:
				flag = 2;
				imageView1.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.INVISIBLE);
				bt_today.setBackgroundColor(Color.parseColor("#00000000"));
				bt_today.setTextColor(Color.parseColor("#FF5816"));
				bt_month.setBackgroundColor(Color.parseColor("#00000000"));
				bt_month.setTextColor(Color.parseColor("#FF5816"));
				bt_yeah.setBackgroundResource(R.drawable.hrt_consume_searchbtn3);
				bt_yeah.setTextColor(Color.parseColor("#FFFFFF"));
				// The year button sets url, not urlString, matching the flag 2 branch of
				// getLineChartRequest.
				url = Constant.getDynamicYearUrl(getActivity());
				if(HRTApplication.isLoginSuccess){
					getLineChartRequest();
				}
				break;
			case R.id.hrt_home_ll_search: // 实时交易

				// The current server count becomes the new baseline get_total; e.g. obj 15 stores
				// 15, so a later count of 18 shows 3 new transactions. Integer.parseInt throws on
				// text that is not a number.
				if (obj != null && obj.length() != 0){
					// 保存获取到的条数
					int get_total = Integer.parseInt(obj);
					SharedPreferencesManager.setInt(mContext, "get_total", get_total);
				}
					// The shown count is cleared before the real-time screen opens, and onResume
					// displays it on return.
					HRTApplication.real_total = 0;//  实时账户的笔数   该数值会每一次时间中变0保存的全局数值也变0
					Intent intent4 = new Intent(getActivity(), RealTimeTradingActivity.class);
					startActivity(intent4);

				break;
			case R.id.hrt_ll_deal_query:
				Intent intent = new Intent(getActivity(), HistertorActivity.class);
				startActivity(intent);
				break;
			case R.id.hrt_ll_receipt: // 打印小票

				// 吐司提醒
				Intent intent_receit = new Intent(getActivity(), ReceiptItemActivity.class);
				// A hint toast is shown as the receipt screen opens.
				Toast.makeText(getActivity(), R.string.upload_receipt_hint, Toast.LENGTH_LONG).show();
				startActivity(intent_receit);

				break;
			case R.id.hrt_ll_top_twenty:
				Intent intent3 = new Intent(getActivity(), TopTwentyActivity.class);
				startActivity(intent3);
				break;
			case R.id.hrt_ll_rose: // 消费排名

				Intent roseintent = new Intent(getActivity(), RoseActivity.class);
				startActivity(roseintent);

				break;
			case R.id.hrt_ll_decline:  // 滞销

				Intent intent5 = new Intent(getActivity(), DeclineActivity.class);
				startActivity(intent5);

				break;
			default:
				break;
		}

	}


	/**
	 * activity可见状态
	 */
	@Override
	public void onResume() {

		// Redraws the count from the application-wide real_total each time the fragment resumes,
		// so a value cleared by the real-time shortcut shows up on return.
		tv_counts.setText(String.valueOf(HRTApplication.real_total));    //交易数量
		super.onResume();
	}

	/**
	 * 获取账户信息异步请求类
	 */
	public class CheckTack extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				// Same account request as getCheckRequest, but with a blocking MyHttp.httpPost on
				// the background thread; the parsed values go to the shared fields for
				// onPostExecute to display.
				String URL_clearing = Constant.getUserClearingUrl(getActivity());
				String resultclearing = MyHttp.httpPost(URL_clearing, null);
				if (resultclearing != null) {
					jObject = new JSONObject(resultclearing);
					if (jObject.getJSONArray("obj").length() > 0) {
						usernameString = jObject.getJSONArray("obj").getJSONObject(0).optString("RNAME");    //商户名

						status = jObject.getJSONArray("obj").getJSONObject(0).optString("REALTIMEALLTXN");        //可交易金额

						double dealLayout = jObject.getJSONArray("obj").getJSONObject(0).optDouble("TXNAMOUNTSUM");
						DecimalFormat decimalFormat = new DecimalFormat();//截取小数
						decimalFormat.applyPattern("######.##");
						deal = decimalFormat.format(dealLayout);//未结算额

						double todayLayout = jObject.getJSONArray("obj").getJSONObject(0).optDouble("SETTLETXNAMOUNTSUM");
						DecimalFormat dFormat = new DecimalFormat();//截取小数
						dFormat.applyPattern("#####.##");
						today = dFormat.format(todayLayout);//已结算额

						success = jObject.optBoolean("success");        //是否为true

					} else {
						deal = "0";
						today = "0";
					}
				} else {
					Toast.makeText(getActivity(), R.string.request_no_data, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread; success is the shared field, so its value is whichever
			// response set it last.
			if (success) {
				tv_mid.setText(usernameString);
				if(isAdded()) {
					tv_account.setText(R.string.sales_not_settle_with_quote);
					tv_dealLayout.setText("￥" + deal + getString(R.string.yuan));        //未结算额

					tv_today_account.setText(R.string.settlement_today_with_quote);
					tv_tcycle.setText("￥" + today + getString(R.string.yuan));    //已结算额

					tv_status.setText("￥" + status + getString(R.string.yuan)); //可交易金额
				}
			} else {
				Toast.makeText(getActivity(), R.string.request_no_data, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 实时交易笔数
	 */
	public class RealTimeTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Posts to the real-time count URL with no parameters; on success the count text
				// replaces obj, otherwise obj keeps its last value.
				String realtimecount_info = Constant.getrealtimecountUrl(getActivity());

				String result_real = MyHttp.httpPost(realtimecount_info, null);
				if (result_real != null) {
					JSONObject jsonObject = new JSONObject(result_real);
					success = jsonObject.getBoolean("success");
					msg = jsonObject.getString("msg");

					if (success) {
						obj = jsonObject.getString("obj");
					}
				} else {
					Toast.makeText(getActivity(), R.string.no_real_time_sales, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}


			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// success is null only until some response has set it; the field is shared with the
			// login, account and chart handlers.
			if (success != null) {    //请求有回应不为null
				// The shown count is the server count minus the baseline saved when the real-time
				// screen was last opened today; e.g. 20 minus 14 shows 6.
				int get_total = SharedPreferencesManager.getInt(mContext, "get_total",0);
				try {
					if (obj != null && obj.length() != 0){
						HRTApplication.real_total = Integer.parseInt(obj)-get_total;
					}
					tv_counts.setText(String.valueOf(HRTApplication.real_total));
				} catch (Exception e) {
					// A count that is not a number is caught here, leaving real_total and the
					// shown count unchanged.
					e.printStackTrace();
				}

			} else {    //请求无回应为null
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.poor_network, Toast.LENGTH_SHORT).show();
				}

			}

			super.onPostExecute(result);

		}

	}

	/*** 自动登录异步类*/
	public class LoginTask extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// Background form of getLoginRequest: reads mid, posts loginName with MyHttp and
			// returns the success flag; onPostExecute then starts the account and day-chart
			// requests.
			sharedPreferencesUtil = SharedPreferencesUtil.getInstance(getActivity());
			userName = sharedPreferencesUtil.getKey("mid");//获取用户mid

			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			valuePairs.add(new BasicNameValuePair("loginName", userName));

			try {
				String urlLogin = Constant.getUserLoginUrl(getActivity());

				String result = MyHttp.httpPost(urlLogin, valuePairs);

				if (result != null) {
					jsonObjects = new JSONObject(result);
					success = jsonObjects.getBoolean("success");
					massage = jsonObjects.getString("msg");

					if (success) {
						HRTApplication.isLoginSuccess = true;
						SharedPreferencesManager.setBoolean(getActivity(), "isLogin", true);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a body that is not JSON, returns false, so onPostExecute
				// takes the non-login branch.
				return false;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {

			// The login name is stored only after a successful login, and then the same follow-up
			// calls as in getLoginRequest are made.
			if (success) {

				SharedPreferencesManager.setString(getActivity(), "login_name", userName);

				getCheckRequest();//账户 异步请求
				urlString = Constant.getDynamicUrl(getActivity());//线形图表日URl
				getLineChartRequest();//表格异步请求

			} else {
				if (getActivity() != null) {
				}
			}

			super.onPostExecute(success);
		}

	}

	/**
	 * 表格异步请求
	 */
	public class Task extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Background form of the chart request: picks url for flag 2 and urlString
				// otherwise, reads unit and Y the same way and builds lineData; onPostExecute
				// hands it to the chart on the main thread.
				if (flag != 2) {

					result = MyHttp.httpPost(urlString, null);
					if(result!=null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							success = jsonObject.getBoolean("success");
							msg = jsonObject.getString("msg");
							if (success) {
								unit = jsonObject.getString("numberUnits");
								Y = (int) jsonObject.getDouble("beiShu");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					}

				} else {
					result = MyHttp.httpPost(url, null);
					LogUtils.dlyj(result+"返回参数");
					if(result!=null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							success = jsonObject.getBoolean("success");
							msg = jsonObject.getString("msg");
							if (success) {
								unit = jsonObject.getString("numberUnits");
								Y = (int) jsonObject.getDouble("beiShu");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					}

				}

				// result may come from either branch; the points are reversed, labelled and
				// formatted exactly as in getLineChartRequest.
				listinfo=JsonUtil.getDynamicInfos(getActivity(), result);
				weeks = new String[listinfo.size()];
				Data = new String[listinfo.size()];
				moneys = new double[listinfo.size()];
				listinfo_sort.clear();
				for (int i = listinfo.size() - 1; i >= 0; i--) {
					listinfo_sort.add(listinfo.get(i));
				}

				// 生成数据
				ArrayList<Entry> entries = new ArrayList<>();
				ArrayList<String> xValue= new ArrayList<>();
				for (int i = 0; i < listinfo_sort.size(); i++) {
					if (flag == 1) {
						xValue.add("");
					} else {
						xValue.add(listinfo_sort.get(i).getTXNDAY());
					}
					Entry entry = new Entry(Float.valueOf(listinfo_sort.get(i).getTXNAMOUNTALL()),i);
					entries.add(entry);
				}
				LineDataSet set = new LineDataSet(entries, "");
				set.setLineWidth(1f);
				set.setCircleSize(2f);
				set.setHighLightColor(Color.rgb(244, 117, 117)); // 点击之后的竖线
				set.setColor(Color.GREEN);
				set.setCircleColor(Color.GREEN);
				if(isAdded())
					set.setLabel(getString(R.string.rec_amount1)  + unit + getString(R.string.rec_amount2));
				set.setDrawCubic(false);//true是曲线,false折线
				set.setDrawFilled(false);
				set.setCubicIntensity(0.2f);
				ArrayList<LineDataSet> sets=new ArrayList<LineDataSet>();
				sets.add(set);
				lineData = new LineData(xValue, sets);

				lineData.setDrawValues(true);
				lineData.setValueFormatter(new ValueFormatter(){
					public String getFormattedValue(float value) {
						StringBuilder rs = new StringBuilder();
						if(value>0) {
							int decIndex;
							int v1 = (int)value;
							int v2 = (int)((value - v1 + 0.005) * 100);
							String s1 = "" + v1;
							rs.append(s1);
							decIndex = s1.length();
							// 已插入的逗号个数，用于修正插入位置
							int insertedCommas = 0;
							for(int i=0; i<decIndex-1; i++)
							{
								if(i>0) {
									// A comma goes before every digit whose remaining count is a
									// multiple of three, shifted by the commas already inserted
									// (insertedCommas).
									if ((decIndex - i)%3 == 0) {
										rs.insert( i+insertedCommas,  ',');
										insertedCommas++;
									}
								}
							}
							if (v2 > 0) {
								rs.append('.').append(v2 < 10 ? "0" + v2 : ""+v2);
							}
						}
						return rs.toString();
					}
				});

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			synchronized (this) {
				// The chart gets the new data only when a list was parsed; otherwise an error
				// toast is shown.
				if (listinfo != null) {
					lineChart.setData(lineData);
					if(isAdded())
						lineChart.setNoDataTextDescription(getString(R.string.no_real_time_sales));
					lineChart.setDescription("");

					lineChart.invalidate();
				} else {
					Toast.makeText(getActivity(), R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 展示进度
	 * @param content
	 */
	public void showProgressDialog(String content) {
		// A null title keeps the previous text.
		if (content != null) {
			title.setText(content);
		}
		// The overlay is attached on the UI thread; removing it from any current parent first
		// keeps addView from failing on a view that already has a parent, so repeated calls leave
		// a single overlay.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ViewGroup parent = (ViewGroup) mProgressDialog.getParent();
				if (parent != null) {
					parent.removeView(mProgressDialog);
				}
				// Attached to the decor view so that it covers the whole window, not just this
				// fragment's layout.
				ViewGroup viewGroup = (ViewGroup) getActivity().getWindow().getDecorView();
				viewGroup.addView(mProgressDialog);
			}
		});

	}

	/**
	 * 取消进度
	 */
	public void hideProgressDialog() {
		// Returns early when detached, because the activity is needed to reach the UI thread.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// One overlay is shared by all requests, so the first response to arrive removes
				// it even if another request is still running.
				ViewGroup parent = (ViewGroup) mProgressDialog.getParent();
				if (parent != null) {
					parent.removeView(mProgressDialog);
				}
			}
		});

	}
}
