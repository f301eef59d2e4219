/*
 * Runs the password-recovery screen in two steps: it requests an SMS or voice verification code
 * for the entered phone number, then checks that code with the server and opens ResetActivity on
 * success. onClick sends each button to getCode or submitCode. The SMS button first passes a send
 * limit that is kept in memory and in SharedPreferences. A 60-second TimeCount disables that
 * button after each request. getCode stores merchantID in a field, and submitCode later passes it
 * on, so the two requests share state in that order.
 */
package com.braridex.member.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.utils.OCJDesUtil;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: FindPasswordActivity 
 * @Description: 找回密码
 */
public class FindPasswordActivity extends BaseActivity implements OnClickListener {
	/** 
	 * @Fields btnGetCode : 获取验证码按钮
	 */
	private Button btnGetCode;
	/** 
	 * @Fields etNumber : 手机号码输入框
	 */
	private EditText etNumber;
	/** 
	 * @Fields etCode : 验证码输入框
	 */
	private EditText etCode;
	/** 
	 * @Fields btnNext : 下一步按钮
	 */
	private Button btnNext;
	/** 
	 * @Fields ibBack : 返回按钮
	 */
	private LinearLayout ibBack;
	/** 
	 * @Fields time : 时间计时器
	 */
	private TimeCount time;
	/** 
	 * @Fields manager : 隐藏键盘
	 */
	private InputMethodManager manager;
	/** 
	 * @Fields TAG : LOG TAG
	 */
	private static final String TAG = FindPasswordActivity.class.getSimpleName();

	private TextView tv_user_speech;
	/**
	 * Number of successful code responses in this activity instance; on its own it is not
	 * persisted, and it feeds the limit of five sends.
	 */
	private int count = 0;

	/**
	 * Selects sendType in getCode: 0 from the SMS button, 1 from tv_user_speech.
	 */
	private int flag = 0;
	/**
	 * Set by the last getCode response; it stays null until one arrives, and submitCode forwards
	 * it as is.
	 */
	private String merchantID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		btnGetCode = (Button) findViewById(R.id.btn_get_code);
		btnGetCode.setOnClickListener(this);
		etNumber = (EditText) findViewById(R.id.et_number);
		etCode = (EditText) findViewById(R.id.et_code);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		ibBack = (LinearLayout) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);

		tv_user_speech = (TextView) findViewById(R.id.tv_user_speech);
		tv_user_speech.setOnClickListener(this);
		//隐藏键盘
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Sixty seconds in one-second ticks; started in getCode once the phone number is
		// non-empty.
		time = new TimeCount(60000, 1000);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the soft keyboard on a touch-down that reaches the activity, and only while a
		// focused view has a window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ib_back:
			this.finish();
			break;
		// This path goes straight to getCode without the send-limit checks below.
		case R.id.tv_user_speech:
			flag = 1;
			getCode();
			break;
		case R.id.btn_next:
			submitCode();
			break;
		case R.id.btn_get_code:
			flag = 0;
			SimpleDateFormat s = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			try {
				// When the stored count is "5", a lockout is active: it holds for 30 minutes from
				// the stored timestamp, and after that both keys are cleared.
				String temp = SharedPreferencesUtil.getInstance(this).getKey("findpwsmscount");
				if (temp.equals("5")) {
					String tempdate = SharedPreferencesUtil.getInstance(this).getKey("findpwsmstime");
					if (!tempdate.equals("")) {
						Date d = s.parse(tempdate);
						// The difference in whole minutes, truncated; for example, a timestamp 12
						// minutes old gives diff 12, and the toast reports 30 - 12 = 18 minutes
						// left.
						long diff = (System.currentTimeMillis() - d.getTime()) / 1000 / 60;
						if (diff <= 30) {
							Toast.makeText(
									this,
									getResources().getString(R.string.send_msg_hint1)
											+ (30 - (System.currentTimeMillis() - d.getTime()) / 1000 / 60)
											+ getResources().getString(R.string.send_msg_hint2), Toast.LENGTH_LONG)
									.show();
							break;
						} else // 时间大于三十分钟，给count赋值为0
						{
							// Once the lockout has passed, both the persisted and the in-memory
							// counters are reset, so the count >= 5 check below does not fire at
							// once.
							SharedPreferencesUtil.getInstance(this).putKey("findpwsmscount", "0");
							SharedPreferencesUtil.getInstance(this).putKey("findpwsmstime", "");
							count = 0;
						}
					}
				}
				// Once five codes have been received in this session, the limit is persisted as
				// "5" with the current time, which starts the 30-minute lockout checked above.
				if (count >= 5) {
					Toast.makeText(this, getResources().getString(R.string.send_msg_hint3), Toast.LENGTH_LONG).show();
					SharedPreferencesUtil.getInstance(this).putKey("findpwsmscount", "5");
					String smsdate = s.format(new Date());
					SharedPreferencesUtil.getInstance(this).putKey("findpwsmstime", smsdate);
					break;
				}
			} catch (Exception e) {
				// A failure here, such as a parse error on the stored date, is only printed; the
				// code request below still goes ahead.
				e.printStackTrace();
			}
			// Reached when no lockout applies, and also after a caught exception.
			getCode();
			break;
		default:
			break;
		}
	}

	/** 
	* @Method: getCode
	* @Description: 获取验证码
	 */
	private void getCode() {

		final String loginName = etNumber.getText().toString().trim();
		if (CommonMethod.isEmpty(loginName)) {
			hideProgressDialog();
			Toast.makeText(this, getResources().getString(R.string.null_phone_number), Toast.LENGTH_LONG).show();
		} else {
			// The countdown starts before the request is sent, so the button stays disabled for 60
			// seconds whether or not the request succeeds.
			time.start();

			showProgressDialog("");
			VolleySingleton.getInstance(this).getRequestQueue();
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					LogUtils.dking("forget password  = " + response.toString());
					// Incremented for every server reply, whatever its status; network errors go
					// to the error listener and do not count.
					count++;
					try {
						String status = response.getString("status");
						String message = response.getString("message");
						// If the reply has no merchantID key, getString throws, the status toast
						// is skipped, and merchantID keeps its old value.
						merchantID = response.getString("merchantID");
						// Statuses 1, 2, 4 and 5 show the server's own message; any other status
						// shows the generic error string.
						if (status.equals("1")) {
							hideProgressDialog();
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
						} else if (status.equals("2")) {
							hideProgressDialog();
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
						} else if (status.equals("4")) {
							hideProgressDialog();
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
						} else if (status.equals("5")) {
							hideProgressDialog();
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
						} else {
							hideProgressDialog();
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.an_exception_occurred), Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after the try block, so the dialog is dismissed even when a
					// JSONException skipped the branches.
					hideProgressDialog();
				}
			};

			Response.ErrorListener errorlistener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgressDialog();
					LogUtils.d(TAG, error.toString());
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.poor_network),
							Toast.LENGTH_LONG).show();

				}
			};
			try {
				JSONObject jsonRequest = new JSONObject();
				// Any flag other than 0 sends "1", the voice request.
				if (flag == 0) {
					jsonRequest.put("sendType", "0");
				} else {
					jsonRequest.put("sendType", "1");
				}
				// The phone number is encrypted before sending here, while submitCode sends it in
				// plain form.
				jsonRequest.put("loginName", OCJDesUtil.encryptThreeDESECB(loginName));
				jsonRequest.put("agentId", Constant.AGENT_ID + "");
				VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, jsonRequest,
						"https://mpos.example/CubeMPOSConsole/migrateMpos/getCodeToDES.do");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/** 
	* @Method: submitCode
	* @Description: 提交数据
	 */
	private void submitCode() {

		final String loginName = etNumber.getText().toString().trim();
		String validateCode = etCode.getText().toString().trim();
		if (CommonMethod.isEmpty(loginName)) {
			Toast.makeText(this, getResources().getString(R.string.null_phone_number), Toast.LENGTH_LONG).show();
		} else if (CommonMethod.isEmpty(validateCode)) {
			Toast.makeText(this, getResources().getString(R.string.null_verification_code), Toast.LENGTH_LONG).show();

		} else {

			showProgressDialog("");
			VolleySingleton.getInstance(this).getRequestQueue();
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					LogUtils.d(TAG, "response:" + response);
					try {
						String status = response.getString("status");
						// The message is read but not used; a missing key still throws and skips
						// the status handling.
						response.getString("message");
						hideProgressDialog();

						// On success the number is saved as loginNumber, ResetActivity receives
						// the number and the merchantID from getCode, and this screen finishes so
						// Back does not return to it.
						if (status.equals("1")) {
							SharedPreferencesUtil mSharedPreferencesUtil = SharedPreferencesUtil
									.getInstance(getApplicationContext());
							mSharedPreferencesUtil.putKey("loginNumber", loginName);
							Intent mIntent = new Intent(FindPasswordActivity.this, ResetActivity.class);
							mIntent.putExtra("loginName", loginName);
							mIntent.putExtra("merchantID", merchantID);
							startActivity(mIntent);
							FindPasswordActivity.this.finish();
						} else if (status.equals("2")) {
							hideProgressDialog();
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.incorrect_verification_code), Toast.LENGTH_LONG)
									.show();
						} else {
							hideProgressDialog();
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.an_exception_occurred), Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};

			Response.ErrorListener errorlistener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgressDialog();
					System.out.println("error");
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.poor_network),
							Toast.LENGTH_LONG).show();

				}
			};
			try {

				JSONObject jsonRequest = new JSONObject();

				jsonRequest.put("loginName", loginName);
				jsonRequest.put("validateCode", validateCode);
				VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, jsonRequest,
						"https://mpos.example/CubeMPOSConsole/migrateMpos/checkCode.do");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * An inner class, so it can update btnGetCode directly. It keeps the button unclickable while
	 * counting and restores its label and clickability at the end.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 总长度 60秒 和 间隔时间 1秒
		}

		@Override
		public void onFinish() {
			btnGetCode.setText(getResources().getString(R.string.get_code));
			btnGetCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetCode.setClickable(false);
			// Shows whole seconds left; for example, 59,999 ms remaining shows 59.
			btnGetCode.setText((millisUntilFinished / 1000) + getResources().getString(R.string.seconds));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dismisses any progress dialog still showing when the screen returns to the foreground.
		hideProgressDialog();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
