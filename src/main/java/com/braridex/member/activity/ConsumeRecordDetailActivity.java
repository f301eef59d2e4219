/*
 * Shows the details of one consumption record and lets the merchant post a reply to it. onCreate
 * binds the views and fills tradeCode, merchantID and userAlias, from the saved bundle on a
 * restore or from the intent's serialized record plus shared preferences on a fresh start. It then
 * calls getCommentRecord, which posts a JSON query through the shared Volley queue; the listener
 * fills member, transaction and first-coupon fields. The send button checks the typed text and
 * calls addReply, which posts it with the same shared fields and clears the input when the server
 * answers status "1".
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.adapter.SubCommentAdapter;
import com.braridex.member.model.ConsumeRecord;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.view.ListViewRun;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeRecordDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = ConsumeRecordDetailActivity.class
			.getSimpleName();

	private LinearLayout ibBack;
	private TextView tv_detail_name, tv_detail_use_coupon_detail,
			tv_detail_comment_content, tv_detail_telephone_num,
			tv_detail_date, tv_detail_payment, tv_detail_point,
			tv_detail_all_payment, tv_detail_use_voucher_num,
			tv_detail_use_voucher_sum, tv_detail_comment_time,tv_detail_all_pament;
	private LinearLayout ll_rootview,ll_detail_bottom;
	private RelativeLayout rl_detail_comment;
	private ListViewRun lv_detail_data;
	private SubCommentAdapter adapter;
	private ConsumeRecord record;
	private View rl_comment;

	private EditText et_reply_content;
	private Button btn_send;
	/**
	 * Request parameters set in onCreate and read by both network methods; alias is only ever
	 * filled from a saved bundle.
	 */
	private String tradeCode, merchantID, alias, userAlias;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Assumes record is set; it is read from the intent on both a fresh start and a restore.
		outState.putString("tradeCode", record.getTradeCode());
		// Both values are read again from preferences, so the bundle stores what preferences hold
		// at save time, not what onCreate last set.
		SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
		merchantID = sharedPreferencesUtil.getKey("merchantID");
		userAlias = sharedPreferencesUtil.getKey("merchantName");
		outState.putString("merchantID", merchantID);
		outState.putString("userAlias", userAlias);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_detail);
		ibBack = (LinearLayout) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		tv_detail_name = (TextView) findViewById(R.id.tv_detail_name);
		tv_detail_use_coupon_detail = (TextView) findViewById(R.id.tv_detail_use_coupon_detail);
		tv_detail_comment_content = (TextView) findViewById(R.id.tv_detail_comment_content);
		tv_detail_telephone_num = (TextView) findViewById(R.id.tv_detail_telephone_num);
		tv_detail_date = (TextView) findViewById(R.id.tv_detail_date);
		tv_detail_payment = (TextView) findViewById(R.id.tv_detail_payment);
		tv_detail_point = (TextView) findViewById(R.id.tv_detail_point);
		tv_detail_all_payment = (TextView) findViewById(R.id.tv_detail_all_payment);
		tv_detail_comment_time = (TextView) findViewById(R.id.tv_detail_comment_time);
		ll_rootview = (LinearLayout) findViewById(R.id.ll_detail_coupon);
		lv_detail_data = (ListViewRun) findViewById(R.id.lv_consume_detail_data);
		et_reply_content  = (EditText) findViewById(R.id.et_detail_comment_content);
		btn_send = (Button) findViewById(R.id.btn_detail_comment_send);
		btn_send.setOnClickListener(this);
		ll_detail_bottom = (LinearLayout) findViewById(R.id.ll_detail_bottom);
		rl_detail_comment = (RelativeLayout) findViewById(R.id.rl_detail_comment);
		rl_comment = findViewById(R.id.rl_consume_comment);

		if (savedInstanceState != null) {
			// On a restore the record still comes from the intent, because the activity is
			// recreated with the same intent; the IDs come from the bundle.
			record = (ConsumeRecord) getIntent().getSerializableExtra("record");
			tradeCode = savedInstanceState.getString("tradeCode");
			merchantID = savedInstanceState.getString("merchantID");
			alias = savedInstanceState.getString("alias");
			userAlias = savedInstanceState.getString("userAlias");
			tv_detail_name.setText(alias);
		}
		else{
			Intent intent = getIntent();
			if (intent != null) {
				record = (ConsumeRecord)intent.getSerializableExtra("record");
				tradeCode = record.getTradeCode();
				merchantID = record.getConsumeID();
			}
			SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
			userAlias = sharedPreferencesUtil.getKey("merchantName");
			merchantID = sharedPreferencesUtil.getKey("merchantID");
			// Placeholder name, replaced by realName once the detail response parses.
			tv_detail_name.setText(userAlias);
		}
		// True when the intent carries no record; finish() does not
		// return, so the rest of onCreate still runs and the request is still sent.
		if (record == null) {
			Toast.makeText(ConsumeRecordDetailActivity.this, "记录为空", Toast.LENGTH_SHORT).show();
			ConsumeRecordDetailActivity.this.finish();
		}

		CommonMethod.setListViewHeightBasedOnChildren(lv_detail_data);
		adapter = new SubCommentAdapter(ConsumeRecordDetailActivity.this);
		getCommentRecord();
	}

	private void getCommentRecord() {
		// Either listener hides this dialog.
		showProgressDialog("");
		VolleySingleton.getInstance(
				ConsumeRecordDetailActivity.this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(TAG, "response:" + response);
				hideProgressDialog();
				try {
					// Only element 0 of memberArray and transArray is read; a missing key or an
					// empty array throws JSONException and lands in the catch below.
					JSONObject memberJsonObject = (JSONObject)response.getJSONArray("memberArray").get(0);
					JSONObject transJsonObject = (JSONObject)response.getJSONArray("transArray").get(0);
					JSONArray couponJsonObject = response.getJSONArray("couponArray");

					tv_detail_name.setText(memberJsonObject.getString("realName"));
					tv_detail_telephone_num.setText(memberJsonObject.getString("cellPhone"));

					tv_detail_date.setText(transJsonObject.getString("transDate"));
					tv_detail_all_payment.setText(transJsonObject.getString("transAmt"));
					// Only the first coupon is shown; with an empty couponArray the coupon text
					// keeps its layout value.
					if(couponJsonObject.length() > 0){
						tv_detail_use_coupon_detail.setText("名称："+couponJsonObject.getJSONObject(0).getString("couponName")
								+"\n金额："+couponJsonObject.getJSONObject(0).getString("couponAmt")
								+"\n编码："+couponJsonObject.getJSONObject(0).getString("couponCode"));
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any parse failure hides the bottom bar, list and comment area, but fields
					// set before the throw stay. Example: if transDate is missing, name and phone
					// are already shown while date and amount are not.
					ll_detail_bottom.setVisibility(View.GONE);
					lv_detail_data.setVisibility(View.GONE);
					rl_detail_comment.setVisibility(View.GONE);
				}
			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A network failure only shows a toast; views keep their initial values and
				// sections stay visible.
				hideProgressDialog();
				LogUtils.d(TAG, arg0.toString());
				Toast.makeText(getApplicationContext(), "网络连接不佳", Toast.LENGTH_LONG)
						.show();
			}
		};

		try {
			JSONObject jsonRequest = new JSONObject();
			// The query names the trade code "transCode", while addReply names the same value
			// "tradeCode".
			jsonRequest.put("transCode", tradeCode);
			jsonRequest.put("merchantID", merchantID);
			// memberID comes from a static field of MemberRecordActivity, so it carries whatever
			// that field last held.
			jsonRequest.put("memberID", MemberRecordActivity.memberId);
			LogUtils.d(TAG, "QUERYCOMMENT_ITEM_URL request json:"
					+ jsonRequest.toString());
			VolleySingleton.getInstance(ConsumeRecordDetailActivity.this)
					.addJsonObjectRequest(listener, errorlistener, jsonRequest,
							"https://console.example/CubeMPOSConsole/myConsumer/queryConsumerDetails.do");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
					finish();
				break;
			case R.id.btn_detail_comment_send:
				String content = et_reply_content.getText().toString();
				// Blank input only shows a toast; nothing is sent.
				if (CommonMethod.isEmpty(content)){
					Toast.makeText(ConsumeRecordDetailActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
				}else {
					addReply(content,tradeCode);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The tradeCode parameter shadows the field; onClick passes the field's value.
	 */
	private void addReply(String content, String tradeCode){
		VolleySingleton
				.getInstance(ConsumeRecordDetailActivity.this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				LogUtils.d(TAG, "response adjustPoint:" + response);
				try {
					// Only status "1" clears the input; any other status leaves the text so it can
					// be sent again, and a missing status key is caught and logged.
					if (response.getString("status").equals("1")){
						et_reply_content.setText("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				hideProgressDialog();
				System.out.println("error");
				Toast.makeText(getApplicationContext(), "网络连接不佳", Toast.LENGTH_LONG)
						.show();
			}
		};

		try {
			JSONObject jsonRequest = new JSONObject();

			jsonRequest.put("tradeCode", tradeCode);
			// The reply request uses "merId" for the merchant ID, a different key from the query's
			// "merchantID".
			jsonRequest.put("merId", merchantID);
			jsonRequest.put("userAlias", userAlias);
			jsonRequest.put("contentsReply", content);
			VolleySingleton.getInstance(ConsumeRecordDetailActivity.this)
					.addJsonObjectRequest(listener, errorlistener, jsonRequest,
							"https://console.example/CubeMPOSConsole/merchant/membercomment/addReply.do");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
