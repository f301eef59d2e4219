/*
 * An Android screen that spends the balance of a stored-value card on behalf of a member. onCreate
 * binds the views, reads the merchant ID from shared preferences and calls showData, which copies
 * the card details from the launching Intent's extras into fields and the layout. The get-code
 * button checks the amount against the balance, starts a 60-second countdown and posts the member
 * ID to request a verification code. The consume button checks the card, amount and code, then
 * posts the consumption; a status of "1" returns RESULT_OK and closes the screen.
 */
package com.braridex.valuecard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.cache.ImageLoader;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONObject;

public class ValueCardConsumeActivity extends BaseActivity implements
		OnClickListener {
	private EditText consumeAmount;
	private TextView etCode, vcName, vcType, tvAmount;
	private Button consume;
	private ImageView vcImg;
	/**
	 * Card and member details copied from the Intent extras in showData; balance stays a string
	 * and is parsed to int each time an amount is checked.
	 */
	private String merchantID, cardCode, memberName, balance, cardID,
			templateID, memberID;
	private String cardName, cardType, consumeUnit;
	private Context context;
	private String cardImgURL;
	private Button getCode;
	private ImageLoader loader;
	/**
	 * Holds the activity as a listener so the anonymous CountDownTimer, where this means the
	 * timer, can reattach it.
	 */
	private OnClickListener vccListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_value_card_consume);
		loader = ImageLoader.getInstance(this);
		vccListener = this;
		context = this;
		findViewById(R.id.btn_back).setOnClickListener(this);
		consume = (Button) findViewById(R.id.btn_consume);
		consume.setOnClickListener(this);
		getCode = (Button) findViewById(R.id.btn_get_code);
		getCode.setOnClickListener(this);
		findViewById(R.id.btn_get_code).setOnClickListener(this);
		vcName = (TextView) findViewById(R.id.vc_name);
		vcImg = (ImageView) findViewById(R.id.vc_img);
		vcType = (TextView) findViewById(R.id.vc_type);
		etCode = (TextView) findViewById(R.id.et_code);
		tvAmount = (TextView) findViewById(R.id.tv_consume_amount);
		consumeAmount = (EditText) findViewById(R.id.et_consume_amount);
		// Sent with every consume request as the merchant that takes the payment.
		merchantID = SharedPreferencesUtil.getInstance(context).getKey(
				"merchantID");
		showData(getIntent());
	}

	@Override
	public void onClick(View view) {
		// Read once before the switch because both the consume and get-code branches validate it;
		// the back button ignores it.
		String amount = consumeAmount.getText().toString();
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_consume:
			String code = etCode.getText().toString();
			if (cardID == null || "".equals(cardID)) {
				Toast.makeText(this, "请先搜索要消费的储值卡", Toast.LENGTH_SHORT).show();
				break;
			}
			// The regex admits only plain digits, so "", "-5" and "1.5" are rejected; a digit
			// string too long for an int, such as "99999999999", parses to -1, and "0" fails the
			// greater-than-zero test.
			if (!amount.matches("\\d+")||parseAmount(amount)<=0) {
				Toast.makeText(this, "消费金额必须为大于0的整数",
						Toast.LENGTH_SHORT).show();
				break;
			}

			
			if (code == null || "".equals(code)) {
				Toast.makeText(this, "请先输入会员验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			// The card ID is sent under the accountID parameter.
			confirmConsume(cardCode, merchantID, memberID, amount, code, cardID);
			break;
		case R.id.btn_get_code:
			if (cardID == null || "".equals(cardID)) {
				Toast.makeText(this, "请先搜索要充值的储值卡", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!amount.matches("\\d+")) {
				Toast.makeText(this, "请输入消费金额", Toast.LENGTH_SHORT).show();
				break;
			}
			// Example: balance "50" and amount "80" gives 50 < 80, so the toast shows and no code
			// is requested; unlike consume, "0" passes here.
			if(parseAmount(amount)<0||Integer.valueOf(balance)<parseAmount(amount)){
				Toast.makeText(context, "消费金额不能大于余额", Toast.LENGTH_SHORT).show();
				break;
			}
			// The button stays disabled until the 60 second countdown ends
			new CountDownTimer(60000, 1000) {
				@Override
				public void onFinish() {
					// Relabels the button and restores the activity listener, which re-enables the
					// get-code branch.
					getCode.setText("重新获取");
					getCode.setOnClickListener(vccListener);
				}

				@Override
				public void onTick(long millisUntilFinished) {
					getCode.setText(millisUntilFinished / 1000 + "");
				}
			}.start();
			sendCode(memberID);
			// Removing the listener right after sending means taps do nothing until onFinish
			// restores it.
			getCode.setOnClickListener(null);
			break;
		}
	}

	/**
	 * Fills fields from extras; a cardType of "0" means an amount card counted in yuan, and any
	 * other value is treated as a count card, which sets consumeUnit and the labels.
	 */
	private void showData(Intent it) {
		cardID = it.getStringExtra("cardID");
		balance = it.getStringExtra("balance");
		cardCode = it.getStringExtra("cardCode");
		cardImgURL = it.getStringExtra("cardImgURL");
		cardName = it.getStringExtra("cardName");
		cardType = it.getStringExtra("cardType");
		memberName = it.getStringExtra("memberName");
		templateID = it.getStringExtra("templateID");
		memberID = it.getStringExtra("memberID");
		vcName.setText(cardName);
		TextView tvCode = (TextView) findViewById(R.id.vc_card_code);
		tvCode.setText(cardCode);
		loader.DisplayImage(cardImgURL, vcImg,false);
		TextView tvMember = (TextView) findViewById(R.id.tv_member_name);
		tvMember.setText(memberName);
		TextView tvVcBalance = (TextView) findViewById(R.id.vc_balance);
		if (cardType.equals("0")) {
			vcType.setText("金额卡");
			consumeUnit = "元";
			tvVcBalance.setText(balance + "元");
			tvAmount.setText("消费金额");
		} else {
			vcType.setText("次卡");
			consumeUnit = "次";
			tvVcBalance.setText(balance + "次");
			tvAmount.setText("消费次数");
		}
	}

	/**
	 * Posts a JSON body holding only memberID; both response listeners hide the progress dialog
	 * shown here.
	 */
	private void sendCode(String memID) {
		showProgressDialog(null);
		VolleySingleton.getInstance(this)
				.getRequestQueue();
		final JSONObject rqJson = new JSONObject();
		try {
			rqJson.accumulate("memberID", memID);
		} catch (Exception exe) {
			Toast.makeText(context, "获取会员信息失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Response.Listener<JSONObject> succListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				JSONObject rqRes;
				String status, msg = "";
				try {
					rqRes = response;
					status = rqRes.getString("status");
					msg = rqRes.getString("message");
				} catch (Exception exe) {
					Toast.makeText(context, "解析返回信息失败", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// Status "1" means the code was sent; any other status shows the server's message
				// text.
				if ("1".equals(status)) {
					Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			}
		};

		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				Toast.makeText(context, "发送请求失败或无返回信息",
						Toast.LENGTH_SHORT).show();
			}
		};
		VolleySingleton.getInstance(this).addJsonObjectRequest(succListener,
				errListener, rqJson,
				"https://mpos.cardconsole.example/CubeMPOSConsole/merchant/consumeVC/callConsume.do");
	}

	private void confirmConsume(String cardCode, String merchantID,
			String memberID, String amount, String code, String accountID) {
		
		// Re-checks the balance because the amount can be edited after the code was requested.
		// Example: balance "30" allows "30" and blocks "31".
		if(Integer.valueOf(balance)<Integer.valueOf(amount)){
			Toast.makeText(context, "消费金额不能大于余额", Toast.LENGTH_SHORT).show();
			return;
		}
		
		showProgressDialog(null);
		VolleySingleton.getInstance(this)
				.getRequestQueue();
		final JSONObject rqJson = new JSONObject();
		try {
			// Each accumulate adds one key, and the calls chain because accumulate returns the
			// same object.
			rqJson.accumulate("cardCode", cardCode)
					.accumulate("merchantID", merchantID)
					.accumulate("memberID", memberID)
					.accumulate("amount", amount).accumulate("code", code)
					.accumulate("accountID", accountID);
		} catch (Exception exe) {
			Toast.makeText(context, "获取消费信息失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Response.Listener<JSONObject> succListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				JSONObject rqRes;
				String status, msg = "";
				try {
					rqRes = response;
					status = rqRes.getString("status");
					msg = rqRes.getString("message");
				} catch (Exception exe) {
					Toast.makeText(context, "解析返回信息失败", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if ("1".equals(status)) {
					Toast.makeText(context, "消费成功", Toast.LENGTH_SHORT).show();
					// The empty result Intent only signals success, so the caller can refresh the
					// card's balance.
					setResult(RESULT_OK, new Intent());
					finish();
				} else {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			}
		};

		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				Toast.makeText(context, "发送请求失败或无返回信息",
						Toast.LENGTH_SHORT).show();
			}
		};
		VolleySingleton.getInstance(this).addJsonObjectRequest(succListener,
				errListener, rqJson,
				"https://mpos.cardconsole.example/CubeMPOSConsole/merchant/consumeVC/confirmConsume.do");
	}

	/**
	 * Parses the entered amount, returning -1 when it does not fit in an int.
	 */
	private static int parseAmount(String amount) {
		try {
			return Integer.valueOf(amount);
		} catch (NumberFormatException e) {
			// Callers check for digits first, so -1 only comes from digit strings beyond int
			// range, and both branches treat it as invalid.
			return -1;
		}
	}
}
