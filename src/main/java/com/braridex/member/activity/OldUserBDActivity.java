/*
 * Sends a terminal serial number (SN) and a merchant id (MID) to the server as a binding request,
 * then forwards the returned record in a second bind request. onResume fills the SN from
 * HYBConnectMethod, and initView prefills the MID from the stored "mid" key. On confirm, both
 * values are checked and a device type is derived from the SN. uploadSNMIDTask then posts form
 * parameters through MyHttp on a background thread. If the reply reports success, sendResultToHyb
 * builds a JSON request from the first returned record and queues it with Volley, storing the MID
 * when that server answers status "1". myHandler turns task results into toasts on the main
 * thread.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.activity.UplodSnActivity;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;
import com.braridex.reconciliation.utils.MyHttp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OldUserBDActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_confirm;
	private TextView tv_sn;
	private EditText et_mid;
	private String getbluetoothname;
	private LinearLayout ib_back;
	private Button bt_sn;
	private boolean returnStatus;
	private String subString;
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views are built in initView, not here.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_old_user);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_sn = (TextView) findViewById(R.id.tv_sn);
		et_mid = (EditText) findViewById(R.id.et_mid);
		bt_sn = (Button) findViewById(R.id.bt_sn);
		tv_confirm.setOnClickListener(this);
		bt_sn.setOnClickListener(this);
		ib_back = (LinearLayout) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		// The prefilled MID is the one saved by sendResultToHyb after an earlier successful bind.
		String MID = SharedPreferencesUtil.getInstance(this).getKey("mid");
		et_mid.setText(MID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.tv_confirm:
				if(TextUtils.isEmpty(tv_sn.getText().toString().trim())){
					Toast.makeText(this,R.string.null_hint_3,Toast.LENGTH_LONG).show();
				}else if(TextUtils.isEmpty(et_mid.getText().toString().trim())){
					Toast.makeText(this,R.string.null_mid,Toast.LENGTH_LONG).show();
				}else{
					// An empty device type means the SN matched no known model, and the upload is
					// refused. The value is kept in a field because the background task sends it
					// as "machineModel".
					deviceType = PubString.getDeviceType(tv_sn.getText().toString().trim());
					if(deviceType.equals("")){
						Toast.makeText(this, R.string.device_type_not_exist, Toast.LENGTH_LONG).show();
					}else{
						uploadSN_MID(tv_sn.getText().toString().trim(), et_mid.getText().toString().trim());
					}
				}
				break;
			case R.id.bt_sn:
				Intent intent = new Intent(this, UplodSnActivity.class);
				startActivity(intent);
				break;
		}
	}

	private void uploadSN_MID(String sn, String mid) {
		// The task does not take the sn and mid arguments. Its onPreExecute reads them again from
		// the views.
		showProgressDialog(null);
		new uploadSNMIDTask().execute();
	}

	private void sendResultToHyb(JSONObject json) {
		JSONObject rqJson = new JSONObject();
		try {
			// Only the first element of the "obj" array is used. A missing array or key throws,
			// the dialog is hidden and no bind request is sent.
			JSONObject obj = json.getJSONArray("obj").getJSONObject(0);
			rqJson.put("mid", obj.getString("MID"));
			rqJson.put("tid", obj.getString("TID"));
			rqJson.put("terminateSn", obj.getString("SN"));
			rqJson.put("agentId", Constant.AGENT_ID+"");
			rqJson.put("merName", obj.getString("MER_NAME"));
			rqJson.put("contactor", obj.getString("CONTACTER"));
			rqJson.put("contactorCellphone", obj.getString("CONTACTOR_CELLPHONE"));
			rqJson.put("businessAddress", obj.getString("BUSINESS_ADDRESS"));
			rqJson.put("userName", obj.getString("USER_NAME"));
			rqJson.put("password", obj.getString("PASSWORD"));
			rqJson.put("unno", obj.getString("UNNO"));
			rqJson.put("merchantID", SharedPreferencesUtil.getInstance(this).getKey("merchantID"));
		} catch (Exception e) {
			hideProgressDialog();
			return;
		}
		// This method is called from doInBackground, so the request is queued from the worker
		// thread, while Volley delivers the listener callbacks on the main thread.
		VolleySingleton.getInstance(this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					// The MID is saved locally only when the bind succeeds (status "1"); any
					// other status shows the server's message.
					String status = jsonObject.getString("status");
					String message = jsonObject.getString("message");
					if ("1".equals(status)) {
						// The MID is read again from the upload reply captured in json, not from
						// the bind response.
						SharedPreferencesUtil.getInstance(OldUserBDActivity.this).putKey("mid", json.getJSONArray("obj").getJSONObject(0).getString("MID"));
					} else {
						Toast.makeText(OldUserBDActivity.this, message, Toast.LENGTH_LONG).show();
					}
				}catch (Exception e){
					Toast.makeText(OldUserBDActivity.this, R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
					hideProgressDialog();
					return;
				}
				hideProgressDialog();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Runs on network or HTTP failure. Nothing is stored and the dialog is hidden.
				Toast.makeText(OldUserBDActivity.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
				hideProgressDialog();
			}
		};
		VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, rqJson,
				"https://mpos.server.example/CubeMPOSConsole/oldConsumerBindPos/bindPos.do");
	}

	/**
	 * onPreExecute runs on the UI thread and copies the view text into fields, so doInBackground
	 * never touches views.
	 */
	class uploadSNMIDTask extends AsyncTask<String, String, String>
	{
		private String mSN="";
		private String mMid="";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mSN=tv_sn.getText().toString().trim();
			mMid=et_mid.getText().toString().trim();
		}

		@Override
		protected String doInBackground(String... params) {
			// Five form fields are posted: the SN, the MID, the agent id, the stored login number
			// and the device type.
			NameValuePair snParams = new BasicNameValuePair("sn", mSN);
			NameValuePair midParams=new BasicNameValuePair("mid",mMid);
			NameValuePair agentIdParams=new BasicNameValuePair("agentId", Constant.AGENT_ID+"");
			NameValuePair hybPhoneParams=new BasicNameValuePair("hybPhone", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("loginNumber"));
			NameValuePair deviceTypeParams = new BasicNameValuePair("machineModel",deviceType);
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(snParams);
			params1.add(midParams);
			params1.add(agentIdParams);
			params1.add(hybPhoneParams);
			params1.add(deviceTypeParams);
			String resultString = "";
			try {
				// The reply must be JSON with a boolean "success". On failure, its "msg" text is
				// shown to the user.
				resultString = MyHttp.httpPost(Constant.uploadOldUserInfo(), params1);

				JSONObject result = new JSONObject(resultString);
				boolean success = result.getBoolean("success");
				if(success){
					// The bind request is queued before SUCCESS is posted, so the upload-success
					// toast can appear before the bind result arrives.
					sendResultToHyb(result);
					Message msg = new Message();
					msg.what = SUCCESS;
					myHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = FAILED;
					msg.obj = result.getString("msg");
					myHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultString;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// This hides the dialog when the background work ends, while a queued bind request may
			// still be pending. Its listeners hide the dialog again when it completes.
			hideProgressDialog();
		}
	}

	/**
	 * The handler is created during construction on the main thread, so messages posted from
	 * doInBackground show their toasts on the UI thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SUCCESS:
					Toast.makeText(OldUserBDActivity.this, R.string.upload_success, Toast.LENGTH_SHORT).show();
					break;
				case FAILED:
					Toast.makeText(OldUserBDActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
			}
			super.handleMessage(msg); // 仍会调用原方法中的处理
		};
	};

	/**
	 * Written in onClick on the main thread and read by the background task started right after.
	 */
	private String deviceType;
	@Override
	protected void onResume() {
		super.onResume();
		// The SN is refreshed on every resume, for example when returning from the screen opened
		// by bt_sn.
		tv_sn.setText(HYBConnectMethod.getInstance(this).getNativeSNCode());
	}
}
