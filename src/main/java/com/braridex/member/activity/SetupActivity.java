/*
 * Settings screen for a merchant that sends each row tap to another screen and runs four flows
 * inline: location upload, update check, APK download and quit confirmation. A locate tap builds a
 * LocationClient with setClientOptionValue; MyBDLocationListener receives the fix, formats it into
 * longitude and latitude, stops the client and offers to upload it with the stored merchantID. An
 * update tap reads the installed version with checkVersion, and queryLastApkVersion asks the
 * server for the latest one, stores its download address in the static URL field and compares
 * versions with compareVersions. downLodaApl runs getApkFile on a worker thread, keeps the file
 * only if hasSameSigner passes, and reports failures through mHandler.
 */
package com.braridex.member.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class SetupActivity extends BaseActivity implements
		android.view.View.OnClickListener {


	private LinearLayout ibBack;
	private LinearLayout llLocate;
	private LinearLayout llComment;
	private LinearLayout lladdgoods;
	private LinearLayout llPointRules;
	private LinearLayout llAddShopUser;
	private LinearLayout llPointExchange;
	private LinearLayout llCode;
	/**
	 * Update dialog layout, inflated in onClick before queryLastApkVersion runs; the response
	 * listener reads tv_version_desc from it, so it must be set before the request is sent.
	 */
	private View view;
	private TextView tv_version;

	private LinearLayout llQuit;

	private ProgressDialog pd;
	/**
	 * Download address taken from the last update response and read by downLodaApl; it is static,
	 * so every instance shares it, and it stays empty until a response with status "0" arrives.
	 */
	private static String URL = "";

	public LocationClient mLocationClient;
	/**
	 * Six-decimal coordinate strings written by the location listener and sent by its upload
	 * button; both are null until a fix with an address arrives.
	 */
	private String longitude;
	private String latitude;
	/**
	 * One listener object is registered on each client created by a locate tap and unregistered
	 * once a fix with an address is received.
	 */
	private BDLocationListener mBDLocationListener = new MyBDLocationListener(); // 定位SDK获取的地理位置信息

	private static final String TAG = SetupActivity.class
			.getSimpleName();
	/**
	 * Used only to read the login result's parent ID when deciding whether this login may add shop
	 * users.
	 */
	HRTApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		application=HRTApplication.getInstance();
		llLocate = (LinearLayout) findViewById(R.id.ll_locate);
		llComment = (LinearLayout) findViewById(R.id.ll_member_comment);
		lladdgoods = (LinearLayout) findViewById(R.id.ll_add_goods);
		llPointRules = (LinearLayout) findViewById(R.id.ll_point_rules);
		llAddShopUser = (LinearLayout) findViewById(R.id.ll_add_shop_user);
		llPointExchange = (LinearLayout) findViewById(R.id.ll_point_exchange);
		llCode = (LinearLayout) findViewById(R.id.ll_code);
		llQuit = (LinearLayout) findViewById(R.id.ll_quit_app);
		ibBack = (LinearLayout) findViewById(R.id.ib_back);
		// Every row passes the same listener, and onClick dispatches on the view id, so a new row
		// needs both a setOnClickListener here and a case there.
		ibBack.setOnClickListener(this);
		this.findViewById(R.id.ll_feedback).setOnClickListener(this);
		this.findViewById(R.id.ll_my_shop).setOnClickListener(this);
		this.findViewById(R.id.ll_notice).setOnClickListener(this);
		this.findViewById(R.id.ll_about_us).setOnClickListener(this);
		this.findViewById(R.id.ll_update_version).setOnClickListener(this);
		this.findViewById(R.id.ll_point_add).setOnClickListener(this);
		tv_version = (TextView) findViewById(R.id.tv_version);

		llLocate.setOnClickListener(this);
		llComment.setOnClickListener(this);
		lladdgoods.setOnClickListener(this);
		llPointRules.setOnClickListener(this);
		llAddShopUser.setOnClickListener(this);
		llPointExchange.setOnClickListener(this);
		llCode.setOnClickListener(this);
		llQuit.setOnClickListener(this);
	}

	/**
	 * Builds the options for each new location client. The address type "all" makes the SDK fill
	 * getAddrStr, which the listener requires before it treats a fix as usable. The scan span only
	 * matters while fixes lack an address, because the listener stops the client after the first
	 * one that has it.
	 */
	private LocationClientOption setClientOptionValue() {

		LocationClientOption option = new LocationClientOption();

		option.setProdName("HRT");

		// 设置是否打开GPS
		option.setOpenGps(true);

		// 设置定位的优先级
		option.setPriority(2);

		// 设置获得最新位置的时间间隔
		option.setScanSpan(600000);

		option.setCoorType("bd09ll");

		// 设置获取地址信息
		option.setAddrType("all");

		return option;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ll_feedback:
			Intent feedback = new Intent(this, FeedbackActivity.class);
			startActivity(feedback);
			break;
		case R.id.ll_notice:
			Intent notice = new Intent(this, NoticeActivity.class);
			startActivity(notice);
			break;
		case R.id.ll_locate:
			// The progress dialog stays up until the listener hides it; a new client is created on
			// every tap, and onDestroy stops only the last one stored in mLocationClient.
			showProgressDialog("");
			mLocationClient = new LocationClient(this);
			mLocationClient.registerLocationListener(mBDLocationListener);
			LocationClientOption option = setClientOptionValue();
			mLocationClient.setLocOption(option);
			mLocationClient.start();
			break;

		case R.id.ll_my_shop:
			Intent myShop = new Intent(this, MerchantInfoActivity.class);
			startActivity(myShop);

			break;
		case R.id.ll_add_goods:
			Intent addGoodsIntent = new Intent(this, AddCommodity.class);
			startActivity(addGoodsIntent);
			break;

		case R.id.ll_member_comment:
			Intent commentIntent = new Intent(this, CommentActivity.class);
			startActivity(commentIntent);
			break;
		case R.id.ll_point_rules:
			Intent pointIntent = new Intent(getApplicationContext(),
					PointRulesActivity.class);
			startActivity(pointIntent);

			break;
		case R.id.ll_point_exchange:
			Intent exchangeIntent = new Intent(getApplicationContext(),
					PointsCashPercentActivity.class);
			startActivity(exchangeIntent);
			break;

		case R.id.ll_point_add:
			Intent intentAddIntegral = new Intent(SetupActivity.this,AddIntegralActivity.class);
			intentAddIntegral.putExtra("name", "addPoint");
			startActivity(intentAddIntegral);
			break;
		case R.id.ll_add_shop_user:
			// A login with a non-empty parent ID gets the permission dialog instead of
			// AddUserActivity.
			if(!CommonMethod.isEmpty(application.getLoginResult().getParentID())){
				CommonMethod.showDialogPermission(this);
			}else{
				Intent shopIntent = new Intent(this,
						AddUserActivity.class);
				startActivity(shopIntent);
			}
			break;
		case R.id.ll_code:
			// The dialog shown here is hidden in onActivityResult, which runs for any request code
			// and result, so returning from MyCodeActivity always clears it.
			showProgressDialog("");
			Intent intent = new Intent(this, MyCodeActivity.class);
			startActivityForResult(intent, getQRCode);
			break;
		case R.id.ll_update_version:
			// checkVersion returns null when the package lookup throws, and then the tap does
			// nothing.
			String version = checkVersion();
			if (version != null) {
				LayoutInflater inflater = (LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater
						.inflate(R.layout.activity_update, null);
				queryLastApkVersion(version);
			}
			break;

		case R.id.ll_about_us:
			Intent aboutUs = new Intent(this, AboutUsActivity.class);
			startActivity(aboutUs);
			break;
		case R.id.ll_quit_app:
			showDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * Returns the installed versionName for this package, or null if reading the package info
	 * throws.
	 */
	private String checkVersion() {
		PackageManager pm = getPackageManager(); // 获得PackageManager对象
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			String versionName = info.versionName; // 版本名
			return versionName;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Compares dotted versions part by part as integers and pads the shorter one with zeros,
	 * returning -1, 0 or 1. Example: "1.10" against "1.9" compares 1=1, then 10>9, giving 1; "1.2"
	 * against "1.2.0" gives 0. Every part must parse as an int.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i]) : 0;
			int y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * 查询是否有新版本
	 */
	private void queryLastApkVersion(final String version) {
		VolleySingleton.getInstance(this).getRequestQueue();

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d("devlog","最新的版本信息："+response.toString());
				try {
					// Only status "0" is read as carrying version fields; any other status just
					// shows the up-to-date toast.
					if (response.getString("status").equals("0")) {
						String lastVersion = response.getString("apkversion");
						// The dotted form is kept for the comparison and the version label, since
						// the dots are stripped from lastVersion below.
						String tempVersion = lastVersion;
						// The address is stored before the comparison, so it is set even when no
						// newer version exists.
						URL = response.getString("url");

						String desc = response.getString("versionDesc");
						// After this the dialog text shows the version without dots, e.g. "2.1.0"
						// is displayed as "210".
						if (lastVersion.contains(".")) {
							lastVersion = lastVersion.replace(".", "");
						}

						// Versions are compared part by part as integers, so "2.1" is newer than
						// "2.0.9"; a missing part counts as 0.
						if (compareVersions(tempVersion, version) > 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(SetupActivity.this);

							// The dialog cannot be dismissed with back or an outside touch, so the
							// user must choose one of the two buttons; the cancel button only
							// closes it.
							builder.setCancelable(false);

							builder.setTitle(R.string.update_notification);
							TextView textView = (TextView) view.findViewById(R.id.tv_version_desc);
							textView.setText(getString(R.string.update_notification_title)+lastVersion+"\n "+desc);
							builder.setView(view);
							builder.setNegativeButton(
									R.string.cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0,
												int arg1) {

										}
									})
									.setPositiveButton(
											R.string.ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													// Accepting the update hands off to LoadApkActivity
													// and does not call downLodaApl.
													Intent intent = new Intent(SetupActivity.this,LoadApkActivity.class);
													startActivity(intent);
												}
											});

							builder.create();
							builder.show();
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.newest_version_hint,
									Toast.LENGTH_LONG).show();
							// When the server version is not newer, the version label shows the
							// server's dotted version.
							tv_version.setText(getString(R.string.update_version)+tempVersion);
						}
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.newest_version_hint, Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};

		// Network errors are ignored, so a failed check shows no message.
		Response.ErrorListener errorlistener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {

			}
		};

		try {
			JSONObject jsonRequest = new JSONObject();
			// The agent id and the os value are both sent as strings.
			jsonRequest.put("agentId", "" + Constant.AGENT_ID);
			jsonRequest.put("os", "1");
			VolleySingleton.getInstance(this).addJsonObjectRequest(listener,
					errorlistener, jsonRequest,
					"https://mpos.vendor.example/CubeMPOSConsole/migrateMpos/queryVersion.do");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 下载apk
	 */
	private void downLodaApl() {
		System.out.println("下载apk");
		// The dialog is non-cancelable and horizontal because getApkFile sets its maximum to the
		// content length and advances it byte by byte.
		pd = new ProgressDialog(this);
		pd.setTitle(R.string.downloading);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);
		pd.show();

		// The download runs on a separate thread because Android does not allow network I/O on the
		// main thread; the worker reports failures through mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				File file = getApkFile(URL, pd);
				pd.dismiss();

				// A file whose package name or signatures differ from the installed app is deleted
				// and reported the same way as a failed download.
				if (file != null && !hasSameSigner(file)) {
					file.delete();
					file = null;
				}

				if (file == null) {
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				} else {
					// Opens the package installer on the downloaded file and closes this screen.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					startActivity(intent);
					finish();
				}
			}
		}).start();
	}

	/**
	 * 下载的apk须与当前应用包名及签名一致
	 */
	private boolean hasSameSigner(File file) {
		// Accepts the archive only if it has the same package name as this app and an equal
		// signature array; Arrays.equals needs the same count and the same order. Unreadable
		// archive info, missing signatures or any exception give false.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			if (!getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获得要下载的apk
	 */
	public File getApkFile(String path, ProgressDialog pd) {
		// Returns the written file only after an HTTP 200 response is read to the end; a non-200
		// code or any exception gives null. When external storage is not mounted, it posts message
		// 2 and returns null.
		File file = null;
		HttpURLConnection con;

		// 获取sd卡状态
		String state = Environment.getExternalStorageState();

		// 如果sd卡存在
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 获取下载路径的最后一个"/"的index
			int index = path.lastIndexOf("/");

			// 获取apk的文件名
			String name = path.substring(index + 1);

			// 下载到根目录
			file = new File(Environment.getExternalStorageDirectory(), name);

			try {
				URL u = new URL(path);
				con = (HttpURLConnection) u.openConnection();
				con.setRequestMethod("GET");
				// Only the connect timeout is set, at 5000 ms; reading has no timeout.
				con.setConnectTimeout(5000); // 设置超时时间

				// 如果连接成功返回200
				if (con.getResponseCode() == 200) {
					
					// 设置进度条的最大刻度
					pd.setMax(con.getContentLength());
					// 记录已经读取的数据
					int num = 0;
					
					// 获取apk下载流
					InputStream is = con.getInputStream();

					FileOutputStream os = new FileOutputStream(file);

					byte[] buffer = new byte[1024];
					int len;
					// 获取流数据
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
						num += len;
						// 进度刷新
						pd.setProgress(num);
					}

					os.flush();
					os.close();
					is.close();
					return file;
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			// 下载失败
			file = null;
		} else {
			Message message = new Message();
			message.what = 2;
			mHandler.sendMessage(message);
		}

		return file;
	}


	/**
	 * 退出时弹出提示对话框
	 */
	private void showDialog() {
		// The labels are the other way round from the button roles: the positive button, labeled
		// cancel, only closes the dialog, and the negative button, labeled ok, closes every
		// activity through the application.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.hint);
		builder.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						HRTApplication.getInstance().finishAllActivities();
					}
				});

		builder.create().show();

	}

	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there and the
	 * worker thread can show toasts through it. Code 1 is a failed download or a rejected
	 * signature; code 2 is storage that is not mounted.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 如果下载失败
			case 1:
				Toast.makeText(getApplicationContext(),
						R.string.fail_to_download, Toast.LENGTH_LONG).show();
				break;
			// 如果没有sd卡
			case 2:
				Toast.makeText(getApplicationContext(),
						R.string.unable_to_download_without_sdcard,
						Toast.LENGTH_LONG).show();
				break;
			}
		}

	};
	/**
	 * Request code for MyCodeActivity; onActivityResult does not check it.
	 */
	private int getQRCode = 1232;

	@Override
	protected void onDestroy() {
		// mLocationClient is null until the first locate tap, so the stop is guarded.
		if (mLocationClient != null)
			mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		hideProgressDialog();
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class MyBDLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			System.out.println("location定位成功："
					+ System.currentTimeMillis() / 1000);

			// A fix without an address hides the dialog and shows a toast but leaves the client
			// running and registered, so a later fix can still arrive.
			if (location.getAddrStr() == null
					|| "".equals(location.getAddrStr())) {
				hideProgressDialog();
				Toast.makeText(SetupActivity.this, R.string.locate_fail_hint,
						Toast.LENGTH_SHORT).show();
			} else {
				hideProgressDialog();
				// The pattern keeps six decimals, e.g. 116.4 becomes "116.400000".
				DecimalFormat dFormat = new DecimalFormat("#.000000");
				longitude = dFormat.format(location.getLongitude());
				latitude = dFormat.format(location.getLatitude());
				// Stopping here makes the first fix with an address the only one that opens the
				// upload dialog.
				mLocationClient.unRegisterLocationListener(mBDLocationListener);
				mLocationClient.stop();
				String title = "";
				if (location.getAddrStr() == null
						|| "".equals(location.getAddrStr())) {
					title = getString(R.string.get_location_fail);
				} else {
					title = getString(R.string.get_location_success);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SetupActivity.this);
				builder.create();
				builder.setTitle(title);
				builder.setMessage(location.getAddrStr());
				builder.setPositiveButton(R.string.upload,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The upload sends the stored coordinates together with the
								// merchantID saved in shared preferences.
								showProgressDialog("");
								VolleySingleton.getInstance(
										SetupActivity.this).getRequestQueue();

								Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {
										hideProgressDialog();
										try {
											// Only status "1" shows the success toast; any other
											// status just closes the progress dialog.
											if (response.getString("status")
													.equals("1")) {
												hideProgressDialog();
												Toast.makeText(
														SetupActivity.this,
														R.string.up_success,
														Toast.LENGTH_SHORT)
														.show();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

									}

								};

								Response.ErrorListener errorlistener = new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError arg0) {
										// A network error closes the progress dialog and shows the
										// upload failure toast.
										hideProgressDialog();
										Toast.makeText(SetupActivity.this,
												R.string.upload_fail,
												Toast.LENGTH_SHORT).show();
										System.out.println("error");
									}
								};

								try {
									JSONObject jsonRequest = new JSONObject();
									jsonRequest.put("longitude", longitude);
									jsonRequest.put("latitude", latitude);
									jsonRequest.put("merchantID", SharedPreferencesUtil
													.getInstance(
															SetupActivity.this)
													.getKey("merchantID"));
									LogUtils.d("devlog", "request json:"+ jsonRequest.toString());
									VolleySingleton.getInstance(
											SetupActivity.this)
											.addJsonObjectRequest(listener,
													errorlistener, jsonRequest,"https://mpos.vendor.example/CubeMPOSConsole/merchant/setLocation.do");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

				builder.show();

			}
		}

	}
}
