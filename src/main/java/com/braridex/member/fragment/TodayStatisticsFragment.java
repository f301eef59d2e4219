/*
 * Fetches one day's member and store-voucher statistics for the current merchant and shows them in
 * eight text views. onCreateView inflates the layout and binds every TextView field, and only then
 * starts the request, because the response listener writes straight into those fields. The request
 * is asynchronous: getTodayStatisticsData returns at once, and the views are filled later in the
 * listener callback, only when the server reports status "1".
 */
package com.braridex.member.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.member.model.StatisticInfo;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class TodayStatisticsFragment extends SuperShopManagFragment{

	private static final String TAG = TodayStatisticsFragment.class
			.getSimpleName();
	//会员总数总消费
	private TextView tvsumactamout ;
	//会员人数
	private TextView tvmemcount ; 
	//消费人数总和
	private TextView tvconsumercount;
	//购买所得
	private TextView tvsumpayamout ;
	//当日赠送
	private TextView tvgiveCountToday;
	//当日使用门店券总额
	private TextView tvhasUseToday;
	//当日发行门店券数量
	private TextView tvavailableMerchantVoucherTodayNum;
	//当日发行门店券面值总额
	private TextView tvavailableMerchantVoucherTodaySumAmount;
	String memberID;
	String merchantID;
	private View rootView;
	private StatisticInfo statisticInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so nothing is attached here; the fragment framework adds the
		// returned view to its container.
		rootView = inflater.inflate(R.layout.activity_todaystatistics, null);
		//会员总数总消费
		tvsumactamout = (TextView) rootView
				.findViewById(R.id.sumActAmount);	
		//会员人数
		tvmemcount = (TextView) rootView
				.findViewById(R.id.memCount);	
		//消费人数总和
		tvconsumercount = (TextView) rootView
				.findViewById(R.id.consumerCount);	
		//购买所得
		tvsumpayamout = (TextView) rootView
				.findViewById(R.id.sumPayAmount);	
		//当日赠送
		tvgiveCountToday = (TextView) rootView
				.findViewById(R.id.giveCountToday);	
		//当日使用门店券总额
		tvhasUseToday = (TextView) rootView
				.findViewById(R.id.hasUseToday);	
		//当日发行门店券数量
		tvavailableMerchantVoucherTodayNum = (TextView) rootView
				.findViewById(R.id.availableMerchantVoucherTodayNum);	
		//当日发行门店券面值总额
		tvavailableMerchantVoucherTodaySumAmount = (TextView) rootView
				.findViewById(R.id.availableMerchantVoucherTodaySumAmount);	
		// The request must start after the findViewById calls above, because the callback can run
		// any time after this and dereferences all eight fields.
		getTodayStatisticsData();
		return rootView;
	}

	/**
	 * Builds the body from two sources and queues it through VolleySingleton: memberID from the
	 * hosting activity's launch intent extra "memberId", and merchantID from shared preferences.
	 * It returns the statisticInfo field immediately, so results reach the screen only through the
	 * listener.
	 */
	private StatisticInfo getTodayStatisticsData() {
		String merchantID = SharedPreferencesUtil.getInstance(getActivity())
				.getKey("merchantID");
		String memberID = getActivity().getIntent()
				.getStringExtra("memberId");

		VolleySingleton.getInstance(getActivity())
				.getRequestQueue();

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(TAG, "querymemberinfo response:" + response);
				try {
					// All eight fields are read before any setText. If any one is missing,
					// getString throws JSONException and no view is updated at all. A status other
					// than "1" also leaves the views as they were.
					if (response.getString("status").equals("1")) {
						String sumActAmount = response.getString("sumActAmount");
						String sumPayAmount = response.getString("sumPayAmount");
						String memCount = response.getString("memCount");
						String consumerCount = response.getString("consumerCount");
						String giveCountToday = response.getString("giveCountToday");
						String hasUseToday = response.getString("hasUseToday");
						String availableMerchantVoucherTodayNum = response.getString("availableMerchantVoucherTodayNum");
						String availableMerchantVoucherTodaySumAmountString = response.getString("availableMerchantVoucherTodaySumAmount");
						tvsumactamout.setText(sumActAmount);
						tvmemcount.setText(memCount);
						tvconsumercount.setText(consumerCount);
						tvsumpayamout.setText(sumPayAmount);
						tvgiveCountToday.setText(giveCountToday);
						tvhasUseToday.setText(hasUseToday);
						tvavailableMerchantVoucherTodayNum.setText(availableMerchantVoucherTodayNum);
						tvavailableMerchantVoucherTodaySumAmount.setText(availableMerchantVoucherTodaySumAmountString);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};

		// Network failures are only printed, so the views keep whatever text the layout gave them.
		Response.ErrorListener errorlistener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("error");
			}
		};

		JSONObject jsonRequest = null;

		try {
			jsonRequest = new JSONObject();
			jsonRequest.put("memberID", memberID);
			// An empty merchant ID is sent as an empty string rather than being left out, so the
			// body carries the "merchantID" key in both branches.
			if (CommonMethod.isEmpty(merchantID)) {
				jsonRequest.put("merchantID", "");
			} else {
				jsonRequest.put("merchantID", merchantID);
			}
			VolleySingleton
					.getInstance(getActivity())
					.addJsonObjectRequest(
							listener,
							errorlistener,
							jsonRequest,
							"https://mpos.console.example/CubeMPOSConsole/merchant/inforStatistic/inforByDay.do");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return statisticInfo;

	}

}
