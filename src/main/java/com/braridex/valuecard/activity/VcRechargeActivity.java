package com.braridex.valuecard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.activity.FindActivity;
import com.braridex.member.model.ZeroBean;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;
import com.braridex.valuecard.adapter.VcRechargeBean;
import com.braridex.valuecard.adapter.VcRechargeCardListAdaper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 储值卡充值: 选会员, 列出其可充值的储值卡 (vcrecharge/querycardlist.do 的 cardList), 点一张卡输入充值金额
 * (计次卡为次数) 后充值 (vcrecharge/recharge.do)。
 */
public class VcRechargeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final int SELECT_MEMBER = 1;

	private ZeroBean member;
	private String merchantID;
	private TextView tvMemName, tvMemPhone, tvNodata;
	private ArrayList<VcRechargeBean> cards = new ArrayList<VcRechargeBean>();
	private VcRechargeCardListAdaper adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_valuecard);
		((TextView) findViewById(R.id.tv_head)).setText("储值卡充值");
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.btn_select_member).setOnClickListener(this);
		tvMemName = (TextView) findViewById(R.id.tv_mem_name);
		tvMemPhone = (TextView) findViewById(R.id.tv_mem_phone);
		tvNodata = (TextView) findViewById(R.id.tv_nodata);
		ListView listView = (ListView) findViewById(R.id.lv_valuecard_list);
		adapter = new VcRechargeCardListAdaper(this, cards);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		merchantID = SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID");
	}

	private void queryCards() {
		JSONObject rs = new JSONObject();
		try {
			rs.put("merchantID", merchantID);
			rs.put("memberID", member.getMemID());
		} catch (Exception e) {
			return;
		}
		showProgressDialog("");
		VolleySingleton.getInstance(this).addJsonObjectRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				try {
					cards.clear();
					if ("0".equals(response.getString("status"))) {
						List<VcRechargeBean> list = new Gson().fromJson(response.getJSONArray("cardList").toString(),
								new TypeToken<ArrayList<VcRechargeBean>>() {
								}.getType());
						cards.addAll(list);
					} else {
						Toast.makeText(VcRechargeActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
					}
					adapter.notifyDataSetChanged();
					tvNodata.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, errorListener, rs, Constant.VC_RECHARGE_CARD_LIST);
	}

	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			hideProgressDialog();
			Toast.makeText(VcRechargeActivity.this, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final VcRechargeBean card = cards.get(position);
		final EditText et = new EditText(this);
		et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		new AlertDialog.Builder(this).setTitle(card.cardName + ("0".equals(card.cardType) ? " 充值次数" : " 充值金额"))
				.setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BigDecimal amount;
						try {
							amount = new BigDecimal(et.getText().toString().trim());
						} catch (NumberFormatException e) {
							amount = BigDecimal.ZERO;
						}
						if (amount.signum() <= 0) {
							Toast.makeText(VcRechargeActivity.this, "请输入大于0的数字", Toast.LENGTH_SHORT).show();
							return;
						}
						recharge(card, amount);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void recharge(VcRechargeBean card, BigDecimal amount) {
		JSONObject rs = new JSONObject();
		try {
			rs.put("merchantID", merchantID);
			rs.put("memberID", member.getMemID());
			rs.put("cardID", card.cardID);
			rs.put("amount", amount.toPlainString());
		} catch (Exception e) {
			return;
		}
		showProgressDialog("");
		VolleySingleton.getInstance(this).addJsonObjectRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				Toast.makeText(VcRechargeActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
				if ("0".equals(response.optString("status"))) {
					queryCards();
				}
			}
		}, errorListener, rs, Constant.VC_RECHARGE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.btn_select_member:
				Intent intent = new Intent(this, FindActivity.class);
				intent.putExtra("from", "vcactive");
				startActivityForResult(intent, SELECT_MEMBER);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_MEMBER && resultCode == RESULT_OK && data != null) {
			member = (ZeroBean) data.getSerializableExtra("object");
			if (member != null) {
				tvMemName.setText(member.getUserName());
				tvMemPhone.setText(member.getCellPhone());
				queryCards();
			}
		}
	}
}
