/*
 * Shows today's statistics for the merchant stored in shared preferences. onCreate binds the text
 * views and immediately calls getTodayStatisticsData. That method shows a progress dialog, posts
 * merchantID, and fills each view from the first element of the reply's "data" array.
 */
package com.braridex.member.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class TodayDataActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout ll_back;
	private TextView hrt_data_todaydata_tv_consumecount;
	private TextView hrt_data_todaydata_tv_consumeamount;
	private TextView hrt_data_todaydata_tv_newmem;
	private TextView hrt_data_todaydata_tv_getcouponcount;
	private TextView hrt_data_todaydata_tv_usecouponcount;
	/**
	 * Shown as "count张/amount元" from handoutCount and handountAmount.
	 */
	private TextView tv_hrt_handoutCount;//派券统计
	private TextView tv_new_mempoint;//今日新增会员积分
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hrt_data_todaydata);
		ll_back = (LinearLayout)findViewById(R.id.ib_back);
		ll_back.setOnClickListener(this);
		hrt_data_todaydata_tv_consumecount = (TextView)findViewById(R.id.hrt_data_todaydata_tv_consumecount);
		hrt_data_todaydata_tv_consumeamount = (TextView)findViewById(R.id.hrt_data_todaydata_tv_consumeamount);
		hrt_data_todaydata_tv_newmem = (TextView)findViewById(R.id.hrt_data_todaydata_tv_newmem);
		hrt_data_todaydata_tv_getcouponcount = (TextView)findViewById(R.id.hrt_data_todaydata_tv_getcouponcount);
		hrt_data_todaydata_tv_usecouponcount = (TextView)findViewById(R.id.hrt_data_todaydata_tv_usecouponcount);
		tv_hrt_handoutCount = (TextView)findViewById(R.id.tv_hrt_handoutCount);//派券统计
		tv_new_mempoint = (TextView)findViewById(R.id.tv_new_mempoint);//今日新增会员积分
		getTodayStatisticsData();
	}
	
	private void getTodayStatisticsData(){
// The dialog is closed in both listeners, so it stays up until Volley answers or fails.
showProgressDialog(null);
		
		String merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
		
		VolleySingleton volleySingleton = VolleySingleton.getInstance(this);
		RequestQueue requestQueue = volleySingleton.getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				try {
					// This service reports success as status "1"; any other value shows query_fail
					// and leaves the views as laid out.
					if(response.getString("status").equals("1")){
						// Only the first element is read; an empty or missing array throws
						// JSONException, which is caught below and only printed.
						JSONObject jsonObject = response.getJSONArray("data").getJSONObject(0);
						// Float.valueOf drops trailing zeros; "12.50" displays as 12.5元, and a
						// value that is not a number leaves the amount unset.
						try {
							hrt_data_todaydata_tv_consumeamount.setText(Float.valueOf(jsonObject.getString("sumAmount"))+"元");
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						// getString throws on a missing key, so the views after that key keep
						// their old text while the earlier ones are already set.
						hrt_data_todaydata_tv_consumecount.setText(jsonObject.getString("consumerCount"));
						hrt_data_todaydata_tv_newmem.setText(jsonObject.getString("memCount"));
						// Count and amount are joined as text. Example: newCouponCount 3 and
						// newCouponAmount 15 give "3张/15元".
						hrt_data_todaydata_tv_getcouponcount.setText(jsonObject.getString("newCouponCount")+"张/"+jsonObject.getString("newCouponAmount")+"元");
						hrt_data_todaydata_tv_usecouponcount.setText(jsonObject.getString("usedCouponCount")+"张/"+jsonObject.getString("usedCounponAmount")+"元");
						//派券统计
						tv_hrt_handoutCount.setText(jsonObject.getString("handoutCount")+"张/"+jsonObject.getString("handountAmount")+"元");
						//新增会员积分
						tv_new_mempoint.setText(jsonObject.getString("memPoint"));
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.query_fail), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				
			};
		};
		// On a network error only the dialog is closed; the screen shows no message.
		Response.ErrorListener errorlistener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				
				hideProgressDialog();
				System.out.println("error");
			}
		};
		
		
		JSONObject jsonRequest;
		// The request is queued only if the body builds; otherwise the progress dialog stays open.
		try {
			jsonRequest = new JSONObject();
			jsonRequest.put("merchantID", merchantID);
			volleySingleton.addJsonObjectRequest(listener, errorlistener, jsonRequest, "https://api.example/CubeMPOSConsole/merchant/inforStatistic/inforByDay.do");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onClick(View arg0) {
		// Only the back row is handled; the statistics are loaded once, in onCreate.
		switch (arg0.getId()) {
		case R.id.ib_back:
			finish();
			break;

		default:
			break;
		}
		
	}
}
