/*
 * Shows one member's details and lets the merchant add points to or deduct points from that
 * member. memID comes from the launching intent, or from saved state after recreation, and
 * querymemberinfo fills the detail TextViews from the server. Each button records Type and Point,
 * validates the input, and asks for confirmation, after which updatePoint posts the adjustment.
 * Any parsed reply to the adjustment finishes AddIntegralActivity.instance and starts a new
 * AddIntegralActivity. dispatchTouchEvent hides the soft keyboard when a tap lands outside the
 * focused EditText.
 */
package com.braridex.member.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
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
import com.braridex.member.model.MemberInfo;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分调整
 */

public class AddPointsActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btnAddPoint, btnReducePoint;
	private EditText etPoint;
	private Intent intent;
	/**
	 * Type and Point are set in onClick and read later by updatePoint and its response listener,
	 * so they hold the values of the last button pressed. Type is "1" to deduct and "3" to add.
	 */
	private String memID, Type, Point, merchantID;
	private static final String TAG = FindPasswordActivity.class
			.getSimpleName();
	private MemberInfo memberInfo;
	private LinearLayout ibBack;
	private TextView tvAlias, tvPhone, tvJoinDate, tvTotalPoint,
			tvHisTotalPoint, tvMemLevel, tvCouponCount, tvCouponAmount;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// memID is saved so that a recreated activity can query the same member again. merchantID
		// is saved fresh from preferences.
		outState.putString("memID", memID);
		merchantID = SharedPreferencesUtil.getInstance(this).getKey(
				"merchantID");
		outState.putString("merchantID", merchantID);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_adjust);

		btnAddPoint = (Button) findViewById(R.id.btn_add_point);
		btnReducePoint = (Button) findViewById(R.id.btn_reduce_point);
		btnAddPoint.setOnClickListener(this);
		btnReducePoint.setOnClickListener(this);
		ibBack = (LinearLayout) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		tvAlias = (TextView) findViewById(R.id.tv_alias);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvJoinDate = (TextView) findViewById(R.id.tv_join_date);
		tvTotalPoint = (TextView) findViewById(R.id.tv_total_point);
		tvHisTotalPoint = (TextView) findViewById(R.id.tv_his_total_point);
		tvMemLevel = (TextView) findViewById(R.id.tv_memLevel);
		tvCouponCount = (TextView) findViewById(R.id.tv_coupon_count);
		tvCouponAmount = (TextView) findViewById(R.id.tv_coupon_amount);
		etPoint = (EditText) findViewById(R.id.et_point);
		// After recreation the saved IDs are used; on a fresh start memID comes from the "memID"
		// extra and merchantID from preferences.
		if (savedInstanceState != null) {
			merchantID = savedInstanceState.getString("merchantID");
			memID = savedInstanceState.getString("memID");
		} else {
			intent = getIntent();
			memID = intent.getStringExtra("memID");
			merchantID = SharedPreferencesUtil.getInstance(this).getKey(
					"merchantID");
		}
		// Only starts the request; the TextViews fill in when the response arrives, and the return
		// value is ignored.
		querymemberinfo();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			this.finish();
			break;
		case R.id.btn_reduce_point:
			Type = "1";
			Point = etPoint.getText().toString().trim();

			// Empty and zero input are both rejected here. Text that is not an integer counts
			// as zero.
			if (CommonMethod.isEmpty(Point) || parseIntOrZero(Point) == 0) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.illegal_input), Toast.LENGTH_LONG)
						.show();
			} else {
				// Cannot throw here, because parseIntOrZero returned non-zero, so the text parsed.
				// For "007", the field shows "7" afterwards, but Point still holds "007", and that
				// is what gets sent.
				int reducePoint = Integer.valueOf(Point);
				etPoint.setText(reducePoint + "");
				// Compares against the balance shown in tvTotalPoint. Before the member query
				// fills it in, that text may not parse and counts as zero.
				if (reducePoint > parseIntOrZero(tvTotalPoint.getText()
						.toString().trim())) {
					Toast.makeText(getApplicationContext(),
							R.string.points_not_enough, Toast.LENGTH_LONG)
							.show();
				} else {
					showDialog();
				}
				// This break leaves the switch from inside the else branch; the one after it is
				// reached only on rejected input.
				break;
			}

			break;
		case R.id.btn_add_point:
			Type = "3";
			Point = etPoint.getText().toString().trim();

			// Adding checks only for empty or zero input; there is no balance comparison as there
			// is for deducting.
			if (CommonMethod.isEmpty(Point) || parseIntOrZero(Point) == 0) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.illegal_input), Toast.LENGTH_LONG)
						.show();
			} else {
				showDialog();
			}

			break;

		}

	}

	/**
	 * Any text Integer.parseInt rejects maps to 0: "12" gives 12, while "", "abc" and
	 * "99999999999" (too large for an int) all give 0, so callers reject them as zero.
	 */
	private static int parseIntOrZero(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Only the positive button sends the request. The progress dialog it opens is closed by either
	 * listener in updatePoint.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_to_modify_points);
		builder.setTitle(R.string.hint);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showProgressDialog("");
						updatePoint();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 提交积分调整请求
	public void updatePoint() {
		// merchantID is read again from preferences here rather than taken from the restored
		// value.
		merchantID = SharedPreferencesUtil.getInstance(
				AddPointsActivity.this).getKey("merchantID");
		// These final copies are captured at call time and put into the request body below.
		final String Merchant_ID = merchantID;
		final String Member_ID = memID;
		final String Desc = "";

		VolleySingleton.getInstance(this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			public void onResponse(JSONObject response) {
				hideProgressDialog();
				LogUtils.d("response adjustPoint:" + response);

				try {
					String status = response.getString("status");
					// The toast depends on both status and Type. Any other status shows a generic
					// error and leaves this activity open.
					if (status.equals("1") && Type.equals("1")) {
						Toast.makeText(getApplicationContext(),
								R.string.points_decrease_success,
								Toast.LENGTH_LONG).show();
						AddPointsActivity.this.finish();
					} else if (status.equals("1") && Type.equals("3")) {
						Toast.makeText(getApplicationContext(),
								R.string.points_increase_success,
								Toast.LENGTH_LONG).show();
						AddPointsActivity.this.finish();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.an_exception_occurred,
								Toast.LENGTH_LONG).show();
					}
					// Runs after every reply whose status was read, success or not. It closes the
					// existing AddIntegralActivity through its static instance and opens a fresh
					// one.
					AddIntegralActivity.instance.finish();
					Intent intent = new Intent(AddPointsActivity.this,AddIntegralActivity.class);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {

			public void onErrorResponse(VolleyError arg0) {
				// On a network failure, only the dialog closes and a toast appears, so the user
				// can try again from this screen.
				hideProgressDialog();
				System.out.println("error");
				Toast.makeText(getApplicationContext(), R.string.poor_network,
						Toast.LENGTH_LONG).show();
			}
		};
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("Member_ID", Member_ID);
			jsonRequest.put("Merchant_ID", Merchant_ID);
			// Point is sent as the trimmed text as typed, not as the parsed number.
			jsonRequest.put("Point", Point);
			jsonRequest.put("Desc", Desc);
			jsonRequest.put("Type", Type);
			String UrlQuery = "https://mpos.example/CubeMPOSConsole/ManagePoints/adjustPoint.do";

			VolleySingleton.getInstance(this).addJsonObjectRequest(listener,
					errorlistener, jsonRequest, UrlQuery);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private MemberInfo querymemberinfo() {
		showProgressDialog(null);
		final String memberID = memID;
		VolleySingleton.getInstance(this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			public void onResponse(JSONObject response) {
				hideProgressDialog();

				LogUtils.d("querymemberinfo response:" + response);

				try {
					String status = response.getString("status");
					// All eight values are read before any TextView changes. A missing key throws
					// first and leaves every field as it was.
					if (status.equals("1")) {
                        LogUtils.d("会员详情请求成功");
						String alias = response.getString("alias");
						String phone = response.getString("phone");
						String joinDate = response.getString("joinDate");
						String totalPoint = response.getString("totalPoint");
						String hisTotalPoint = response
								.getString("hisTotalPoint");
						String memLevel = response.getString("memLevel");
						String couponCount = response
								.getString("availableCouponNum");
						String couponAmount = response
								.getString("couponAmount");
						tvAlias.setText(alias);
						tvPhone.setText(phone);
						tvJoinDate.setText(joinDate);
						// This TextView's text is the balance the deduct button compares against.
						tvTotalPoint.setText(totalPoint);
						tvHisTotalPoint.setText(hisTotalPoint);
						tvMemLevel.setText(memLevel);
						tvCouponCount.setText(couponCount);
						tvCouponAmount.setText(couponAmount);
					} else {
                        LogUtils.d("会员详情请求失败");
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {

			public void onErrorResponse(VolleyError arg0) {
				hideProgressDialog();
				System.out.println("error");
			}
		};
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("memberID", memberID);
			jsonRequest.put("merchantID", merchantID);
			String UrlQuery = "https://mpos.example/CubeMPOSConsole/merchant/membermanage/querymemberinfo.do";

			VolleySingleton.getInstance(this).addJsonObjectRequest(listener,
					errorlistener, jsonRequest, UrlQuery);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Returns right away, before any response, and the caller ignores the value.
		return memberInfo;

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 点击输入框以外的区域时隐藏软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN, the keyboard is hidden if needed and the event then takes the normal
		// Activity path. Other actions go straight to the window and fall back to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the focused EditText's bounds in window coordinates. With the
	 * EditText at left 40, top 300, 600 wide and 100 high, a touch at (100,350) returns false and
	 * keeps the keyboard, while (100,500) returns true. Points exactly on an edge count as
	 * outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		// With no focused view, or focus on anything other than an EditText, the keyboard is left
		// alone.
		return false;
	}

}
