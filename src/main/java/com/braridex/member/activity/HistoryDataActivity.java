/*
 * Shows a merchant's cumulative statistics: consumption count and amount, new members, coupons
 * received, used and handed out, and points. onCreate binds the text views and calls
 * getHistoryStatusticsData. That method posts the stored merchantID and fills the views from the
 * first object of the reply's "data" array. The progress dialog opened before the request is
 * closed in both the success and the error callback. Only status "1" changes the views.
 */
package com.braridex.member.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDataActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout layout;

	private TextView hrt_data_todaydata_tv_history_consumecount;// 消费笔数
	private TextView hrt_data_todaydata_tv_history_consumeamount;// 消费金额
	private TextView hrt_data_todaydata_tv_history_newmem;// 新增会员
	private TextView hrt_data_todaydata_tv_history_getcouponcount;//优惠卷领取数量（金额）
	private TextView hrt_data_todaydata_tv_history_usecouponcount;//优惠卷已使用数量（金额）

	private TextView tv_hrt_handoutCount;//派发数量(金额)
	private TextView tv_new_mempoint;//分值(金额)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hrt_data_historydata);

		layout = (LinearLayout) findViewById(R.id.ib_back);
		layout.setOnClickListener(this);

		hrt_data_todaydata_tv_history_consumecount=(TextView) findViewById(R.id.hrt_data_todaydata_tv_history_consumecount);
		hrt_data_todaydata_tv_history_consumeamount=(TextView) findViewById(R.id.hrt_data_todaydata_tv_history_consumeamount);
		hrt_data_todaydata_tv_history_newmem=(TextView) findViewById(R.id.hrt_data_todaydata_tv_history_newmem);
		hrt_data_todaydata_tv_history_getcouponcount=(TextView) findViewById(R.id.hrt_data_todaydata_tv_history_getcouponcount);
		hrt_data_todaydata_tv_history_usecouponcount=(TextView) findViewById(R.id.hrt_data_todaydata_tv_history_usecouponcount);

		tv_hrt_handoutCount=(TextView) findViewById(R.id.tv_hrt_handoutCount);
		tv_new_mempoint=(TextView) findViewById(R.id.tv_new_mempoint);
		getHistoryStatusticsData();
	}

	private void getHistoryStatusticsData(){

		// Stays up until one of the two callbacks below hides it.
		showProgressDialog(null);

		// If getKey returns null, org.json's put removes the key, so the request would go out
		// without a merchantID.
		String merchantID = SharedPreferencesUtil.getInstance(this).getKey(
				"merchantID");
		VolleySingleton.getInstance(HistoryDataActivity.this)
				.getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			public void onResponse(JSONObject response) {
				LogUtils.d("lyj",response+"....");
				// The dialog is hidden before parsing, so a malformed reply cannot leave it on
				// screen.
				hideProgressDialog();
				try {
					String status = response.getString("status");
					if(status.equals("1")) {

						JSONArray jsonArray=response.getJSONArray("data");
						// An empty "data" array makes getJSONObject(0) throw; the catch below
						// leaves all views unchanged.
						JSONObject jsonObject=jsonArray.getJSONObject(0);
						// Parsing through Float normalises the amount text, for example "12" is
						// shown as "12.0元". A non-numeric value leaves the amount unset.
						try {
							hrt_data_todaydata_tv_history_consumeamount.setText(Float.valueOf(jsonObject.getString("sumAmount"))+"元");
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						// Each getString throws if its key is missing. The first missing key stops
						// the rest of the updates, and views already set keep their new text.
						hrt_data_todaydata_tv_history_consumecount.setText(jsonObject.getString("consumerCount"));
						hrt_data_todaydata_tv_history_newmem.setText(jsonObject.getString("memCount"));
						// Count and amount are joined into one label; for example newCouponCount 3
						// and newCouponAmount 15 display as "3张/15元".
						hrt_data_todaydata_tv_history_getcouponcount.setText(jsonObject.getString("newCouponCount") + "张/" + jsonObject.getString("newCouponAmount") + "元");
						hrt_data_todaydata_tv_history_usecouponcount.setText(jsonObject.getString("usedCouponCount") + "张/" + jsonObject.getString("usedCounponAmount") + "元");

						tv_hrt_handoutCount.setText(jsonObject.getString("handoutCount") + "张/" + jsonObject.getString("handountAmount") + "元");
						tv_new_mempoint.setText(jsonObject.getString("memPoint"));
					}
				}  catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On a network error only the dialog is closed; no message is shown and the views
				// keep their layout text.
				System.out.println("error");
				hideProgressDialog();

			}
		};
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("merchantID", merchantID);
			VolleySingleton.getInstance(HistoryDataActivity.this)
					.addJsonObjectRequest(listener, errorlistener, jsonRequest,
							"https://mpos.example/CubeMPOSConsole/historyData/queryHistoryData.do" ); // 请求地址
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		}
	}
}
