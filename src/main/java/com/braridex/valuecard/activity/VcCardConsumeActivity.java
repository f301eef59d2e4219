package com.braridex.valuecard.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 储值卡单卡消费: 输入卡号查出卡 (vcreadcard/querycard.do 的 card{cardNo, cardName, cardType, balance, status}),
 * 输入消费金额 (计次卡为次数, 不超过余额) 后消费 (vcconsume/consumecard.do)。已锁定 (status "1") 的卡不能消费。
 */
public class VcCardConsumeActivity extends BaseActivity implements View.OnClickListener {
	private String merchantID;
	private EditText etCardNo, etAmount;
	private TextView tvCardInfo;
	private String cardNo;
	private JSONObject card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vc_card);
		((TextView) findViewById(R.id.tv_head)).setText("储值卡单卡消费");
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.btn_query).setOnClickListener(this);
		findViewById(R.id.btn_vc_submit).setOnClickListener(this);
		etCardNo = (EditText) findViewById(R.id.et_card_no);
		etAmount = (EditText) findViewById(R.id.et_amount);
		tvCardInfo = (TextView) findViewById(R.id.tv_card_info);
		merchantID = SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID");
	}

	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			hideProgressDialog();
			Toast.makeText(VcCardConsumeActivity.this, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
		}
	};

	private void queryCard() {
		JSONObject rs = new JSONObject();
		try {
			rs.put("merchantID", merchantID);
			rs.put("cardNo", cardNo);
		} catch (Exception e) {
			return;
		}
		showProgressDialog("");
		VolleySingleton.getInstance(this).addJsonObjectRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				card = null;
				try {
					if (!"0".equals(response.getString("status"))) {
						tvCardInfo.setText("");
						Toast.makeText(VcCardConsumeActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
						return;
					}
					card = response.getJSONObject("card");
					tvCardInfo.setText(card.optString("cardName") + "\n卡号: " + card.optString("cardNo")
							+ "\n余额: " + card.optString("balance") + ("0".equals(card.optString("cardType")) ? "次" : "元")
							+ ("1".equals(card.optString("status")) ? "\n状态: 已锁定" : ""));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, errorListener, rs, Constant.VC_QUERY_CARD);
	}

	private void consume() {
		if (card == null) {
			Toast.makeText(this, "请先查询储值卡", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("1".equals(card.optString("status"))) {
			Toast.makeText(this, "该储值卡已锁定", Toast.LENGTH_SHORT).show();
			return;
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(etAmount.getText().toString().trim());
		} catch (NumberFormatException e) {
			amount = BigDecimal.ZERO;
		}
		if (amount.signum() <= 0) {
			Toast.makeText(this, "请输入消费金额", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			if (amount.compareTo(new BigDecimal(card.optString("balance", "0"))) > 0) {
				Toast.makeText(this, "消费额不能大于余额", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (NumberFormatException e) {
			return;
		}
		JSONObject rs = new JSONObject();
		try {
			rs.put("merchantID", merchantID);
			rs.put("cardNo", cardNo);
			rs.put("amount", amount.toPlainString());
		} catch (Exception e) {
			return;
		}
		showProgressDialog("");
		VolleySingleton.getInstance(this).addJsonObjectRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				Toast.makeText(VcCardConsumeActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
				if ("0".equals(response.optString("status"))) {
					etAmount.setText("");
					queryCard();
				}
			}
		}, errorListener, rs, Constant.VC_CONSUME_SINGLE_CARD);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.btn_query:
				cardNo = etCardNo.getText().toString().trim();
				if (TextUtils.isEmpty(cardNo)) {
					Toast.makeText(this, "请输入储值卡卡号", Toast.LENGTH_SHORT).show();
				} else {
					queryCard();
				}
				break;
			case R.id.btn_vc_submit:
				consume();
				break;
		}
	}
}
