/*
 * Lets a user set a new password. The screen reads two password fields and checks that they are
 * non-empty and equal. It then posts the new password, with the merchant ID from the launching
 * Intent, to the reset endpoint through the shared Volley singleton. On status "1" the saved
 * password in the "userInfo" preferences is blanked and the login screen opens; any other status
 * or a network error only shows a toast. The class also holds a login routine and a permission
 * query that both end on the main screen, and they share the loginName and permission fields with
 * the reset path.
 */
package com.braridex.member.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.braridex.HRTApplication;
import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexVolleyApi;
import com.braridex.common.util.CommonUtil;
import com.braridex.member.model.LoginResult;
import com.braridex.member.model.QueryEmployeeMenu;
import com.braridex.member.model.User;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.ToastUtil;
import com.braridex.member.utils.Utils;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = ResetActivity.class.getSimpleName();
	private EditText etNewPassword;
	private EditText etConfirmPassword;
	private String password;
	private String confirmPassword;
	private Button btnConfirm;
	private LinearLayout ibBack;
	/**
	 * Filled from the Intent extras each time confirm is pressed, and later read by getPermission
	 * as the "loginName" in its request body.
	 */
	private String loginName;
	/**
	 * Holds the value stored under the "permission" preference key; getPermission appends menu
	 * text pairs to it, and userLogin stores whatever it currently holds.
	 */
	private String permission;


	/**
	 * Inflates the reset layout and routes both the confirm button and the back area to onClick;
	 * nothing is sent until confirm is pressed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		etNewPassword = (EditText) findViewById(R.id.et_new_password);
		etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		ibBack = (LinearLayout) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		// Back closes the screen, confirm runs validation and the request, and any other id is
		// ignored.
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_confirm:
			updatePwd();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改密码
	 */
	private void updatePwd() {
		//接收传入的登录名和商户号
		Intent intent=getIntent();
		// Expects the launching Intent to carry extras with "loginName" and "merchantID"; they are
		// read again on every confirm press, not once in onCreate.
		Bundle bunlde = intent.getExtras();
		loginName = bunlde.getString("loginName");
		String merchantID = bunlde.getString("merchantID");
		//获取输入的值
		password = etNewPassword.getText().toString().trim();
		// Both inputs are trimmed, so leading and trailing spaces never become part of the
		// password or the comparison.
		confirmPassword = etConfirmPassword.getText().toString().trim();

		// The empty check runs before the equality check, so two blank fields show the null_pwd
		// message rather than the mismatch message.
		if (CommonMethod.isEmpty(password) || CommonMethod.isEmpty(confirmPassword)) {
			Toast.makeText(this, getResources().getString(R.string.null_pwd),
					Toast.LENGTH_LONG).show();
		} else {
			// The comparison is exact and case sensitive, e.g. "abc123" against "ABC123" shows the
			// mismatch toast and sends no request.
			if (!password.equals(confirmPassword)) {
				Toast.makeText(this,
						getResources().getString(R.string.confirm_pass_not_match),
						Toast.LENGTH_LONG).show();
			} else {
				// The dialog stays up until a listener hides it; onResume also hides any dialog
				// left over.
				showProgressDialog("");
				//1  得到Volley
				VolleySingleton volley = VolleySingleton.getInstance(this);
				//第一步： 创建请求队列
				volley.getRequestQueue();
				// A new UUID is written under "token" before the request is queued, replacing any
				// earlier value.
				String token = CommonUtil.getUUID();
				SharedPreferencesUtil.getInstance(this).putKey("token",token);
				//第二步：创建客户端与服务器端的接口URL Request
				final String url = "https://mpos.service.example/CubeMPOSConsole/migrateMpos/repassword.do";
				//第三步：创建响应Response 数据的成功Listener

				Response.Listener<JSONObject> listener  = new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						//如果响应成功的话
						try {
							// If "status" or "message" is missing, getString throws; the catch
							// below only prints it, so neither branch runs and the dialog is not
							// hidden here.
							String status = response.getString("status");
							String message = response.getString("message");
							// Only the string "1" counts as success; any other status shows the
							// server's own message.
							if (status.equals("1")) {
								hideProgressDialog();
								//清除密码
								SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
								SharedPreferences.Editor edit = sp.edit();
								// Blanks the remembered password, and commit() writes it
								// synchronously before the login screen starts, so a stale
								// password is not offered there.
								edit.putString("PASSWORD","");
								edit.commit();
								
								// This screen is not finished here, so it stays on the back stack
								// beneath the login screen.
								startActivity(new Intent(ResetActivity.this,LoginActivity.class));
								Toast.makeText(ResetActivity.this, message, Toast.LENGTH_LONG).show();
							} else {
								hideProgressDialog();
								Toast.makeText(ResetActivity.this, message, Toast.LENGTH_LONG).show();
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				};
				//第四步：创建错误响应 Listener
				Response.ErrorListener errorlistener = new Response.ErrorListener() {

					//	如果出错的话
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Any Volley failure, such as a timeout or an HTTP error, hides the dialog
						// and shows the generic poor-network text; no server message is shown.
						hideProgressDialog();
						System.out.println("error");
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.poor_network), Toast.LENGTH_LONG).show();
					}
				};
				try {
					// The body holds only "password" and "merchantID"; the loginName read above is
					// not sent.
					JSONObject jsonRequest = new JSONObject();
					jsonRequest.put("password", password);
					jsonRequest.put("merchantID", merchantID);
					//第五步：执行add()操作
					volley.addJsonObjectRequest(listener, errorlistener, jsonRequest, url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 登陆
	 */
	private void userLogin(String loginName, String userPassword) {
		// Checks run in order: login name, then empty password, then length. The first failure
		// shows its toast and no request is made.
		if (CommonMethod.isEmpty(loginName)) {
			Toast.makeText(this,
					getResources().getString(R.string.null_phone_number),
					Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(userPassword)) {
			Toast.makeText(this, getResources().getString(R.string.null_pwd),
					Toast.LENGTH_LONG).show();
		} else {
			// Accepts 6 to 18 characters inclusive, e.g. 5 or 19 fail while 6 and 18 pass; the
			// password is not trimmed on this path.
			if (userPassword.length() < 6 || userPassword.length() > 18) {
				Toast.makeText(this,
						getResources().getString(R.string.pwd_len_limit),
						Toast.LENGTH_LONG).show();
			} else {
				showProgressDialog(getResources().getString(R.string.logging_in));
				
				String token = CommonUtil.getUUID();
				SharedPreferencesUtil.getInstance(this).putKey("token",token);


				//1  得到Volley
				VolleySingleton volley = VolleySingleton.getInstance(this);
				//第一步： 创建请求队列
				volley.getRequestQueue();
				//第二步：创建客户端与服务器端的接口URL Request
				final String url = "https://mpos.service.example/CubeMPOSConsole/merchant/merlogin.do";
				//第三步：创建响应Response 数据的成功Listener

				Response.Listener<JSONObject> listener  = new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						//如果响应成功的话
						try {
							String status = response.getString("status");
							// Status "1" is success, "2" is a wrong name or password, "3" is an
							// unknown name, and anything else is a general login failure.
							if (status.equals("1")) {
								//------------------------登陆成功后保存merchantID，merchantName，permmisionValue
								LoginResult loginResult  = new LoginResult();
								loginResult.setMerchantID(  response.getString("merchantID"));
								loginResult.setParentID(null);
								loginResult.setMerchantName(response.getString("merchantName"));
								loginResult.setPermmisionValue( response.getString("permmisionValue"));

								// Publishes the result on the application object so later screens
								// can read the merchant data.
								HRTApplication.getInstance().setLoginResult(loginResult);
								// 等待设备信息就绪后上报到服务器
								new Thread(new Runnable() {
									@Override
									public void run() {
										// Polls once a second until Utils.jsonObject has been set
										// elsewhere, then sends it; the loop has no timeout.
										while (Utils.jsonObject == null) {
											try {
												Thread.currentThread().sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
										try {
											// accumulate adds "merchantID" from preferences into
											// the shared object itself before it is sent.
											Utils.sendDeviceToServer(
													Utils.jsonObject.accumulate("merchantID", SharedPreferencesUtil.getInstance(ResetActivity.this).getKey("merchantID")),
													getApplicationContext()
											);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}).start();

								// Stores the current permission field as it stands; this path does
								// not query permissions.
								SharedPreferencesUtil.getInstance(ResetActivity.this).putKey("permission", permission);
								
								// The activity finishes before MainActivity starts, so pressing
								// back from the main screen does not return here.
								ResetActivity.this.finish();
								Intent intent = new Intent(ResetActivity.this, MainActivity.class);
								startActivity(intent);
							} else if (status.equals("2")) {
								hideProgressDialog();
								Toast.makeText(
										ResetActivity.this,
										getResources().getString(R.string.incorrect_username_or_pwd),
										Toast.LENGTH_LONG).show();
							} else if(status.equals("3")) {
								hideProgressDialog();
								Toast.makeText(
										ResetActivity.this,
										getResources().getString(R.string.name_not_found),
										Toast.LENGTH_LONG).show();
							} else {
								hideProgressDialog();
								Toast.makeText(ResetActivity.this,
										getResources().getString(R.string.login_failed),
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				//第四步：创建错误响应 Listener
				Response.ErrorListener errorlistener = new Response.ErrorListener() {
					//如果出错的话
					@Override
					public void onErrorResponse(VolleyError arg0) {
						hideProgressDialog();
						System.out.println("error");
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.poor_network), Toast.LENGTH_LONG).show();
					}
				};
				// Gson turns the User fields into JSON, and agentId is then added as a string.
				User user = new User();
				user.loginName = loginName;
				user.userPassword = userPassword;
				Gson gson  = new Gson();
				String json = gson.toJson(user);
				try {
					JSONObject jsonRequest = new JSONObject(json);
					jsonRequest.put("agentId", Constant.AGENT_ID+"");
					//第五步：执行add()操作
					volley.addJsonObjectRequest(listener, errorlistener, jsonRequest, url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides any dialog still showing, e.g. when returning from another screen.
		hideProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 请求权限
	 */
	private void getPermission() {

		// The agent ID is sent as a string.
		String agentID = String.valueOf(Constant.AGENT_ID);
		showProgressDialog(null);
		//agentID  代理id

		Response.Listener<JSONObject>  responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				//如果响应成功的话
				hideProgressDialog();
				try {
					Gson gson  = new Gson();
					// Re-parses the whole response with Gson into QueryEmployeeMenu; malformed
					// JSON raises JsonSyntaxException, which is caught and only printed.
					QueryEmployeeMenu queryEmployeeMenu =  gson.fromJson(response.toString(), QueryEmployeeMenu.class);
					String status = queryEmployeeMenu.getStatus();
					if ("1".equals(status)) {
						// Flattens the two-level menu: for each child of each top entry it appends
						// parent text, child text and a comma. E.g. a parent "Order" with children
						// "List" and "Add" appends "OrderList,OrderAdd,".
						int one = queryEmployeeMenu.getData().size();
						for (int i = 0; i < one; i++) {
							QueryEmployeeMenu.MyData myData= queryEmployeeMenu.getData().get(i);
							int two = myData.getChildren().size();
							for (int j = 0; j < two; j++) {
								QueryEmployeeMenu.MyData myData2 =  myData.getChildren().get(j);
								LogUtils.d("myData.getText()=="+myData.getText());
								permission +=  myData.getText()+myData2.getText()+",";
							}

						}
						LogUtils.d( "permission=="+permission+"");
						SharedPreferencesUtil.getInstance(ResetActivity.this).putKey("permission", permission);

						ResetActivity.this.finish();
						Intent intent = new Intent(ResetActivity.this, MainActivity.class);
						startActivity(intent);
					} else if("3".equals(status)){
						// Status "3" stores "-" as the permission and opens the main screen with
						// CLEAR_TOP.
						permission = "-";
						LogUtils.d( "permission=="+permission+"");
						SharedPreferencesUtil.getInstance(ResetActivity.this).putKey("permission", permission);

						ResetActivity.this.finish();
						Intent intent = new Intent(ResetActivity.this, MainActivity.class); 
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}else {
						// Any other status clears the field, stores nothing, and keeps the user on
						// this screen with a toast.
						permission = "";
						ToastUtil.shortShow(ResetActivity.this, "您没有被授权使用此软件,请联系主账户");
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener  = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				//如果出错的话
				hideProgressDialog();
				ToastUtil.shortShow(ResetActivity.this, "网络不佳");
			}


		};
		try {
			JSONObject jsonObject = new JSONObject();
			// loginName holds a value only after updatePwd has run at least once.
			jsonObject.put("loginName", loginName);
			jsonObject.put("agentID", agentID);
			BrariDexVolleyApi.getPermission(ResetActivity.this, jsonObject , responseListener , errorListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
