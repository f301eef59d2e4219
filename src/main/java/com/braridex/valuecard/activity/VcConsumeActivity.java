package com.braridex.valuecard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.braridex.valuecard.adapter.VcConsumeBean;
import com.braridex.valuecard.adapter.VcConsumeCardListAdaper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 储值卡消费 (多卡): 选会员, 列出其可消费的储值卡 (vcconsume/queryMemCardList.do 的 cardList), 在各卡上填本次
 * 消费额 (不超过余额), 确认后一并消费 (vcconsume/consume.do, consumeList[{cardID, amount}])。
 */
public class VcConsumeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final int SELECT_MEMBER = 1;

	private ZeroBean member;
	private String merchantID;
	private TextView tvMemName, tvMemPhone, tvNodata;
	private ArrayList<VcConsumeBean> cards = new ArrayList<VcConsumeBean>();
	private VcConsumeCardListAdaper adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_valuecard);
		((TextView) findViewById(R.id.tv_head)).setText("储值卡消费");
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.btn_select_member).setOnClickListener(this);
		Button submit = (Button) findViewById(R.id.btn_vc_submit);
		submit.setText("确认消费");
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);
		tvMemName = (TextView) findViewById(R.id.tv_mem_name);
		tvMemPhone = (TextView) findViewById(R.id.tv_mem_phone);
		tvNodata = (TextView) findViewById(R.id.tv_nodata);
		ListView listView = (ListView) findViewById(R.id.lv_valuecard_list);
		adapter = new VcConsumeCardListAdaper(this, cards);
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
						List<VcConsumeBean> list = new Gson().fromJson(response.getJSONArray("cardList").toString(),
								new TypeToken<ArrayList<VcConsumeBean>>() {
								}.getType());
						cards.addAll(list);
					} else {
						Toast.makeText(VcConsumeActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
					}
					adapter.notifyDataSetChanged();
					tvNodata.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, errorListener, rs, Constant.VC_CONSUME_CARD_LIST);
	}

	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			hideProgressDialog();
			Toast.makeText(VcConsumeActivity.this, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		final VcConsumeBean card = cards.get(position);
		final EditText et = new EditText(this);
		et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		new AlertDialog.Builder(this).setTitle(card.getCardName() + ("0".equals(card.getCardType()) ? " 消费次数" : " 消费金额"))
				.setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BigDecimal amount;
						try {
							amount = new BigDecimal(et.getText().toString().trim());
						} catch (NumberFormatException e) {
							amount = BigDecimal.ZERO;
						}
						if (amount.signum() < 0 || (card.getBalance() != null && amount.compareTo(card.getBalance()) > 0)) {
							Toast.makeText(VcConsumeActivity.this, "消费额不能大于余额", Toast.LENGTH_SHORT).show();
							return;
						}
						card.setAmount(amount);
						adapter.setData(position, card);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void consume() {
		JSONArray consumeList = new JSONArray();
		JSONObject rs = new JSONObject();
		try {
			for (VcConsumeBean card : cards) {
				if (card.getAmount() != null && card.getAmount().signum() > 0) {
					JSONObject item = new JSONObject();
					item.put("cardID", card.getCardID());
					item.put("amount", card.getAmount().toPlainString());
					consumeList.put(item);
				}
			}
			rs.put("merchantID", merchantID);
			rs.put("memberID", member.getMemID());
			rs.put("consumeList", consumeList);
		} catch (Exception e) {
			return;
		}
		if (consumeList.length() == 0) {
			Toast.makeText(this, "请点击储值卡填写消费额", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog("");
		VolleySingleton.getInstance(this).addJsonObjectRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				Toast.makeText(VcConsumeActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
				if ("0".equals(response.optString("status"))) {
					queryCards();
				}
			}
		}, errorListener, rs, Constant.VC_CONSUME);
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
			case R.id.btn_vc_submit:
				if (member == null) {
					Toast.makeText(this, "请先选择会员", Toast.LENGTH_SHORT).show();
				} else {
					consume();
				}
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
