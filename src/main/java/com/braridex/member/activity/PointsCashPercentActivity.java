/*
 * Loads and saves a merchant's points-to-cash exchange ratio as two values, points and amount. On
 * creation queryPercent posts the stored merchant ID and writes the returned point and amount into
 * the two fields; the set-percent button calls setPercent, which checks that both fields are
 * filled, posts them back and toasts the outcome. Both requests show a progress dialog that their
 * response and error listeners hide. Touching outside a field hides the soft keyboard.
 */
package com.braridex.member.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class PointsCashPercentActivity extends BaseActivity implements View.OnClickListener {
	private EditText etPoints, etAmount;
	private Button btnSetPercent;
	private LinearLayout ibBack;
	private static final String TAG = PointsCashPercentActivity.class
			.getSimpleName();
	private InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_cash_percent);
		etPoints = (EditText) findViewById(R.id.et_points);
		etAmount = (EditText) findViewById(R.id.et_amount);
		btnSetPercent = (Button) findViewById(R.id.btn_set_percent);
		ibBack = (LinearLayout) findViewById(R.id.ib_back);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		ibBack.setOnClickListener(this);
		btnSetPercent.setOnClickListener(this);
		queryPercent();
	}
    /**
     * Hides the keyboard on a press the child views did not consume, only when a focused view with
     * a window token exists, then defers to the base handler.
     */
    public  boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()== MotionEvent.ACTION_DOWN){
	    	if(PointsCashPercentActivity.this.getCurrentFocus() != null){
	    		if(PointsCashPercentActivity.this.getCurrentFocus().getWindowToken()!= null){
	    			manager.hideSoftInputFromWindow(PointsCashPercentActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    		}
	    	}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen without saving; the set-percent button is the only path that
		// sends changes.
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_set_percent:
			setPercent();
			break;

		default:
			break;
		}

	}
	/**
	 * Posts merchantID and, on status "1", copies the reply's point and amount into the fields;
	 * any other status leaves them unchanged. Network errors show a poor-network toast, while JSON
	 * errors are only logged.
	 */
	public void queryPercent() {
		showProgressDialog(null);
		String mechantId = SharedPreferencesUtil.getInstance(this).getKey(
				"merchantID");
		VolleySingleton volleySingleton = VolleySingleton.getInstance(this);
		volleySingleton.getRequestQueue();

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Hidden first so every reply path, including a JSONException from a missing key,
				// closes the dialog; the later calls repeat it.
				hideProgressDialog();
				LogUtils.d(TAG, "response queryPointsCashPercent:" + response);
				String result = null;
				try {
					result = response.getString("status");
					if (result.equals("1")) {
						String point = response.getString("point");
						String amount = response.getString("amount");
						etPoints.setText(point);
						etAmount.setText(amount);
						LogUtils.d(TAG, "积分兑换比例查询成功");
						hideProgressDialog();
					} else {
						LogUtils.d(TAG, "积分兑换比例查询失败");
						hideProgressDialog();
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
				Toast.makeText(getApplicationContext(), R.string.poor_network,
						Toast.LENGTH_LONG).show();
			}

		};

		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("merchantID", mechantId);

			volleySingleton.addJsonObjectRequest(listener, errorlistener,
					jsonRequest, "https://mpos.pointsconsole.example/CubeMPOSConsole/MerchantPointsCashPercent/queryPointsCashPercent.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//设置积分兑换比例
	public void setPercent() {
		// The dialog is shown before validation, so each empty-input branch below has to hide it
		// again.
		showProgressDialog(getString(R.string.operating));
		String mechantId = SharedPreferencesUtil.getInstance(this).getKey(
				"merchantID");
		String point = etPoints.getText().toString().trim();
		String amount = etAmount.getText().toString().trim();
		// Both trimmed fields must be non-empty per CommonMethod.isEmpty; otherwise nothing is
		// sent and the input_is_null toast appears.
		if (!CommonMethod.isEmpty(point) && !CommonMethod.isEmpty(amount)) {
			VolleySingleton volleySingleton = VolleySingleton.getInstance(this);
			volleySingleton.getRequestQueue();

			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					LogUtils.d(TAG, "response setPointsCashPercent:" + response);
					String result = null;
					try {
						result = response.getString("status");
						// Success and any other status both close the dialog and toast the result;
						// a reply without status is only logged.
						if (result.equals("1")) {
							LogUtils.d(TAG, "积分兑换比例设置成功");
							hideProgressDialog();
							Toast.makeText(getApplicationContext(),
									R.string.save_rules_success,
									Toast.LENGTH_LONG).show();

						} else {
							LogUtils.d(TAG, "积分兑换比例设置失败");
							hideProgressDialog();
							Toast.makeText(getApplicationContext(),
									R.string.save_rules_fail, Toast.LENGTH_LONG)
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
					Toast.makeText(getApplicationContext(),
							R.string.poor_network, Toast.LENGTH_LONG).show();
				}

			};

			try {
				if (!CommonMethod.isEmpty(point)
						&& !CommonMethod.isEmpty(amount)) {
					JSONObject jsonRequest = new JSONObject();
					jsonRequest.put("merchantID", mechantId);
					// Sent under capitalized keys Points and Amount, while the query reply is read
					// with lowercase point and amount.
					jsonRequest.put("Points", point);
					jsonRequest.put("Amount", amount);
					volleySingleton
							.addJsonObjectRequest(listener, errorlistener,
									jsonRequest,
									"https://mpos.pointsconsole.example/CubeMPOSConsole/MerchantPointsCashPercent/setPointsCashPercent.do");
				} else {
					hideProgressDialog();
					Toast.makeText(getApplicationContext(),
							R.string.input_is_null, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			hideProgressDialog();
			Toast.makeText(getApplicationContext(), R.string.input_is_null,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
