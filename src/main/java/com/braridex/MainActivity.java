/*
 * Hosts the app's main screen: a four-page ViewPager whose bottom tabs move the pager, while
 * setTabSelection recolours the tabs to match the page. Startup binds SocketService, enables the
 * Umeng push agent and uploads its device token, and sets a JPush alias derived from the stored
 * merchant ID. It also starts a dialog chain: getMerchantNotice feeds getNotice, which may show a
 * notice dialog, and most branches end in showRateChangeDialog. That method either shows the rate
 * agreement dialog or falls through to showGuid. The back key uses a two-press exit, sharing the
 * static isExit flag with mHandler, which clears it two seconds after the first press.
 */
package com.braridex;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.braridex.common.net.BrariDexVolleyApi;
import com.braridex.hrtpayment.activity.SettingDialogActivity;
import com.braridex.hrtpayment.fragment.MposHomeFragment;
import com.braridex.hrtpayment.service.SocketService;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.activity.LoadApkActivity;
import com.braridex.member.fragment.CouponFragment;
import com.braridex.member.fragment.HYBMainFragment;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.IpUtil;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;
import com.braridex.reconciliation.activity.ReceiptActivity;
import com.braridex.valuecard.fragment.ValueCardFragment;
import com.umeng.common.message.UmengMessageDeviceConfig;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.codeboy.android.aligntextview.CBAlignTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Message codes handled by mHandler; exit() sends code 0, which matches no case and only
	 * reaches the isExit reset.
	 */
	private static final int NO_SDCARD = 1;
	protected static final int DOWNLOADERROR = 2;
	private TextView tv_hyb, tv_mpos, tv_value_card, tv_coupon;
	private ImageView iv_hyb, iv_mpos, iv_value_card, iv_coupon;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * Static, so it is shared by every instance; it is true only during the two seconds after a
	 * first back press.
	 */
	private static boolean isExit = false;
	/**
	 * Static so other classes can reach the bound service; it is null until onServiceConnected
	 * runs and again after onServiceDisconnected.
	 */
	public static SocketService socketService;
	private MyServiceConn conn;
	/**
	 * Taken from the launching intent; when it is empty, showRateChangeDialog skips the agreement
	 * checks and goes straight to the guide.
	 */
	private String sysDate;
	private Dialog dialog;
	/**
	 * Only the value "0" suppresses the rate dialog; a missing extra (null) does not.
	 */
	private String isAgree;
	/**
	 * Latest notice text from the server; it is saved as "data" when the user ticks the
	 * do-not-remind box.
	 */
	private String noticeData;
	private SharedPreferences preferences;
	public static final String ALIAS = "alias";
	private PushAgent mPushAgent;
	/**
	 * Posting to mHandler runs getMsg on the main thread whatever thread calls onRegistered. A
	 * posted Runnable does not pass through handleMessage, so it leaves isExit alone.
	 */
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback(){
		@Override
		public void onRegistered(String registrationId) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					LogUtils.d("mRegisterCallback");
							getMsg();
				}
			});
			
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NO_SDCARD:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.unable_to_download_without_sdcard),
						Toast.LENGTH_LONG).show();
				break;
			case DOWNLOADERROR:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.fail_to_download),
						Toast.LENGTH_LONG).show();
				break;
			}
			// also resets the "press back again to quit" state
			isExit = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_main);
		HRTApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		isAgree = intent.getStringExtra("isAgree");
		sysDate = intent.getStringExtra("sysDate");
		// A fresh instance always has conn null here; socketService is filled in later by
		// MyServiceConn, so it is still null while onCreate runs.
		if(conn == null){
			conn = new MyServiceConn();
			Intent service = new Intent(this,SocketService.class);
			bindService(service, conn, BIND_AUTO_CREATE);
		}
		
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable(mRegisterCallback);
		// getNotice reads preferences, which is only assigned on the next line, so this relies on
		// the response arriving after onCreate returns.
		getMerchantNotice();
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		
		findViewById(R.id.rl_hyb).setOnClickListener(this);
		findViewById(R.id.rl_mpos).setOnClickListener(this);
		findViewById(R.id.rl_value_card).setOnClickListener(this);
		findViewById(R.id.rl_coupon).setOnClickListener(this);

		tv_mpos = (TextView) findViewById(R.id.tv_mpos);
		tv_hyb = (TextView) findViewById(R.id.tv_hyb);
		tv_value_card = (TextView) findViewById(R.id.tv_value_card);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);

		iv_coupon = (ImageView) findViewById(R.id.iv_coupon);
		iv_hyb = (ImageView) findViewById(R.id.iv_hyb);
		iv_mpos = (ImageView) findViewById(R.id.iv_mpos);
		iv_value_card = (ImageView) findViewById(R.id.iv_value_card);
		// Must run before the lines below, because it is what assigns mViewPager.
		initFragments();
		
		// Constant.changed of 1 opens the hyb page (index 1); anything else opens the mpos page
		// (index 0). The tab is coloured explicitly because setting the item the pager already
		// shows does not fire onPageSelected.
		if (Constant.changed == 1) {
			mViewPager.setCurrentItem(1, false);
			setTabSelection(R.id.rl_hyb);
		} else {
			mViewPager.setCurrentItem(0, false);
			setTabSelection(R.id.rl_mpos);
		}

		getMsg();
		initData();
		initMainData();
	}

	private void initData() {
		// The IP is looked up only once; after a value is stored under "ip", later launches skip
		// the request.
		if (TextUtils.isEmpty(SharedPreferencesUtil.getInstance(this).getKey("ip"))) {
			IpUtil.doAsyncNew(this);
		}
		

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getMsg() {
		String info;
		// The info string is only written to the log after a token is sent; it plays no part in
		// the request.
		info = String
				.format("enabled:%s  isRegistered:%s  DeviceToken:%s SdkVersion:%s AppVersionCode:%s AppVersionName:%s",
						mPushAgent.isEnabled(), mPushAgent.isRegistered(),
						mPushAgent.getRegistrationId(), "2.5.0",
						UmengMessageDeviceConfig.getAppVersionCode(this),
						UmengMessageDeviceConfig.getAppVersionName(this));
		String token = mPushAgent.getRegistrationId();
		LogUtils.d("token=="+token);
		// Nothing is sent until the push agent has a registration ID; a later onRegistered call
		// brings control back here.
		if(!TextUtils.isEmpty(token)){
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("deviceToken",token);
				jsonObject.put("appType","1");
				jsonObject.put("userId",SharedPreferencesUtil.getInstance(this).getKey("merchantID"));
				jsonObject.put("osType","0");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			BrariDexVolleyApi.KeepDevice_Token(this,jsonObject,new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
						
						}
				}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							
						}
				} ,"https://mpos.merchant-portal.example/CubeMPOSConsole/umeng/keepDeviceToken.do");	
			LogUtils.d("info=="+info);
		}
	
	}

	/**
	 * Four pages, in the order the tabs and the page listener use: 0 mpos, 1 hyb, 2 coupon,
	 * 3 value card.
	 */
	private void initFragments() {
		// The adapter reads mFragments on each call, so the list must be filled before setAdapter.
		mFragments = new ArrayList<Fragment>();
		HYBMainFragment hybMainFragment = new HYBMainFragment();
		MposHomeFragment mposHomeFragment = new MposHomeFragment();

		mFragments.add(mposHomeFragment);
		mFragments.add(hybMainFragment);
		mFragments.add(new CouponFragment());
		mFragments.add(new ValueCardFragment());

		mViewPager = (ViewPager) findViewById(R.id.fragment_view_pager);
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls getItem only for a page that its fragment manager
				// does not already hold, so after a recreation the restored fragments are shown
				// instead of these new ones.
				return mFragments.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Indexes outside 0–3 match no case and leave the tab colours unchanged.
				switch (position) {
				case 0:
					setTabSelection(R.id.rl_mpos);
					break;
				case 1:
					setTabSelection(R.id.rl_hyb);
					break;
				case 2:
					setTabSelection(R.id.rl_coupon);
					break;
				case 3:
					setTabSelection(R.id.rl_value_card);
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Returns the installed versionName, or null if the package lookup throws.
	 */
	private String checkVersion() {
		PackageManager pm = this.getPackageManager();
		String versionName = null;
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private void queryLastApkVersion(final String version) {
		RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				Log.i("lyj", response + "更新返回信息");

				try {
					LogUtils.d("queryLastApkVersion=="+response);
					if (response.getString("status").equals("0")) {

						// Versions are compared as integers after all dots are removed; for
						// example, server "2.1.0" becomes 210 and local "2.0.5" becomes 205, and
						// since 210 > 205 the update dialog is shown.
						String lastVersion = response.getString("apkversion");

						if (lastVersion.contains(".")) {
							lastVersion = lastVersion.replace(".", "");
						}

						String localVersion = "";
						if (version.contains(".")) {
							localVersion = version.replace(".", "");
						}

						String desc = response.getString("versionDesc");
						final String url = response.getString("url");

						if (Integer.parseInt(lastVersion) > Integer.parseInt(localVersion)) {

							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setCancelable(false);
							builder.setTitle(getResources().getString(R.string.update_notification));
							// Stores the inflated layout in the view field declared further down.
							view = View.inflate(MainActivity.this, R.layout.activity_update, null);
							TextView textView = (TextView) view.findViewById(R.id.tv_version_desc);
							textView.setText(getResources().getString(R.string.update_notification_title) + "\n " + desc);
							builder.setView(view);
							// The dialog cannot be cancelled. Cancel continues the notice chain,
							// while OK opens LoadApkActivity with the download url and does not
							// continue it.
							builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getMerchantNotice();
									dialog.dismiss();
								}
							}).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(MainActivity.this, LoadApkActivity.class);
									intent.putExtra("url", url);
									startActivity(intent);
								}
							});
							builder.create();
							builder.show();

						} else {
							getMerchantNotice();
						}
					} else {
						getMerchantNotice();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		Response.ErrorListener errorlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};

		try {

			JSONObject jsonRequest = new JSONObject();
			// appType is added only for agent 0 and only when Constant.changed is 0 or 1; every
			// other case sends agentId and os alone.
			jsonRequest.put("agentId", "" + Constant.AGENT_ID);

			if (Constant.AGENT_ID == 0) {

				if (Constant.changed == 0) {

					jsonRequest.put("appType", "0");

				} else if (Constant.changed == 1) {

					jsonRequest.put("appType", "1");

				}
			}

			jsonRequest.put("os", "1");
			LogUtils.d("jsonRequest=="+jsonRequest);
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://mpos.merchant-portal.example/CubeMPOSConsole/migrateMpos/queryVersion.do", jsonRequest, listener,
					errorlistener);
			// 设置超时时间
			request.setRetryPolicy(new DefaultRetryPolicy(1000000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			requestQueue.add(request);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTabSelection(int id) {
//		先将字体和两张图片全部设置成未选中状态
		int color_off = Color.parseColor("#707070");
		int color_on = Color.parseColor("#FF6633");
		
		tv_hyb.setTextColor(color_off);
		tv_mpos.setTextColor(color_off);
		tv_value_card.setTextColor(color_off);
		tv_coupon.setTextColor(color_off);
		
		iv_hyb.setImageResource(R.drawable.navigator_hyb_off);
		iv_mpos.setImageResource(R.drawable.navigator_mpos_off);
		iv_value_card.setImageResource(R.drawable.navigator_value_card_off);
		iv_coupon.setImageResource(R.drawable.navigator_coupon_off);
		
		// An id matching no case leaves all four tabs in the off state.
		switch (id) {
		case R.id.rl_coupon:
			tv_coupon.setTextColor(color_on);
			iv_coupon.setImageResource(R.drawable.navigator_coupon);
			break;
		case R.id.rl_mpos:
			tv_mpos.setTextColor(color_on);
			iv_mpos.setImageResource(R.drawable.navigator_mpos);
			break;
		case R.id.rl_hyb:
			tv_hyb.setTextColor(color_on);
			iv_hyb.setImageResource(R.drawable.navigator_hyb);
			break;
		case R.id.rl_value_card:
			tv_value_card.setTextColor(color_on);
			iv_value_card.setImageResource(R.drawable.navigator_value_card);
			break;

		}
	}

	@Override
	public void onClick(View v) {
		// A tab click only moves the pager; onPageSelected then recolours the tabs.
		switch (v.getId()) {

		case R.id.rl_coupon:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.rl_mpos:
			mViewPager.setCurrentItem(0);
			// Unlike showGuid, this opens the guide without clearing isFirstGuid, so it opens on
			// every mpos tap until showGuid clears the flag.
			if (SharedPreferencesUtil.getInstance(MainActivity.this).getBooleanKey("isFirstGuid")) {
				Intent ImageLocation = new Intent(MainActivity.this, SettingDialogActivity.class);
				startActivity(ImageLocation);
			}
			break;
		case R.id.rl_hyb:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.rl_value_card:
			mViewPager.setCurrentItem(3);
			break;
		}
	}

	private void getMerchantNotice() {
		// On a network error the notice is skipped entirely: the chain goes straight to
		// showRateChangeDialog and a poor-network toast is shown.
		BrariDexVolleyApi.getNotice(MainActivity.this, UploadAgentId(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				getNotice(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showRateChangeDialog();
				Toast.makeText(MainActivity.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private JSONObject UploadAgentId() {
		JSONObject jsonRequest = new JSONObject();
		try {
			// The key here is "agent_id", while the version and agreement requests send "agentId".
			jsonRequest.put("agent_id", ""+Constant.AGENT_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonRequest;
	}

	private void getNotice(JSONObject response) {
		try {
			// optString gives "" rather than null, so status.equals below cannot throw. A status
			// other than "1" or "2" ends the chain with no dialog and no guide.
			String status = response.optString("status");
			if("1".equals(status)){
				noticeData = response.getString("data");
				// is_hint true means the user chose not to be reminded about the text saved under
				// "data".
				boolean isHint = preferences.getBoolean("is_hint", false);
				if (!isHint) {
					showNoticeDialog(noticeData);
				} else {
					String data = preferences.getString("data", "");
					// A stored text that is empty or unchanged skips the notice. A new text clears
					// the opt-out and shows the notice again; for example, stored "A" and server
					// "B" resets is_hint to false.
					if (data.equals("") || data.equals(noticeData)) {
						showRateChangeDialog();
					} else {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("is_hint", false);
						editor.commit();
						showNoticeDialog(noticeData);
					}
				}
			}else if(status.equals("2")){
				showRateChangeDialog();
			}
		} catch (JSONException e) {
			showRateChangeDialog();
			e.printStackTrace();
		}
	}

	private void showGuid() {
		// Runs only while page 0 is showing and the flag is set; the flag is cleared before
		// launching, so the guide opens once through this path.
		if (mViewPager.getCurrentItem() == 0 && SharedPreferencesUtil.getInstance(MainActivity.this).getBooleanKey("isFirstGuid")) {
			SharedPreferencesUtil.getInstance(MainActivity.this).putBooleanKey("isFirstGuid", false);
			Intent ImageLocation = new Intent(MainActivity.this, SettingDialogActivity.class);
			MainActivity.this.startActivity(ImageLocation);
		}
	}

	private void showNoticeDialog(String data) {
		final AlertDialog builderNotice;
		builderNotice = new AlertDialog.Builder(this).create();
		// Not cancellable, so the submit button is the only way out, and it always continues to
		// the rate check.
		builderNotice.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		builderNotice.setTitle("公告提示");
		View viewNotice = inflater.inflate(R.layout.activity_public_notice, null);
		CBAlignTextView textView = (CBAlignTextView) viewNotice.findViewById(R.id.public_voice);
		if (CommonMethod.isEmpty(data)) {
			textView.setText("暂无公告内容");
		} else {
			textView.setText(data);
		}
		final CheckBox not_hint = (CheckBox) viewNotice.findViewById(R.id.cb_not_hint);
		Button submit = (Button) viewNotice.findViewById(R.id.btn_public_voice_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the noticeData field, which holds the same text passed in as data,
				// together with the opt-out flag.
				if (not_hint.isChecked()) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("data", noticeData);
					editor.putBoolean("is_hint", true);
					editor.commit();
				}
				builderNotice.dismiss();
				showRateChangeDialog();
			}
		});
		builderNotice.setView(viewNotice);
		builderNotice.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBackResponse = false;
		// The back key never reaches super, so it cannot close the activity directly; exit()
		// decides what happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			isBackResponse = super.onKeyDown(keyCode, event);
		}
		return isBackResponse;
	}

	private void exit() {
		// First press: set the flag, show a toast, and schedule message 0, which clears the flag
		// after 2000 ms. A second press inside that window takes the else branch.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.press_again_to_quit),
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// Finishes every tracked activity, refreshes the mpos parameters, clears the stored
			// qrCodeUrl, and then asks the system to kill this package's background processes.
			HRTApplication.getInstance().finishAllActivities();
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			PubString.updateMposParam(this);
			SharedPreferencesUtil.getInstance(getApplicationContext()).putKey("qrCodeUrl", "");
			am.killBackgroundProcesses(getPackageName());
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mViewPager.getCurrentItem() == 0) {//mpos下返回时
			PubString.updateMposParam(this);
		}

	}

	@Override
	protected void onDestroy() {
		// Exceptions while tearing down the mpos connection are only printed, so they do not stop
		// the rest of onDestroy.
		if (PubString.mposConnect != null) {
			try {
				PubString.mposConnect.onDestroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		HRTApplication.getInstance().removeActivity(this);
		
		// conn is always set in onCreate, so the service bound there is unbound here before
		// super.onDestroy.
		if(conn != null){
			unbindService(conn);
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the page-0 fragment, whatever the requestCode.
		mFragments.get(0).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Only an intent carrying a non-empty "rrn" extra shows the dialog; intent is final so the
		// click listener can read its extras.
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("rrn"))) {
			new AlertDialog.Builder(MainActivity.this).setTitle("提示")
					.setMessage("您稍后如果需要提现，请点击上传银行卡正面照片").
					setPositiveButton("上传照片", 
							new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Forwards the card and transaction extras from the new intent, plus
							// the fixed values isM35 1 and upload_picture_type 2.
							Intent receiptIntent = new Intent(MainActivity.this,ReceiptActivity.class);
							receiptIntent.putExtra("cardpan", intent.getStringExtra("cardpan"));
							receiptIntent.putExtra("stan", intent.getStringExtra("stan"));
							receiptIntent.putExtra("mount", intent.getStringExtra("mount"));
							receiptIntent.putExtra("rrn", intent.getStringExtra("rrn"));
							receiptIntent.putExtra("isM35", 1);
							receiptIntent.putExtra("upload_picture_type", 2);
							MainActivity.this.startActivity(receiptIntent);
							
						}
					})
					.setNegativeButton("无需提现", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
						}
					})
					.create().show();
		}
		
	}

	private View view;
	private void showRateChangeDialog() {
		// The guide is shown when any of these is true: sysDate is empty, dateCompare is false, no
		// mid is stored, or isAgree is "0". For example, a later sysDate, a stored mid and isAgree
		// "1" show the rate dialog instead.
		if (TextUtils.isEmpty(sysDate)) {
			showGuid();
		} else {

			boolean result = dateCompare(sysDate);
			if (result) {
				String mid = SharedPreferencesUtil.getInstance(MainActivity.this).getKey("mid");
				if (TextUtils.isEmpty(mid)){
					showGuid();
				}else {
					if("0".equals(isAgree)){
						showGuid();
					}else {
						showRateDialog();
					}
				}
			} else {
				showGuid();
			}
		}
	}

	private void showRateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Kept in the dialog field so that setAgreeAgreement can dismiss it; it cannot be
		// cancelled, so only a successful agreement call closes it.
		dialog = builder.setView(initRateAgreementDialog()).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	private void setAgreeAgreement(){
		BrariDexVolleyApi.setAgreeAgreement(this, packageAgreementParams(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String status = response.optString("status");
				// Only status "0" closes the dialog and moves on to the guide; any other status,
				// or an error, leaves the dialog open with a toast.
				if("0".equals(status)){
					dialog.dismiss();
					showGuid();
				}else{
					Toast.makeText(MainActivity.this,R.string.poor_network,Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(MainActivity.this,R.string.poor_network,Toast.LENGTH_SHORT).show();
			}
		});
	}

	private JSONObject packageAgreementParams(){
		JSONObject params = new JSONObject();
		try {
			params.put("mid", SharedPreferencesUtil.getInstance(this).getKey("mid"));
			params.put("agentId", Constant.AGENT_ID);
		} catch (Exception e) {
			// Any failure while building the parameters returns null instead of a partial object.
			params = null;
		}
		return params;
	}

	/**
	 * 比较两个日期的大小
	 */
	private boolean dateCompare(String date) {
		// Returns true only when date is strictly after this cutoff, and false for the same day or
		// earlier. A date that fails to parse also returns true, so a malformed sysDate still goes
		// on to the mid and isAgree checks.
		String limitDate = "2016-09-05";
		boolean flag = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Date limitDateTime = null;
		Date sysDateTime = null;
		try {
			limitDateTime = sdf.parse(limitDate);
			sysDateTime = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return true;
		}
		flag = limitDateTime.before(sysDateTime);
		return flag;
	}

	private View initRateAgreementDialog(){
		String url;
		// The agreement page depends on AGENT_ID: one page for 10000, one for 0, and a shared page
		// for every other agent.
		if(Constant.AGENT_ID == 10000){
			url = "https://www.merchant-portal.example/hqxy.html";
		}else if(Constant.AGENT_ID == 0){//直属
			url = "https://www.merchant-portal.example/lchqxy.html";
		}else {
			url = "https://www.merchant-portal.example/oemhqxy.html";
		}
		Log.d("hxs", "url="+url);
		View view = View.inflate(this, R.layout.rate_agreement_dialog, null);
		WebView webView = (WebView) view.findViewById(R.id.wv_rate_agreement);
		WebSettings settings = webView.getSettings();
		String appCacheDir = getCacheDir().getAbsolutePath();
		// Uses the app's cache directory with default cache mode, so the page may load from cache.
		settings.setAppCachePath(appCacheDir);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.loadUrl(url);
		CheckBox cb_agree_rate_agreement = (CheckBox) view.findViewById(R.id.cb_agree_rate_agreement);
		final Button bt_agree_rate_agreement = (Button) view.findViewById(R.id.bt_agree_rate_agreement);
		// The agree button is enabled only while the box is checked; its state before the first
		// toggle comes from the layout.
		cb_agree_rate_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					bt_agree_rate_agreement.setEnabled(true);
					bt_agree_rate_agreement.setBackgroundResource(R.drawable.login_submit);
				}else{
					bt_agree_rate_agreement.setEnabled(false);
					bt_agree_rate_agreement.setBackgroundResource(R.drawable.btn_background_gray);
				}
			}
		});
		bt_agree_rate_agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAgreeAgreement();
			}
		});
		return view;
	}

	public class MyServiceConn implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.iking("bind success");
			// Assumes the binder comes from SocketService in this process, because it is cast to
			// LocalBinder.
			SocketService.LocalBinder binder = (SocketService.LocalBinder) service;
			socketService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			socketService = null;
			LogUtils.iking("bind failed");
		}
		
	}

	private void initMainData() {
		String merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");

		// The alias is the merchant ID with hyphens removed ("12-34" becomes "1234"); it is set
		// only when it differs from the alias stored after the last success.
		if (!getAlias(merchantID).equals(SharedPreferencesUtil.getInstance(this).getKey(ALIAS))){
			setAlias(getAlias(merchantID));
		}

		LogUtils.d("jpush设置 别名===="+SharedPreferencesUtil.getInstance(this).getKey(ALIAS));

	}

	private String getAlias(String merchantID){
		if(merchantID == null){
			return null;
		}else {
			return merchantID.replace("-","");
		}
	}

	private void setAlias(final String alia) {
		JPushInterface.setAlias(getApplicationContext(), alia, new TagAliasCallback() {

			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				if(responseCode == 0){
					LogUtils.d("jpush 别名设置成功===="+alias);
					// Storing the alias the server confirmed lets initMainData skip this call on
					// later launches.
					SharedPreferencesUtil.getInstance(MainActivity.this).putKey(ALIAS,alias);
				}else {
					LogUtils.d("jpush 别名设置失败====responseCode:" + responseCode);
					// retry once after a short delay
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The retry's result is neither checked nor stored, so initMainData
							// will try again on the next launch.
							JPushInterface.setAlias(getApplicationContext(), alia, new TagAliasCallback() {
								@Override
								public void gotResult(int responseCode, String alias, Set<String> tags) {

								}
							});
						}
					},2000);

				}
			}
		});
	}
}
