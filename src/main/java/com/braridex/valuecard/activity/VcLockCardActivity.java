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

import org.json.JSONObject;

/**
 * 储值卡锁定/解锁: 输入卡号查出卡 (vcreadcard/querycard.do 的 card{cardNo, cardName, cardType, balance, status},
 * status "1" 为已锁定), 正常的卡可锁定 (vclock/lock.do), 已锁定的卡可解锁 (vclock/unlock.do)。
 */
public class VcLockCardActivity extends BaseActivity implements View.OnClickListener {
	private String merchantID;
	private EditText etCardNo;
	private TextView tvCardInfo;
	private View btnLock, btnUnlock;
	private String cardNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vc_card);
		((TextView) findViewById(R.id.tv_head)).setText("储值卡锁定");
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.btn_query).setOnClickListener(this);
		findViewById(R.id.et_amount).setVisibility(View.GONE);
		findViewById(R.id.btn_vc_submit).setVisibility(View.GONE);
		etCardNo = (EditText) findViewById(R.id.et_card_no);
		tvCardInfo = (TextView) findViewById(R.id.tv_card_info);
		btnLock = findViewById(R.id.btn_vc_lock);
		btnUnlock = findViewById(R.id.btn_vc_unlock);
		btnLock.setOnClickListener(this);
		btnUnlock.setOnClickListener(this);
		merchantID = SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID");
	}

	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			hideProgressDialog();
			Toast.makeText(VcLockCardActivity.this, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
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
				btnLock.setVisibility(View.GONE);
				btnUnlock.setVisibility(View.GONE);
				try {
					if (!"0".equals(response.getString("status"))) {
						tvCardInfo.setText("");
						Toast.makeText(VcLockCardActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject card = response.getJSONObject("card");
					boolean locked = "1".equals(card.optString("status"));
					tvCardInfo.setText(card.optString("cardName") + "\n卡号: " + card.optString("cardNo")
							+ "\n余额: " + card.optString("balance") + ("0".equals(card.optString("cardType")) ? "次" : "元")
							+ "\n状态: " + (locked ? "已锁定" : "正常"));
					(locked ? btnUnlock : btnLock).setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, errorListener, rs, Constant.VC_QUERY_CARD);
	}

	private void lock(String url) {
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
				Toast.makeText(VcLockCardActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
				queryCard();
			}
		}, errorListener, rs, url);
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
			case R.id.btn_vc_lock:
				lock(Constant.VC_LOCK);
				break;
			case R.id.btn_vc_unlock:
				lock(Constant.VC_UNLOCK);
				break;
		}
	}
}
