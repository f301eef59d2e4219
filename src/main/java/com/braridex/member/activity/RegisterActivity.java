/*
 * Runs a merchant sign-up screen. The user enters an 11-digit phone number and requests an SMS or
 * voice verification code. The user then opens the user agreement, which must hand back a
 * signature file path, and submits number, password, code and signature as one multipart upload.
 * Code requests go as JSON through the shared Volley queue, with the number passed through
 * OCJDesUtil.encryptThreeDESECB. Registration goes through BrariDexAsyncHttp. On success the
 * response's merchant fields are saved via SharedPreferencesUtil and LoginActivity is opened.
 * JAnalyticsInterface events are sent for the register click and for the registration result.
 */
package com.braridex.member.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jiguang.analytics.android.api.RegisterEvent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexAsyncHttp;
import com.braridex.common.util.CommonUtil;
import com.braridex.hrtpayment.utils.OCJDesUtil;
import com.braridex.hrtpayment.utils.Utils;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every clickable view itself through onClick. Collects the signature path from the
 * agreement screen in onActivityResult before registration can proceed.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = RegisterActivity.class.getSimpleName();
	/**
	 * 登录号码
	 */
	private EditText etRegisterNumber;

	/**
	 * 登录密码
	 */
	private EditText etRegisterPassword;

	/**
	 * 注册登录
	 */
	private Button btnRegister;

	/**
	 * 返回
	 */
	private LinearLayout ibBack;

	private ProgressDialog dialog;

	private InputMethodManager manager;

	/**
	 * 短信验证码
	 */
	private EditText etRegisterCode;

	/**
	 * 获取短信验证码
	 */
	private Button btnGetRegisterCode;

	private RequestQueue requestQueue;

	/**
	 * Incremented on every code response, whatever its status, and reset to 0 when the stored
	 * 30-minute lockout has passed.
	 */
	private int count = 0;

	private String code;

	private int flag = 0; //0代表获取短信验证码， 1代表获取语音验证码
	/**
	 * The agreement box can only stay checked once the number and code fields are long enough;
	 * checking it opens the agreement screen.
	 */
	private CheckBox cbPack;

	private TextView tvUserPact;
	private TextView tv_user_speech;

	/**
	 * Started on each code request. It keeps the code button disabled and shows the remaining
	 * seconds.
	 */
	private TimeCount time;
	/**
	 * Request code passed to startActivityForResult for the agreement screen and matched in
	 * onActivityResult.
	 */
	private static final int SIGN_RESULT = 1;
	/**
	 * Set only from the agreement screen's result. The register button refuses to proceed while it
	 * is empty, and userRegister attaches the file it names as "aphoto".
	 */
	private String signPath;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		cbPack = (CheckBox)findViewById(R.id.cb_pack);
		tvUserPact = (TextView)findViewById(R.id.tv_user_pact);
		tvUserPact.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvUserPact.setOnClickListener(this);
		etRegisterNumber = (EditText) findViewById(R.id.et_register_number);
		etRegisterPassword = (EditText) findViewById(R.id.et_register_password);
		btnRegister = (Button) findViewById(R.id.btn_register);
		etRegisterCode = (EditText) findViewById(R.id.et_register_code);
		btnRegister.setOnClickListener(this);
		dialog = new ProgressDialog(this);
		ibBack = (LinearLayout) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		btnGetRegisterCode = (Button) findViewById(R.id.btn_get_register_code);
		btnGetRegisterCode.setOnClickListener(this);
		tv_user_speech = (TextView)findViewById(R.id.tv_user_speech);
		tv_user_speech.setOnClickListener(this);
		manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A total of 60000 ms with a tick every 1000 ms, so the button counts down for about a
		// minute.
		time = new TimeCount(60000, 1000);

		// Code requests are tagged with this activity so onDestroy can cancel any still pending.
		requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		cbPack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The length checks mean at least 11 characters in the number and 6 in the code.
				// For example, a 10-digit number is refused with a toast however long the code is.
				if (isChecked && etRegisterNumber.length()>10 && etRegisterCode.length()>5) {
					userAgreement();
				}else if(isChecked){
					Toast.makeText(RegisterActivity.this,"请先输入正确手机号和验证码",Toast.LENGTH_SHORT).show();
					// Unchecking fires this listener again with isChecked false, which matches
					// neither branch, so it does not loop.
					cbPack.setChecked(false);
				}
			}
		});
	}

	/**
	 * Opens HelpActivity on the agreement URL for a result. The signature path comes back through
	 * onActivityResult.
	 */
	private void userAgreement() {
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("url",getString(R.string.user_agreement_url));
		intent.putExtra("title","用户协议");
		startActivityForResult(intent,SIGN_RESULT);
	}

	/**
	 * The activity only receives touches no child view consumed, so tapping empty space hides the
	 * keyboard. The event is still passed to super.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (null != this.getCurrentFocus() && null != this.getCurrentFocus().getWindowToken()) {
				/**
				 * 点击空白位置 隐藏软键盘
				 */
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.tv_user_speech:
				// The voice path skips the 11-digit format check and the SMS lockout below;
				// getRegisterCode only checks that the number is non-empty.
				flag = 1;
				getRegisterCode();
				break;
			case R.id.btn_register:
				// The signature check comes before any field validation, so without a signature no
				// other error is reported.
				if(TextUtils.isEmpty(signPath)){
					Toast.makeText(this,"用户协议没有上传签名",Toast.LENGTH_SHORT).show();
				}else {
					userRegister();
					/** 上报统计的自定义事件 */
					CountEvent cEvent = new CountEvent("register_click_count");
					JAnalyticsInterface.onEvent(this, cEvent);
				}
				break;
			case R.id.btn_get_register_code:
				String loginName = etRegisterNumber.getText().toString().trim();
				if(CommonMethod.isEmpty(loginName)){

					Toast.makeText(this, getResources().getString(R.string.input_tele),Toast.LENGTH_LONG).show();
				}else if(loginName.length() != 11){

					Toast.makeText(this, getResources().getString(R.string.search_box_incorrect_format),Toast.LENGTH_LONG).show();

				}else {
					flag = 0;
					SimpleDateFormat s = new SimpleDateFormat(
							"yy-MM-dd HH:mm:ss");
					try {
						// The lockout applies only when the stored "smscount" is exactly "5". It
						// then compares the stored "smstime" (yy-MM-dd HH:mm:ss) with now in whole
						// minutes. Example: a stamp 20 minutes old gives minuter 20, a toast
						// naming 10 minutes left, and no request. A stamp 31 minutes old clears
						// both keys and sends.
						String count = SharedPreferencesUtil.getInstance(RegisterActivity.this).getKey("smscount");
						if(count.equals("5")){
							String tempdate= SharedPreferencesUtil.getInstance(RegisterActivity.this).getKey("smstime");
							if(!tempdate.equals("")){
								Date d=s.parse(tempdate);
								long minuter=(System.currentTimeMillis()-d.getTime())/1000/60;
								if(minuter>30){
									SharedPreferencesUtil.getInstance(RegisterActivity.this).putKey("smscount", "0");
									SharedPreferencesUtil.getInstance(RegisterActivity.this).putKey("smstime", "");
									this.count = 0;
								}else{
									Toast.makeText(RegisterActivity.this,
											getResources()
													.getString(R.string.send_msg_hint1)
													+ (30-minuter)
													+ getResources()
													.getString(R.string.send_msg_hint2),
											Toast.LENGTH_LONG).show();
									// Leaves the switch, so getRegisterCode is not reached during
									// the lockout.
									break;
								}
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					this.getRegisterCode();
				}

				break;
			case R.id.tv_user_pact:
				Intent intentPact = new Intent(this,ActivityWebView.class);
				intentPact.putExtra("title",getString(R.string.user_agreement));
				intentPact.putExtra("url",getString(R.string.user_agreement_url));
				startActivity(intentPact);
				break;
			default:
				break;
		}

	}

	/**
	 * Validates in a fixed order and stops at the first failure with a toast: 11-character number,
	 * non-empty password, non-empty code, password of 6 to 18 characters, then the agreement box.
	 * Example: password "abc" passes the emptiness check but fails the length check.
	 */
	public void userRegister() {
		String loginName = etRegisterNumber.getText().toString().trim();
		if(CommonMethod.isEmpty(loginName)||loginName.length() != 11){

			Toast.makeText(this, getResources().getString(R.string.search_box_incorrect_format),Toast.LENGTH_LONG).show();
			return;

		}

		String userPassword = etRegisterPassword.getText().toString().trim();
		if(TextUtils.isEmpty(userPassword)){

			Toast.makeText(this, getResources().getString(R.string.pwd_len_limit),Toast.LENGTH_LONG).show();
			return;

		}



		String validateCode = etRegisterCode.getText().toString().trim();
		if(CommonMethod.isEmpty(validateCode)){

			Toast.makeText(this, getResources().getString(R.string.null_verification_code),Toast.LENGTH_LONG).show();
			return;

		}


		if(userPassword.length()<6||userPassword.length()>18){

			Toast.makeText(this, getResources().getString(R.string.pwd_len_limit),Toast.LENGTH_LONG).show();
			return;

		}
		if(!cbPack.isChecked()){

			Toast.makeText(this, getResources().getString(R.string.accept_user_agreement),Toast.LENGTH_LONG).show();
			return;

		}
		showProgressDialog(getResources().getString(R.string.registering));
		//注册接口生成唯一标识
		String token = CommonUtil.getUUID();
		// Overwrites any earlier "token" value before each attempt.
		SharedPreferencesUtil.getInstance(this).putKey("token",token);

		RequestParams params = new RequestParams();
		try {
			params.put("loginName",loginName);
			params.put("channel", "android");
			params.put("versionNo", Utils.getAppVersion(this));
			params.put("userPassword", userPassword);
			params.put("validateCode",validateCode);
			params.put("agentId", ""+Constant.AGENT_ID);
			if(!TextUtils.isEmpty(signPath)) {
				// The other fields are already in params. If the file is missing, the trace is
				// printed and the upload goes out without the photo.
				params.put("aphoto",new File(signPath));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		BrariDexAsyncHttp.uploadFiles_post(this, "https://mpos.merchant-host.example/CubeMPOSConsole/merchant/register.do", params, new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {
			@Override
			public void onSuccess(String response) {
				hideProgressDialog();
				try {
					JSONObject json = new JSONObject(response);
					// Status "1" means success; any other status shows the server's message. A
					// missing key throws JSONException, which is reported to analytics as a failed
					// registration.
					String status = json.getString("status");
					String message = json.getString("message");
					if(status.equals("1")){
						hideProgressDialog();
						SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(RegisterActivity.this);
						// Missing merchantID, merchantName, parentID or mid throws and skips the
						// rest. The verify fields use optString, so a missing one is stored as an
						// empty string instead.
						spu.putKey("merchantID", json.getString("merchantID"));
						spu.putKey("merchantName", json.getString("merchantName"));
						spu.putKey("parentID", json.getString("parentID"));
						spu.putKey("loginNumber", loginName);
						spu.putKey("mid", json.getString("mid"));
						spu.putKey("password", userPassword);
						spu.putKey("verify_status",json.optString("verifyStatus"));
						spu.putKey("verify_result",json.optString("verifyResult"));
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.registration_successful), Toast.LENGTH_LONG).show();
						SharedPreferencesUtil.getInstance(RegisterActivity.this).putKey("permission","-");
						Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
						// If LoginActivity is already in the back stack, everything above it, this
						// screen included, is cleared.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						RegisterEvent rEvent = new RegisterEvent("账号注册", true);
						rEvent.addKeyValue("register_successed", "成功").addKeyValue("register_location", SharedPreferencesUtil.getInstance(RegisterActivity.this).getKey("city"));
						JAnalyticsInterface.onEvent(RegisterActivity.this, rEvent);
					} else {
						hideProgressDialog();
						Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					RegisterEvent rEvent = new RegisterEvent("账号注册", false);
					rEvent.addKeyValue("register_failed", "数据异常").addKeyValue("register_location", SharedPreferencesUtil.getInstance(RegisterActivity.this).getKey("city"));
					JAnalyticsInterface.onEvent(RegisterActivity.this, rEvent);
				}
			}

			@Override
			public void onFailed(String errMsg) {
				// A transport failure only shows a toast; no analytics event is sent.
				hideProgressDialog();
				Toast.makeText(RegisterActivity.this, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SIGN_RESULT:
				if(data!=null)
					signPath = data.getStringExtra("signPath");
				break;
		}
	}

	/**
	 * 获取注册的验证码
	 */
	private void getRegisterCode() {
		String loginName = etRegisterNumber.getText().toString().trim();
		if(CommonMethod.isEmpty(loginName)){

			Toast.makeText(this, getResources().getString(R.string.null_phone_number),Toast.LENGTH_LONG).show();
			return;

		}
		// Started before the request is sent, so the button is disabled at once. Failure branches
		// below stop it again.
		time.start();
		showProgressDialog("");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				count = count + 1;
				LogUtils.d(TAG,"response getCode:" + response);
				try {
					LogUtils.d("response==" + response);
					String status = response.getString("status");
					String message = response.getString("message");
					// "1" means the code was sent and "2" means the number is already registered;
					// any other status shows the server message. CountDownTimer.cancel does not
					// call onFinish, so it is called directly to restore the button.
					if (status.equals("1")) {
						hideProgressDialog();
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_code_hint), Toast.LENGTH_LONG).show();
					} else if(status.equals("2")) {
						time.cancel();
						time.onFinish();
						hideProgressDialog();
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.already_registered), Toast.LENGTH_LONG).show();
					}else {
						time.cancel();
						time.onFinish();
						hideProgressDialog();
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// On a parse failure the timer keeps running and only the dialog is hidden.
					e.printStackTrace();
				}

				hideProgressDialog();
			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				hideProgressDialog();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.poor_network),Toast.LENGTH_LONG).show();
			}
		};
		try {
			JSONObject jsonRequest = new JSONObject();
			// sendType follows flag: "0" for SMS, "1" for voice.
			if(flag==0){
				jsonRequest.put("sendType", "0");
			}else{
				jsonRequest.put("sendType", "1");
			}
			jsonRequest.put("loginName", OCJDesUtil.encryptThreeDESECB(loginName));
			jsonRequest.put("agentId", ""+Constant.AGENT_ID);
			JsonObjectRequest request = new JsonObjectRequest(
					Request.Method.POST, "https://mpos.merchant-host.example/CubeMPOSConsole/migrateMpos/getRegisterCodeToDES.do", jsonRequest,
					listener, errorlistener);
			request.setRetryPolicy(new DefaultRetryPolicy(2000000, -1, 1.0f));
			// The tag is what onDestroy passes to cancelAll.
			request.setTag(this);
			requestQueue.add(request);
		} catch (Exception e) {
			// Any failure building or queuing the request hides the dialog. The countdown already
			// started keeps running.
			hideProgressDialog();
			Toast.makeText(this, getResources().getString(R.string.an_exception_occurred),Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears a dialog still showing when the screen comes back, for example after the
		// agreement screen returns.
		hideProgressDialog();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetRegisterCode.setText(getResources().getString(R.string.get_code));
			btnGetRegisterCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetRegisterCode.setClickable(false);
			// Integer division drops the fraction, so 45300 ms left shows as 45.
			btnGetRegisterCode.setText(millisUntilFinished / 1000
					+ getResources().getString(R.string.seconds));
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops Volley from delivering code responses to listeners after the
		// activity is gone.
		requestQueue.cancelAll(this);
		super.onDestroy();
	}
}
