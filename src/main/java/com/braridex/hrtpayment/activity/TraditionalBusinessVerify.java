/*
 * Sends the stored merchant id as a request, with the base class's progress dialog up while it
 * runs, and shows the server's msg as a toast. Only a response whose success field is true sets
 * RESULT_OK with extra "traditional" = 1 and closes the screen. Otherwise the user stays here and
 * can submit again.
 */
package com.braridex.hrtpayment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexAsyncHttp;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 传统商户认证: 以 mid 提交变更业务模式的申请 (merchantTaskDetail5_addMerchantTaskDetail5Data),
 * 成功后返回 RESULT_OK, 设置页再查审核状态。
 */
public class TraditionalBusinessVerify extends BaseActivity implements View.OnClickListener {
	private String mid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traditional_verify);
		// mid is null when nothing is stored, and the label then shows no number.
		mid = SharedPreferencesUtil.getInstance(this).getKey("mid");
		((TextView) findViewById(R.id.tv_mid)).setText("商户号: " + (mid == null ? "" : mid));
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.btn_submit:
				submit();
				break;
		}
	}

	private void submit() {
		showProgressDialog("");
		RequestParams params = new RequestParams();
		// Only mid is sent; no other input is read from the layout.
		params.put("mid", mid);
		BrariDexAsyncHttp.uploadFiles_post(this, Constant.addMerchantTaskDetail5Data(), params,
				new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {
					@Override
					public void onSuccess(String result) {
						hideProgressDialog();
						try {
							JSONObject json = new JSONObject(result);
							// optString yields "" for a missing msg, so the toast can be empty.
							Toast.makeText(TraditionalBusinessVerify.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
							// getBoolean throws when success is missing or not a boolean. That
							// lands in the catch below, which shows the data error toast instead.
							if (json.getBoolean("success")) {
								setResult(RESULT_OK, new Intent().putExtra("traditional", 1)); // SettingActivity shows it pending
								finish();
							}
						} catch (Exception e) {
							Toast.makeText(TraditionalBusinessVerify.this, "数据异常,请重试", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailed(String result) {
						// Both callbacks hide the dialog before showing any message.
						hideProgressDialog();
						Toast.makeText(TraditionalBusinessVerify.this, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
					}
				});
	}
}
