/*
 * Checks holder name, card number and phone locally, then passes them to WriteIdentifyCodeActivity
 * as the extras "bank", "bankCardName" and "contactPhone". At start, a background task posts the
 * stored mid and reads the account name from the first certification row to prefill the name
 * field.
 */
package com.braridex.hrtpayment.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.BankIDVerification;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.reconciliation.utils.MyHttp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加银行卡: 填持卡人姓名 (预填商户认证时的开户名)、卡号和预留手机号, 校验后进入短信验证 (WriteIdentifyCodeActivity),
 * 验证通过后在那里提交绑卡。
 */
public class BankBookManagementActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_name;
	private EditText et_card;
	private EditText et_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bankcard);
		et_name = (EditText) findViewById(R.id.et_name);
		et_card = (EditText) findViewById(R.id.add_card_info);
		et_phone = (EditText) findViewById(R.id.et_phone_num);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		// The lookup runs off the main thread, and its result is applied only in onPostExecute.
		new QueryName().execute();
	}

	/** 预填开户名 (商户认证信息中的 bankAccName) */
	private class QueryName extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mid", SharedPreferencesUtil.getInstance(BankBookManagementActivity.this).getKey("mid")));
			try {
				String result = MyHttp.httpPost(Constant.queryCertInfo(), list);
				if (result == null) {
					return null;
				}
				JSONArray rows = new JSONObject(result).getJSONObject("obj").getJSONArray("rows");
				// An empty rows array gives null, and so does any network, JSON or missing-key
				// error through the catch; either way nothing is prefilled.
				return rows.length() > 0 ? rows.getJSONObject(0).optString("bankAccName", null) : null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String name) {
			// Prefills only while the field is still empty, so a name typed while the request ran
			// is kept.
			if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(et_name.getText())) {
				et_name.setText(name);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_next:
				String name = et_name.getText().toString().trim();
				// All spaces are removed, so a number typed in groups is checked as plain digits.
				String card = et_card.getText().toString().replace(" ", "");
				String phone = et_phone.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(this, "请输入持卡人姓名", Toast.LENGTH_SHORT).show();
				} else if (!BankIDVerification.checkBankCard(card)) {
					Toast.makeText(this, "请输入正确的银行卡号", Toast.LENGTH_SHORT).show();
				} else if (!phone.matches("1\\d{10}")) {
					Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, WriteIdentifyCodeActivity.class);
					intent.putExtra("bank", card);
					intent.putExtra("bankCardName", name);
					intent.putExtra("contactPhone", phone);
					startActivity(intent);
					// Finishing here means Back from the code screen does not return to this form.
					finish();
				}
				break;
		}
	}
}
