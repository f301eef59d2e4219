/*
 * Runs a member checkout screen. On start it posts the merchant and member IDs to the coupon query
 * endpoint, fills the member details and coupon count from the reply, and keeps the coupon list.
 * Each edit of the amount field posts message 0 to the handler, which sets payment to amount minus
 * couponMoney. The coupon button opens CouponModeActivity, and its result (code 300, with the
 * choice read from ConsumeCouponAdapter.map) sets position, codeNum and couponMoney. Confirming
 * shows a dialog, then starts SaleActivity with the formatted payment, the IDs, the return-voucher
 * flag and the chosen coupon ID.
 */
package com.braridex.hrtpayment.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.activity.CouponModeActivity;
import com.braridex.member.adapter.ConsumeCouponAdapter;
import com.braridex.member.model.ConsumeEntity;
import com.braridex.member.model.Voucher1;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipSaleActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = VipSaleActivity.class.getSimpleName();
	private LinearLayout ibBack;
	private TextView tvAlias; // 用户名
	private TextView tvAllPoint; // 历史总积分
	private TextView tvDate; // 入会日期
	private TextView tvLevel; // 会员级别
	private TextView tvPhone; // 电话
	private TextView tvPoint; // 积分
	private TextView tvMoney; // 消费总金额
	private TextView tvPayment; // 可用储值
	private TextView tvActualPay; // 实际支付
	private EditText etAmount; // 消费金额
	/**
	 * Written only by the handler's message 0, which sets it to 0 for an empty field. It is read
	 * by the confirm click check and by confirmConsume.
	 */
	private float payment; // 实际支付金额
	private float amount; // 消费金额
	private Button btnConfirmConsume; // 确认消费
	private Button btnCancelConsume; // 取消
	private EditText etUsePoint; // 积分抵现
	private Button rl_coupon; // 优惠券
	private TextView tv_check_voucher_info; // 普通优惠券
	private TextView tv_coupon;
	private LinearLayout ll_coupon_view;
	private ListView lv_check_vouchers;
	private JSONArray array;
	private String memId;
	private String merchantID;
	private TextView coupon;
	// 保存获取到的优惠券
	private ArrayList<Voucher1> couponList;
	// 选中的优惠券
	private ArrayList<Voucher1> checkVouchers;
	private ArrayList<Voucher1> listUsedCoupon = new ArrayList<Voucher1>();
	private int couponCount;
	private Button rl_voucher; // 储值信息
	private InputMethodManager manager;
	/**
	 * pointNum and money default to a 1:1 ratio and are replaced from the server's
	 * pointAmountPercent string, for example "10:1" gives pointNum 10 and money 1.
	 */
	private int pointNum = 1;// 积分抵现比例
	private int money = 1;
	/**
	 * Holds the member's available points, parsed as an integer from the query reply.
	 */
	private int usedpoint = 0;
	private float couponMoney = 0;
	private ArrayList<String> mChecked = new ArrayList<String>();
	private String couponMemberID;
	private CheckBox cb_return_voucher;
	/**
	 * Mirrors the checkbox state and is sent to SaleActivity as "isreturnvoucher".
	 */
	private boolean isreturnvoucher = false;
	/**
	 * Stores memberID and a fresh merchantID from preferences, so onCreate can restore both from
	 * the bundle when the activity is recreated without its original intent.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存menberID
		outState.putString("memberID", memId);
		// 保存merchantID
		merchantID = SharedPreferencesUtil.getInstance(VipSaleActivity.this)
				.getKey("merchantID");
		outState.putString("merchantID", merchantID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume);
		ibBack = (LinearLayout) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		cb_return_voucher = (CheckBox) findViewById(R.id.cb_return_voucher);
		cb_return_voucher
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							isreturnvoucher = true;
						} else {
							isreturnvoucher = false;
						}
						Log.d("vipsale",isreturnvoucher+"");
					}
				});
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		tvAlias = (TextView) findViewById(R.id.tv_consme_alias);
		tvAllPoint = (TextView) findViewById(R.id.tv_consme_history_point);
		tvDate = (TextView) findViewById(R.id.tv_consme_date);
		tv_code_num = (TextView) findViewById(R.id.tv_code_num);
		tvLevel = (TextView) findViewById(R.id.tv_consme_level);
		tvPhone = (TextView) findViewById(R.id.tv_consme_phone);
		tvPoint = (TextView) findViewById(R.id.tv_consme_point);
		tvMoney = (TextView) findViewById(R.id.tv_consme_history_summoney);
		tvPayment = (TextView) findViewById(R.id.tv_consme_payment);
		tvActualPay = (TextView) findViewById(R.id.tv_consume_actamount);
		etAmount = (EditText) findViewById(R.id.et_consme_amount);
		rl_coupon = (Button) findViewById(R.id.rl_coupon);
		rl_coupon.setOnClickListener(this);
		ll_coupon_view = (LinearLayout) findViewById(R.id.ll_consume_coupon);
		btnConfirmConsume = (Button) findViewById(R.id.btn_confirm_consume);
		// Confirm starts disabled, and the first edit of the amount field enables it through
		// afterTextChanged.
		btnConfirmConsume.setEnabled(false);
		btnCancelConsume = (Button) findViewById(R.id.btn_cancel_consume);
		btnConfirmConsume.setOnClickListener(this);
		btnCancelConsume.setOnClickListener(this);
		coupon = (TextView) findViewById(R.id.coupon);
		checkVouchers = new ArrayList<Voucher1>();
		couponList = new ArrayList<Voucher1>();
		// A saved bundle takes precedence. Otherwise memId comes from the launching intent's
		// "memId" extra and merchantID from preferences.
		if (savedInstanceState != null) {
			memId = savedInstanceState.getString("memberID");
			merchantID = savedInstanceState.getString("merchantID");
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				memId = intent.getStringExtra("memId");
			}
			merchantID = SharedPreferencesUtil.getInstance(VipSaleActivity.this)
					.getKey("merchantID");
		}
		// Normalizes the typed amount. Each setText here fires the watcher again with the
		// corrected text, which then passes these checks, so the rewrite settles after one extra
		// pass.
		etAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 最多保留两位小数
				if (s.toString().contains(".")) {
					// Keeps at most two digits after the point, for example "12.345" becomes
					// "12.34" with the cursor at the end.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						etAmount.setText(s);
						etAmount.setSelection(s.length());
					}
				}
				// substring(0) is the whole string, so this matches a lone "." and turns it into
				// "0." with the cursor after the point.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					etAmount.setText(s);
					etAmount.setSelection(2);
				}

				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					// A leading zero followed by anything but a point is cut back to "0", for
					// example "05" becomes "0".
					if (!s.toString().substring(1, 2).equals(".")) {
						etAmount.setText(s.subSequence(0, 1));
						etAmount.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Every edit, including the watcher's own rewrites, re-enables confirm and queues
				// a payment recalculation on the handler.
				btnConfirmConsume.setEnabled(true);
				handler.sendEmptyMessage(0);
			}
		});
		// Called last because the request body uses memId and merchantID, which are resolved
		// above.
		preparetoConsume();
	}

	/**
	 * A touch-down outside an input hides the soft keyboard for whichever view has focus.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);

	}

	/**
	 * Only the positive button proceeds to confirmConsume. The negative button just closes the
	 * dialog.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认要消费吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						confirmConsume();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();

	}

	/**
	 * 确认消费逻辑
	 */
	public void confirmConsume() {
		// Builds the sale intent with sale_type "1". Locale.US formatting keeps a point as the
		// decimal separator, so a payment of 100.5 is sent as "100.50".
		Intent vipSaleIntent = new Intent(this, SaleActivity.class);
		vipSaleIntent.putExtra("sale_type", "1");
		merchantID = SharedPreferencesUtil.getInstance(VipSaleActivity.this)
				.getKey("merchantID");
		String amount = String.format(Locale.US, "%.2f", payment);
		vipSaleIntent.putExtra("sale_amt", amount);
		vipSaleIntent.putExtra("merchantID", merchantID);
		vipSaleIntent.putExtra("memberID", memId);
		vipSaleIntent.putExtra("isreturnvoucher", isreturnvoucher);
		Log.d("king", "member = " + memId);
		// position is set only by a confirmed coupon choice in onActivityResult. At -1 an empty
		// couponID is sent.
		if (position != -1) {
			vipSaleIntent.putExtra("couponID",
					couponList.get(position).getCouponID());
		} else {
			vipSaleIntent.putExtra("couponID", "");
		}
		startActivity(vipSaleIntent);
	}

	/** 消费准备 */
	public void preparetoConsume() {
		// The progress dialog shown here is hidden in both the success and the error listener.
		showProgressDialog(null);
		VolleySingleton.getInstance(this).getRequestQueue();

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				Log.d(TAG, "response preparetoConsume:" + response);
				Gson gson = new Gson();
				ConsumeEntity consumeEntity = gson.fromJson(response.toString(),
						ConsumeEntity.class);
				// Fields are updated only when status is "1". Otherwise the screen keeps its
				// defaults.
				if (consumeEntity.getStatus().equals("1")) {
					if (!CommonMethod.isEmpty(consumeEntity.getAlias())) {
						tvAlias.setText("会员：" + consumeEntity.getAlias());
					}
					if (!CommonMethod.isEmpty(consumeEntity.getHistoryPoint())) {
						tvAllPoint.setText("历史总积分："
								+ consumeEntity.getHistoryPoint());
					}
					if (!CommonMethod.isEmpty(consumeEntity.getDate())) {
						tvDate.setText("    入会日期：" + consumeEntity.getDate());
					}
					if (!CommonMethod.isEmpty(consumeEntity.getLevel())) {
						tvLevel.setText("    会员级别：" + consumeEntity.getLevel());
					}
					if (!CommonMethod.isEmpty(consumeEntity.getCellphone())) {
						tvPhone.setText("手机号：" + consumeEntity.getCellphone());
					}
					if (!CommonMethod.isEmpty(consumeEntity.getCellphone())) {
						tvMoney.setText("消费总金额："
								+ consumeEntity.getSummoney());
					}
					if (!CommonMethod.isEmpty(consumeEntity.getPayment())) {
						tvPayment.setText("可用储值："
								+ consumeEntity.getPayment());
					}
					if (!CommonMethod.isEmpty(consumeEntity.getPoint())) {
						tvPoint.setText("可用积分：" + consumeEntity.getPoint());
						usedpoint = Integer.parseInt(consumeEntity.point);
					}
					String strEntity = consumeEntity.pointAmountPercent;
					if (!CommonMethod.isEmpty(strEntity)) {
						// Splits the "points:money" ratio on the colon and parses both sides as
						// integers.
						String[] percent = strEntity.split(":");
						pointNum = Integer.parseInt(percent[0]);
						money = Integer.parseInt(percent[1]);
					}
					// Replaces the empty list created in onCreate. Until this reply arrives, the
					// coupon button finds no coupons and shows a toast.
					couponList = consumeEntity.getCouponList();
					couponCount = couponList.size();
					coupon.setText(couponCount + "张");
				}
			}
		};
		com.android.volley.Response.ErrorListener errorlistener = new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				System.out.println("error");
				hideProgressDialog();
				Toast.makeText(getApplicationContext(), "网络连接不佳", Toast.LENGTH_LONG)
						.show();
			}
		};
		// The request body carries only merchantID and memberID. If building it throws, the stack
		// trace is printed and no request is queued.
		JSONObject jsonArray;
		try {
			jsonArray = new JSONObject();
			jsonArray.put("merchantID", merchantID);
			jsonArray.put("memberID", memId);
			VolleySingleton.getInstance(this).addJsonObjectRequest(
					listener,
					errorlistener,
					jsonArray,
					"https://api.example/CubeMPOSConsole/MemConsume/queryMemCoupon.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a single-choice dialog over the R.array.hobby entries, with item 0 preselected and an
	 * OK button that has no action.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择代金券：");
		ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();
		builder.setSingleChoiceItems(R.array.hobby, 0, choiceListener);
		DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {

			}
		};
		builder.setPositiveButton("确定", btnListener);
		return builder.create();
	}

	/**
	 * Records the index of the last clicked item. It starts at 0 to match the preselected entry.
	 */
	private class ChoiceOnClickListener implements DialogInterface.OnClickListener {
		private int which = 0;

		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			this.which = which;
		}

		public int getWhich() {
			return which;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_cancel_consume:
			finish();
			break;
		case R.id.btn_confirm_consume:
			// Blocks confirmation when the field is empty (payment 0) or the coupon value meets or
			// exceeds the typed amount.
			if (payment <= 0.0) {
				Toast.makeText(getApplicationContext(), "实际支付金额不能小于0",
						Toast.LENGTH_LONG).show();
			} else {
				showDialog();
			}
			break;
		case R.id.rl_coupon:
			// Passes the full coupon list and the current coupon code to the chooser and waits for
			// its result under request code 1.
			if (couponList.size() > 0) {
				Intent intent = new Intent(this, CouponModeActivity.class);
				intent.putExtra("couponMemberID", couponMemberID);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("coupons", couponList);
				bundle.putString("codeNum", codeNum);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(this, "没有可以使用的优惠券", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the result code rather than the request code, and only 300 is handled.
		switch (resultCode) {
		case 300:

			// The adapter's static map is keyed by the coupon index as a string. The loop takes
			// the first checked index, so {"0": false, "1": true} selects coupon 1 and its code.
			HashMap<String, Boolean> hashMap = (HashMap) ConsumeCouponAdapter.map;
			if (data.getBooleanExtra("isconfirm", false)) {
				codeNum = "";
				for (int i = 0; i < hashMap.size(); i++) {
					if (hashMap.get(i + "")) {
						codeNum = couponList.get(i).getCouponCode();
						position = i;
						break;
					}
				}
			} else {
				// Closing the chooser without confirming clears the selection.
				codeNum = "";
			}
			// With no code, the coupon value and position reset, so payment equals the typed
			// amount and no couponID is sent.
			if (CommonMethod.isEmpty(codeNum)) {
				couponMoney = 0;
				position = -1;
				tv_code_num.setText("没有选中优惠券");
			} else {
				// The coupon's current amount is parsed as a decimal number.
				String s = couponList.get(position).getCurrAmount();
				// The typed amount must exceed the coupon's value. For example, 50 against a 20
				// coupon keeps the buttons, while 20 against 20 or 30 hides them and shows a
				// toast.
				if (!"".equals(etAmount.getText().toString().trim())) {
					if (Float.parseFloat(etAmount.getText().toString().trim()) > Float
							.parseFloat(s)) {
						btnCancelConsume.setVisibility(View.VISIBLE);
						btnConfirmConsume.setVisibility(View.VISIBLE);
					} else {
						btnCancelConsume.setVisibility(View.GONE);
						btnConfirmConsume.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "优惠券金额大于支付金额，不可以消费！", Toast.LENGTH_LONG)
								.show();
					}
				}
				// The coupon value is applied even when the field is empty, and it is subtracted
				// once an amount is typed.
				couponMoney = Float.parseFloat(s);
				tv_code_num.setText("优惠券编码:" + codeNum);
			}
			// Recomputes payment so the shown total reflects the new coupon choice.
			handler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created with the no-argument constructor on the thread that builds the activity, so message
	 * 0 is handled there and may touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (etAmount.getText().toString().equals("")) {
					tvActualPay.setText("");
					payment = 0.0F;
				} else {
					amount = Float.parseFloat(etAmount.getText().toString());
					// Payment is the typed amount minus the coupon value. Example:
					// 120.50 - 20 = 100.50, shown as "100.50元". It can drop to zero or below,
					// which the confirm click rejects.
					payment = amount - couponMoney;
					// Display formatting uses the default locale, unlike the Locale.US string sent
					// in confirmConsume.
					tvActualPay.setText(String.format("%.2f", payment) + "元");
					// The buttons are re-shown only for a positive payment. At zero or below they
					// keep their previous visibility, and the confirm click rejects the sale.
					if (payment > 0.0) {
						btnCancelConsume.setVisibility(View.VISIBLE);
						btnConfirmConsume.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};
	/**
	 * codeNum and position are shared by onActivityResult, the coupon button and confirmConsume. A
	 * position of -1 means no coupon is chosen.
	 */
	private String codeNum = "";
	private TextView tv_code_num;
	private int position = -1;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * When PubString.VIP_SALE is true as the user returns to this screen, for example after
	 * SaleActivity, the activity closes instead of showing again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (PubString.VIP_SALE) {
			finish();
		}
	}
}
