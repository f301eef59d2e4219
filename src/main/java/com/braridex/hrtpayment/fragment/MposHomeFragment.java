/*
 * Payment home screen: it builds a grid of tiles and routes each tap in onClick to another screen.
 * Most tiles are gated by a permission string and a merchant id ("mid"), both read from
 * SharedPreferencesUtil. The wallet tile posts mid to a server URL chosen by flag, parses the JSON
 * reply into shared fields and opens the wallet or void screen. The QR tile reuses a stored QR URL
 * or fetches one. A loading overlay is added to the host window's decor view by showProgressDialog
 * and removed by hideProgressDialog. The root view is kept across onCreateView calls, and a shared
 * card-reader connection in PubString is created lazily and torn down in onDestroy.
 */
package com.braridex.hrtpayment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.google.gson.Gson;
import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.common.net.BrariDexAsyncHttp;
import com.braridex.common.util.CommonUtil;
import com.braridex.convenience.activity.LifeActivity;
import com.braridex.hrtpayment.activity.BalanceActivity;
import com.braridex.hrtpayment.activity.CardMasterLoanActivity;
import com.braridex.hrtpayment.activity.FailSalesSlipActivity;
import com.braridex.hrtpayment.activity.IdentityVerificationStart;
import com.braridex.hrtpayment.activity.SaleActivity;
import com.braridex.hrtpayment.activity.SettingActivity;
import com.braridex.hrtpayment.activity.VoidActivity;
import com.braridex.hrtpayment.activity.WalletActivity;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.activity.ActivityMemberTopRightDialog;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.ToastUtil;
import com.braridex.reconciliation.activity.ReconciliationWrapperActivity;
import com.braridex.reconciliation.utils.MyHttp;
import com.braridex.wxpay.model.QRCodeBean;
import com.braridex.wxpay.ui.activity.QRCodeActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

 public class MposHomeFragment extends Fragment implements View.OnClickListener{

	/**
	 * Host activity, cast in onCreate; initView, the overlay methods and several intents use it,
	 * so onCreate must run before them.
	 */
	private MainActivity instance;
	/**
	 * Loading overlay, inflated once in initView and re-attached to the window's decor view on
	 * every show.
	 */
	private RelativeLayout mProgressDialog;
	private TextView tv_loading_title;
	private LinearLayout llSale,llTrading, llBalance, llSet, llVipSale;
	private LinearLayout llFaildSlip;
	private LinearLayout llFlush;
	private LinearLayout ll_cash;
	private LinearLayout llSignIn;
	private View root_view;
	private LayoutInflater li;
	private SharedPreferencesUtil sharedPreferencesUtil;
	private String TEXT;
	private ImageView hrt_setting;
	private String url;
	/**
	 * The fields from obj to wanEarning hold the last parsed wallet or settlement reply;
	 * withdrawcash and getCashData overwrite them, and a later reply replaces an earlier one.
	 */
	private JSONObject obj;
	private String msg;
	private boolean success;
	private String status;
	private String asset;
	private String curAmt;
	private String balance;
	private String dinterest;
	private String sinterest;
	private int ifauto;
	private int approvalStatus;
	private String APPROVE="";
	/**
	 * Chooses the request: 1 selects the settlement-cycle URL and VoidActivity; any other value
	 * selects the wallet URL and WalletActivity. onClick sets it to 2 before getCashData.
	 */
	private int flag = 0;
	private String noaccmoney;
	private String interestrate;
	private String wanEarning;
	private String permission;
	/**
	 * Merchant id; an empty value disables most tiles. It is read again on every click.
	 */
	String mid;
	String resule;
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	private JSONObject jsonObject;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a MainActivity, or this cast throws ClassCastException.
		instance=(MainActivity)this.getActivity();
		// Passes the stored "verify_status" to CommonUtil on creation, before any tile click calls
		// CommonUtil.verificationPermission.
		CommonUtil.loadVerfication(SharedPreferencesUtil.getInstance(getActivity()).getKey("verify_status"));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d("AGENT_ID=="+Constant.AGENT_ID);
		// The root view is built once; when the fragment's view is created again it is detached
		// from its old parent first, because a view with a parent cannot be added to another
		// container.
		if (root_view == null) {
			root_view = inflater.inflate(R.layout.mpos_home_activity, null, false);
			initView(root_view);
		} else {
			ViewGroup parent = (ViewGroup) root_view.getParent();
			if (parent != null) {
				parent.removeView(root_view);
			}
		}
		// The card-reader connection is shared through a static field and created only when none
		// exists yet.
		if (PubString.mposConnect == null) {
			PubString.mposConnect = HYBConnectMethod.getInstance(getActivity());
		}
		return root_view;
	}

	private void initView(View view) {
		// The inflater takes the host activity as context; initView needs instance to be set by
		// onCreate.
		li = LayoutInflater.from(instance);
		sharedPreferencesUtil=SharedPreferencesUtil.getInstance(getActivity());
		mid=sharedPreferencesUtil.getKey("mid");
		mProgressDialog = (RelativeLayout) li.inflate(R.layout.dialog_progressbar, null);
		tv_loading_title = (TextView) mProgressDialog.findViewById(R.id.tv_loading_title);
		llSale = (LinearLayout) view.findViewById(R.id.hrt_home_ll_sale);
		llTrading = (LinearLayout) view.findViewById(R.id.hrt_home_QR_trading);
		hrt_setting = (ImageView) view.findViewById(R.id.hrt_setting);
		hrt_setting.setOnClickListener(this);
		llBalance = (LinearLayout) view.findViewById(R.id.hrt_home_ll_balance);
		llVipSale = (LinearLayout) view.findViewById(R.id.hrt_home_ll_vip_sale);
		llSet = (LinearLayout) view.findViewById(R.id.hrt_home_ll_set);
		getActivity().getSharedPreferences(SHAREDPREFERENCES_NAME, Activity.MODE_PRIVATE);
		// The layout listener is added only while the "isFirstGuid" flag is true.
		if (SharedPreferencesUtil.getInstance(getActivity()).getBooleanKey(
				"isFirstGuid")) {
			// remember where the settings entry is drawn, for the first-run guide
			llSet.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// The listener is never removed, so each layout pass rewrites the
							// coordinates as strings; a window position of {48, 960} is stored as
							// "48" and "960".
							int[] location = new int[2];
							llSet.getLocationInWindow(location);
							SharedPreferencesUtil.getInstance(getActivity())
							.putKey("llSetLocationX", location[0] + "");
							SharedPreferencesUtil.getInstance(getActivity())
							.putKey("llSetLocationY", location[1] + "");
						}
					});
		}
		ll_cash = (LinearLayout) view.findViewById(R.id.hrt_home_ll_cash);
		llFaildSlip = (LinearLayout) view.findViewById(R.id.hrt_sales_slip);
		view.findViewById(R.id.hrt_home_ll_dz).setOnClickListener(this);

		llSale.setOnClickListener(this);
		llTrading.setOnClickListener(this);
		llBalance.setOnClickListener(this);
		llVipSale.setOnClickListener(this);
		llSet.setOnClickListener(this);
		ll_cash.setOnClickListener(this);
		llFaildSlip.setOnClickListener(this);
		view.findViewById(R.id.hrt_home_ll_qgd).setOnClickListener(this);
		// Permission is read once per built view; onClick refreshes mid on each tap but reuses
		// this value.
		permission=SharedPreferencesUtil.getInstance(getActivity()).getKey("permission");

	}

	/**
	 * Runs the wallet or settlement request on a background thread with MyHttp.httpPost.
	 * doInBackground fills the shared fields, and onPostExecute opens the next screen on the UI
	 * thread.
	 */
	public class withdrawcash extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getActivity().getResources().getString(R.string.cash_loading));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("mid", mid));
			try {
				if (flag == 1) {
					url = com.braridex.reconciliation.utils.Constant.getQuerysettkecycleUrl(getActivity());
				} else {
					url = com.braridex.reconciliation.utils.Constant.getQueryWalletUrl(getActivity());
				}
				resule = MyHttp.httpPost(url, nvps);
				LogUtils.dking("http response = " + resule);
				// A null response counts as failure without parsing.
				if (resule != null) {
					JSONObject jsonObject = new JSONObject(resule);
					// getJSONObject throws JSONException when "obj" is missing or not an object;
					// the catch below then sets success to false.
					obj = jsonObject.getJSONObject("obj");
					if (obj != null) {
						if (flag == 1) {
							// In settlement mode only STATUS, success and msg are read.
							status = obj.optString("STATUS");
							success = jsonObject.getBoolean("success");
							msg = jsonObject.getString("msg");
						} else {
							status = obj.optString("STATUS");
							success = jsonObject.getBoolean("success");
							msg = jsonObject.getString("msg");
							// Missing keys fall back to defaults: amounts to "0.00", IFAUTO to 1
							// and STA to 0.
							asset = obj.optString("ASSET","0.00");
							curAmt = obj.optString("CURAMT","0.00");
							balance = obj.optString("BALANCE","0.00");
							dinterest = obj.optString("DINTEREST","0.00");
							sinterest = obj.optString("SINTEREST","0.00");
							ifauto = obj.optInt("IFAUTO",1);
							approvalStatus = obj.optInt("STA",0);
							noaccmoney = obj.optString("NOACCMONEY","0.00");
							interestrate = obj.optString("INTERESTRATE","0.00");
							wanEarning = obj.optString("WANEARNING","0.00");
						}
					} else {
						success = false;
					}
				} else {
					success = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			// The result is the shared success field, so it also holds the last value for later
			// readers.
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			hideProgressDialog();
			if (success) {
				if (flag == 1) {
					// optString returns "" for a missing STATUS, so status is non-null after a
					// parse; any value other than "1" shows the not-enjoy message.
					if (status.equals("1")) {
						Intent intent = new Intent(getActivity(), VoidActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), R.string.not_enjoy, Toast.LENGTH_SHORT).show();
					}
				} else {
					if (status.equals("1")) {
						Intent intent = new Intent(getActivity(), WalletActivity.class);
						intent.putExtra("asset", asset);
						intent.putExtra("curAmt", curAmt);
						intent.putExtra("balance", balance);
						intent.putExtra("dinterest", dinterest);
						intent.putExtra("sinterest", sinterest);
						intent.putExtra("ifauto", ifauto);
						intent.putExtra("approvalStatus", approvalStatus);
						intent.putExtra("noaccmoney", noaccmoney);
						intent.putExtra("interestrate", interestrate);
						intent.putExtra("wanEarning",wanEarning);
						startActivity(intent);
					}else{
						Toast.makeText(getActivity(), R.string.you_wallet_is_zero, Toast.LENGTH_SHORT).show();
					}

				}

			} else {
				// The same poor-network toast covers a null response, a parse error and a server
				// reply with success false.
				Toast.makeText(getActivity(), R.string.poor_network, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void showProgressDialog(String title) {
		// A null or empty title keeps the current text; getQRCodeUrl passes null, so its overlay
		// shows the last title set, or the layout's own text.
		if (title != null && !"".equals(title)) {
			tv_loading_title.setText(title);
		}
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removing the overlay from its current parent first lets repeated show calls
				// work, since addView fails on a view that already has a parent. Adding it to the
				// decor view lays it over the whole window.
				ViewGroup vp = (ViewGroup) mProgressDialog.getParent();
				if (vp != null)
					vp.removeView(mProgressDialog);

				ViewGroup decor = (ViewGroup) instance.getWindow().getDecorView();
				decor.addView(mProgressDialog);
			}
		});
	}

	public void hideProgressDialog() {
		instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// When the overlay has no parent, nothing happens, so hide may be called without a
				// matching show.
				ViewGroup vp = (ViewGroup) mProgressDialog.getParent();
				if (vp != null)
					vp.removeView(mProgressDialog);

			}
		});
	}

	public void location() {
	}

	@Override
	public void onDestroy() {
		// Exceptions from the connection teardown are swallowed so that super.onDestroy still
		// runs.
		if (PubString.mposConnect != null) {
			try {
				PubString.mposConnect.onDestroy();
			} catch (Exception e) {

			}
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		LogUtils.d("permission=="+permission);
		// Re-read on each tap so that a merchant id saved after the view was built is used.
		mid=sharedPreferencesUtil.getKey("mid");
		switch (v.getId()) {
			case R.id.hrt_setting:
				Intent setRightIntentMp = new Intent(instance,
						ActivityMemberTopRightDialog.class);
				startActivity(setRightIntentMp);
				break;
			case R.id.hrt_home_ll_sale:
				// Gate used by most tiles: the tile opens when CommonUtil.regex matches its right
				// name in permission, or when permission is exactly "-"; otherwise a no-permission
				// toast is shown. An unverified mid is then sent to IdentityVerificationStart, and
				// the method returns before the mid check.
				if (CommonUtil.regex("收款消费", permission) || "-".equals(permission)) {
					if (!CommonUtil.verificationPermission(mid)) {
						Intent intent = new Intent(getActivity(), IdentityVerificationStart.class);
						startActivity(intent);
						return;
					}
					if (CommonMethod.isEmpty(mid)) {
						Toast.makeText(getActivity(), R.string.unavailable_function, Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(getActivity(), SaleActivity.class);
						startActivity(intent);
						CountEvent cEvent = new CountEvent("swipCard_sale_click_count");
						JAnalyticsInterface.onEvent(getActivity(),
								cEvent);   //统计刷卡准入记录点击数
					}
				} else {
					ToastUtil.shortShow(getActivity(), "您没有此权限");
				}
				break;

			case R.id.hrt_home_QR_trading:
				// The QR tile has no permission check, only the empty-mid check.
				if (CommonMethod.isEmpty(mid))
					Toast.makeText(getActivity(), R.string.unavailable_function,
							Toast.LENGTH_SHORT).show();
				else {

					String qrCodeUrl = SharedPreferencesUtil.getInstance(getActivity()).getKey("qrCodeUrl");
					// "".equals runs first and cannot throw on null; a stored non-empty URL opens
					// QRCodeActivity directly, and null or "" starts a network fetch.
					if (!"".equals(qrCodeUrl) && qrCodeUrl != null) {
						Intent saveIntent = new Intent(instance,
								QRCodeActivity.class);
						saveIntent.putExtra("isSuccess", true);

						saveIntent.putExtra("qrCodeUrl", qrCodeUrl);
						startActivity(saveIntent);
						LogUtils.iking("走的保存过的========="+"qrCodeUrl==="+qrCodeUrl);
					} else {
						getQRCodeUrl();

					}
					
					// The QR click event is counted for both the stored and the fetched path.
					CountEvent cEvent = new CountEvent("qrCode_sale_click_count");
					JAnalyticsInterface.onEvent(getActivity(),
							cEvent);   //统计二维码收款准入记录点击数

				}
				break;
			case R.id.hrt_home_ll_balance:
				if (CommonUtil.regex("收款查询余额", permission) || "-".equals(permission)) {
					if (!CommonUtil.verificationPermission(mid)) {
						Intent intent = new Intent(getActivity(), IdentityVerificationStart.class);
						startActivity(intent);
						return;
					}
					if (CommonMethod.isEmpty(mid)) {
						Toast.makeText(getActivity(), R.string.unavailable_function, Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(getActivity(), BalanceActivity.class);
						startActivity(intent);
						CountEvent cEvent = new CountEvent("balance_click_count");
						JAnalyticsInterface.onEvent(getActivity(),
								cEvent);   //统计收益查询点击数
					}
				} else {
					ToastUtil.shortShow(getActivity(), "您没有此权限");
				}
				break;
			case R.id.hrt_home_ll_cash:
				// When the has_mpos_main_packet resource is "1", the tile opens the loan screen
				// with no permission or mid check and no click event.
				if(getString(R.string.has_mpos_main_packet).equals("1")){
					Intent intent = new Intent(getActivity(),CardMasterLoanActivity.class);
					startActivity(intent);
				}else {
					if (CommonUtil.regex("收款钱包", permission) || "-".equals(permission)) {
						if (CommonMethod.isEmpty(mid)) {
							Toast.makeText(getActivity(), R.string.unavailable_function, Toast.LENGTH_SHORT).show();
						} else {
							// Value 2 selects the wallet URL and WalletActivity in getCashData.
							flag = 2;
							if (CommonMethod.isEmpty(mid)){
								Toast.makeText(getActivity(), "您不能提现，请先报单", Toast.LENGTH_SHORT).show();
							}else{
								getCashData();
							}
						}
					} else {
						ToastUtil.shortShow(getActivity(), "您没有此权限");
					}
					// The cash click event is counted even when permission is denied or mid is
					// empty.
					CountEvent cEvent = new CountEvent("cash_click_count");
					JAnalyticsInterface.onEvent(getActivity(),
							cEvent);   //统计钱包点击数
				}
				break;
			case R.id.hrt_home_ll_qgd:
				if (CommonUtil.regex("收款签购单记录", permission) || "-".equals(permission)) {
					Intent intentDz = new Intent(getActivity(), FailSalesSlipActivity.class);
					startActivity(intentDz);
					CountEvent cEvent = new CountEvent("failsaleslip_click_count");
					JAnalyticsInterface.onEvent(getActivity(),
							cEvent);   //统计签购单点击数
				} else {
					ToastUtil.shortShow(getActivity(), "您没有此权限");
				}

				break;
			// This tile opens LifeActivity with no permission or mid check.
			case R.id.hrt_sales_slip: {
				Intent intentDz = new Intent(getActivity(), LifeActivity.class);
				startActivity(intentDz);
				CountEvent cEvent = new CountEvent("slip_click_count");
				JAnalyticsInterface.onEvent(getActivity(),
						cEvent);   //统计签购单点击数
				break;
			}
			case R.id.hrt_home_ll_dz:
				 // Reconciliation follows the same gate, but without the identity-verification
				 // step.
				 if(CommonUtil.regex("收款对账", permission)||"-".equals(permission)) {
				if (CommonMethod.isEmpty(mid)) {
					Toast.makeText(getActivity(), R.string.unavailable_function, Toast.LENGTH_SHORT).show();
				} else {
					if (mid != null && !mid.equals("")) {
						Intent intentDz = new Intent(getActivity(), ReconciliationWrapperActivity.class);
						startActivity(intentDz);
						CountEvent cEvent = new CountEvent("duizhang_click_count");
						JAnalyticsInterface.onEvent(getActivity(),
								cEvent);   //统计收入对账点击数
					} else {
						ToastUtil.shortShow(getActivity(), "请先报单");
					}
				}
			  }else {
				 ToastUtil.shortShow(getActivity(), "您没有此权限");
			 }
				break;
			case R.id.hrt_home_ll_set:
				// Settings needs only the permission gate; mid is not checked.
				if(CommonUtil.regex("收款设置", permission) || "-".equals(permission)) {
					Intent intent = new Intent(getActivity(), SettingActivity.class);
					startActivity(intent);
					CountEvent cEvent = new CountEvent("setting_click_count");
					JAnalyticsInterface.onEvent(getActivity(),
							cEvent);   //统计收入设置点击数
				}else {
					ToastUtil.shortShow(getActivity(), "您没有此权限");

				}
				break;
			default:
				break;
		}
	}

	/**
	 * Posts mid to the QR endpoint and always opens QRCodeActivity on a reply. isSuccess and msg
	 * tell that screen whether a URL came back, and the fetched URL is passed only through the
	 * intent.
	 */
	private void getQRCodeUrl() {
		showProgressDialog(null);
		RequestParams params = new RequestParams();
		params.put("mid", mid);
		LogUtils.iking("网络去请求的========="+Constant.qrCodeUrl());
		BrariDexAsyncHttp.uploadFiles_post(getActivity(),
				Constant.qrCodeUrl(), params,
				new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {

					@Override
					public void onSuccess(String result) {
						hideProgressDialog();
						Gson gs = new Gson();
						// The reply is mapped with Gson onto QRCodeBean, whose obj field carries
						// the URL string.
						QRCodeBean qrCode = gs.fromJson(result, QRCodeBean.class);
						boolean success = qrCode.getSuccess();
						String msg = qrCode.getMsg();
						String qrCodeUrl = qrCode.getObj();
							Intent saveIntent = new Intent(instance,
									QRCodeActivity.class);
							saveIntent.putExtra("isSuccess", success);

							saveIntent.putExtra("qrCodeUrl", qrCodeUrl);
							// An empty msg is replaced by a fallback failure text; a null msg is
							// not equal to "" and is passed on as null.
							if(!"".equals(msg)){
								saveIntent.putExtra("msg", msg);
							}else{
								saveIntent.putExtra("msg", "获取失败!");
							}
							startActivity(saveIntent);
						LogUtils.iking("网络去请求的========="+"qrCodeUrl==="+qrCodeUrl+",msg==="+msg);
					}

					@Override
					public void onFailed(String result) {
						hideProgressDialog();
					Toast.makeText(getActivity(), "网络状况不佳！",
							Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Callback-based form of the wallet request: it shows the overlay, posts mid to the URL chosen
	 * by flag, and in onSuccess does the parsing and navigation that withdrawcash splits across
	 * doInBackground and onPostExecute.
	 */
	private void getCashData() {
		showProgressDialog(getActivity().getResources().getString(R.string.cash_loading));
		RequestParams params = new RequestParams();
		params.put("mid", mid);
		if (flag == 1) {
			url = com.braridex.reconciliation.utils.Constant.getQuerysettkecycleUrl(getActivity());
		} else {
			url = com.braridex.reconciliation.utils.Constant.getQueryWalletUrl(getActivity());
		}
		LogUtils.iking("钱包请求的 URL："+url);
		BrariDexAsyncHttp.uploadFiles_post(getActivity(), url, params, new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {
			@Override
			public void onSuccess(String result) {
				// The overlay is hidden before parsing, so a reply that fails to parse still
				// removes it.
				hideProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A missing or malformed "obj" throws and lands in the catch below, which only
					// logs; the user then sees the overlay close and no message.
					obj = jsonObject.getJSONObject("obj");
					if (obj != null) {
						if (flag == 1) {
							status = obj.optString("STATUS");
							success = jsonObject.getBoolean("success");
							msg = jsonObject.getString("msg");
							// Settlement mode opens VoidActivity only when STATUS is "1"; for
							// example "0" or a missing STATUS (read as "") shows the not-enjoy
							// message.
							if (status.equals("1")) {
								Intent intent = new Intent(getActivity(), VoidActivity.class);
								startActivity(intent);
							} else {
								Toast.makeText(getActivity(), R.string.not_enjoy, Toast.LENGTH_SHORT).show();
							}
						} else {
							status = obj.optString("STATUS");
							success = jsonObject.getBoolean("success");
							msg = jsonObject.getString("msg");
							asset = obj.optString("ASSET","0.00");
							curAmt = obj.optString("CURAMT","0.00");
							balance = obj.optString("BALANCE","0.00");
							dinterest = obj.optString("DINTEREST","0.00");
							sinterest = obj.optString("SINTEREST","0.00");
							ifauto = obj.optInt("IFAUTO",1);
							approvalStatus = obj.optInt("STA",0);
							noaccmoney = obj.optString("NOACCMONEY","0.00");
							interestrate = obj.optString("INTERESTRATE","0.00");
							wanEarning = obj.optString("WANEARNING","0.00");
							// The parsed wallet values travel as intent extras; ifauto and
							// approvalStatus go as ints and the rest as strings, such as "0.00"
							// when a key was absent.
							if (status.equals("1")) {
								Intent intent = new Intent(getActivity(), WalletActivity.class);
								intent.putExtra("asset", asset);
								intent.putExtra("curAmt", curAmt);
								intent.putExtra("balance", balance);
								intent.putExtra("dinterest", dinterest);
								intent.putExtra("sinterest", sinterest);
								intent.putExtra("ifauto", ifauto);
								intent.putExtra("approvalStatus", approvalStatus);
								intent.putExtra("noaccmoney", noaccmoney);
								intent.putExtra("interestrate", interestrate);
								intent.putExtra("wanEarning",wanEarning);
								startActivity(intent);
							}else{
								Toast.makeText(getActivity(), R.string.you_wallet_is_zero, Toast.LENGTH_SHORT).show();
							}
						}
						LogUtils.iking("获取钱包数据成功，flag="+flag);
					} else {
						LogUtils.iking("获取钱包数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.iking("获取钱包数据异常，flag="+flag);
				}
			}

			@Override
			public void onFailed(String result) {
				hideProgressDialog();
				// The application context is used for this toast. It is taken from the host
				// activity kept in onCreate, so the fragment need not be attached when the failure arrives.
				Toast.makeText(instance.getApplicationContext(), "网络状况不佳！", Toast.LENGTH_SHORT).show();
			}
		});


	}


}
