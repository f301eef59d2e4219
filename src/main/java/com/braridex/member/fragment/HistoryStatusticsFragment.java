/*
 * Shows historical totals for a member and a merchant. Each time the view is created, it inflates
 * the layout, looks up eight TextViews and sends one JSON request whose reply fills them. The
 * member id comes from the host activity's intent and the merchant id from shared preferences. The
 * reply's string fields are copied into the views only when its status is "1".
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
import com.braridex.member.model.HisStatusticInfo;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryStatusticsFragment extends SuperShopManagFragment {
	private static final String TAG = HistoryStatusticsFragment.class.getSimpleName();
	private View rootView;
	private HisStatusticInfo hisStatusticInfo;
	String merchantID;
	String memberID;
	private TextView tvsumactamout;
	private TextView tvmemcount;
	private TextView tvconsumercount;
	private TextView tvsumpayamout;
	private TextView tvgiveCountHis;
	private TextView tvhasUseHis;
	private TextView tvavailableMerchantVoucherHisNum;
	private TextView tvavailableMerchantVoucherHisSumAmount;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new view is inflated on every call, so each view creation triggers a fresh request.
		rootView = inflater.inflate(R.layout.activity_historystatustics, null);
		tvsumactamout = (TextView) rootView.findViewById(R.id.sumActAmount);
		tvmemcount = (TextView) rootView.findViewById(R.id.memCount);
		tvconsumercount = (TextView) rootView.findViewById(R.id.consumerCount);
		tvsumpayamout = (TextView) rootView.findViewById(R.id.sumPayAmount);
		tvgiveCountHis = (TextView) rootView.findViewById(R.id.giveCountHis);
		tvhasUseHis = (TextView) rootView.findViewById(R.id.hasUseHis);
		tvavailableMerchantVoucherHisNum = (TextView) rootView.findViewById(R.id.availableMerchantVoucherHisNum);
		tvavailableMerchantVoucherHisSumAmount = (TextView) rootView.findViewById(R.id.availableMerchantVoucherHisSumAmount);
		// The request runs asynchronously; the views show their layout defaults until the reply
		// fills them.
		getHistoryStatusticsData();
		return rootView;
	}
	private HisStatusticInfo getHistoryStatusticsData() {
		//获取merchantID
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(getActivity());
		String merchantID = util.getKey("merchantID");
		// Read from the host activity's intent extra "memberId".
		String memberID = getActivity().getIntent().getStringExtra("memberId");
		VolleySingleton.getInstance(getActivity()).getRequestQueue();
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					String statustic = response.getString("status");
					// Success here is status "1"; any other status leaves the views untouched.
					if(statustic.equals("1")){
						// All eight values are read as strings before any view is set, so a
						// missing key throws and none of the views are updated.
						String sumActAmount = response.getString("sumActAmount");
						String sumPayAmount = response.getString("sumPayAmount");
						String memCount = response.getString("memCount");
						String consumerCount = response.getString("consumerCount");
						String giveCountHis = response.getString("giveCountHis");
						String hasUseHis = response.getString("hasUseHis");
						String availableMerchantVoucherHisNum = response.getString("availableMerchantVoucherHisNum");
						String availableMerchantVoucherHisSumAmount = response.getString("availableMerchantVoucherHisSumAmount");
						tvsumactamout.setText(sumActAmount);
						tvmemcount.setText(memCount);
						tvconsumercount.setText(consumerCount);
						tvsumpayamout.setText(sumPayAmount);
						tvgiveCountHis.setText(giveCountHis);
						tvhasUseHis.setText(hasUseHis);
						tvavailableMerchantVoucherHisNum.setText(availableMerchantVoucherHisNum);
						tvavailableMerchantVoucherHisSumAmount.setText(availableMerchantVoucherHisSumAmount);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};

		Response.ErrorListener errorlistener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Network errors are only printed to standard output; the views keep their current
				// text.
				System.out.println("error");

			}
		};
		try {
			JSONObject jsonRequest = new JSONObject();
			// If memberID is null, JSONObject.put leaves the key out of the request body.
			jsonRequest.put("memberID", memberID);
			// When CommonMethod.isEmpty reports the merchant id as empty, an empty string is sent
			// instead.
			if (CommonMethod.isEmpty(merchantID)) {
				merchantID = "";
			}
			jsonRequest.put("merchantID", merchantID);
			VolleySingleton.getInstance(getActivity()).addJsonObjectRequest(listener, errorlistener, jsonRequest, "https://mpos.example/CubeMPOSConsole/historyData/queryHistoryData.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns at once, before the reply arrives; results reach the screen only through the
		// listener.
		return hisStatusticInfo;

	}

}
