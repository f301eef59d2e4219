package com.braridex.valuecard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.braridex.valuecard.adapter.VcActiveBean;
import com.braridex.valuecard.adapter.VcActiveCardListAdaper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 储值卡发卡 (激活): 列出商户已领用、尚未发出的储值卡 (querycardlist.do 的 cardList), 选定会员
 * (从会员查询进入时带 extra "object", 否则点"选择会员"到会员查询中选) 后点一种卡, 确认后为该会员激活一张
 * (active.do)。
 */
public class VcActiveCardListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final int SELECT_MEMBER = 1;

	private ZeroBean member;
	private String merchantID;
	private TextView tvMemName, tvMemPhone, tvNodata;
	private ArrayList<VcActiveBean> cards = new ArrayList<VcActiveBean>();
	private VcActiveCardListAdaper adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_valuecard);
		((TextView) findViewById(R.id.tv_head)).setText("储值卡发卡");
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.btn_select_member).setOnClickListener(this);
		tvMemName = (TextView) findViewById(R.id.tv_mem_name);
		tvMemPhone = (TextView) findViewById(R.id.tv_mem_phone);
		tvNodata = (TextView) findViewById(R.id.tv_nodata);
		ListView listView = (ListView) findViewById(R.id.lv_valuecard_list);
		adapter = new VcActiveCardListAdaper(this, cards);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		merchantID = SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID");
		setMember((ZeroBean) getIntent().getSerializableExtra("object"));
		queryCards();
	}

	private void setMember(ZeroBean bean) {
		member = bean;
		if (member != null) {
			tvMemName.setText(member.getUserName());
			tvMemPhone.setText(member.getCellPhone());
		}
	}

	private void queryCards() {
		JSONObject rs = new JSONObject();
		try {
			rs.put("merchantID", merchantID);
		} catch (Exception e) {
			return;
		}
		showProgressDialog("");
		VolleySingleton.getInstance(this).addJsonObjectRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				try {
					if (!"0".equals(response.getString("status"))) {
						Toast.makeText(VcActiveCardListActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
						return;
					}
					List<VcActiveBean> list = new Gson().fromJson(response.getJSONArray("cardList").toString(),
							new TypeToken<ArrayList<VcActiveBean>>() {
							}.getType());
					cards.clear();
					cards.addAll(list);
					adapter.notifyDataSetChanged();
					tvNodata.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, errorListener, rs, Constant.QUERY_MEMBER_LIST);
	}

	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			hideProgressDialog();
			Toast.makeText(VcActiveCardListActivity.this, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final VcActiveBean card = cards.get(position);
		if (member == null) {
			Toast.makeText(this, "请先选择会员", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("0".equals(card.unactivated)) {
			Toast.makeText(this, "该储值卡已全部发出", Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.hint)
				.setMessage("为会员 " + member.getUserName() + " 发放 " + card.cardName + " ?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						active(card);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void active(VcActiveBean card) {
		JSONObject rs = new JSONObject();
		try {
			rs.put("merchantID", merchantID);
			rs.put("memberID", member.getMemID());
			rs.put("cardID", card.cardID);
		} catch (Exception e) {
			return;
		}
		showProgressDialog("");
		VolleySingleton.getInstance(this).addJsonObjectRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				Toast.makeText(VcActiveCardListActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
				if ("0".equals(response.optString("status"))) {
					queryCards();
				}
			}
		}, errorListener, rs, Constant.VC_ACTIVE_CARD);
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
			setMember((ZeroBean) data.getSerializableExtra("object"));
		}
	}
}
