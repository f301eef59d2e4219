/*
 * Base for the stored-value card screens, sharing state with subclasses through protected fields.
 * Each subclass calls one of setMemberScreen or setCardScreen in onCreate, and the views of the
 * other layout stay null; sendAndRequery tells the screens apart by whether etCardNo is null. All
 * requests go through send, which adds the merchant ID and handles the progress dialog and network
 * errors. Subclasses supply queryCards and onCard as hooks and handle list taps in onItemClick.
 */
package com.braridex.valuecard.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 储值卡发卡、充值、消费 (选会员, 列出卡: activity_active_valuecard) 和单卡消费、锁定 (输卡号查卡: activity_vc_card)
 * 共用的部分: 请求 (带 merchantID, 进度框, 失败时提示网络不给力), 返回, 选会员 (会员查询, from "vcactive") 后查卡列表
 * (status "0" 时读 cardList), 按卡号查卡 (vcreadcard/querycard.do 的 card{cardNo, cardName, cardType, balance,
 * status}: cardType "0" 计次卡, status "1" 已锁定)。
 */
public abstract class VcBaseActivity<T> extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request code for the member search started by the select-member button.
	 */
	private static final int SELECT_MEMBER = 1;

	/**
	 * Filled by setHead, so requests should be sent only after one of the screen setup methods has
	 * run.
	 */
	protected String merchantID;
	protected ZeroBean member;
	/**
	 * Final list shared with the adapter passed to setMemberScreen; loadCards refills it in place.
	 */
	protected final ArrayList<T> cards = new ArrayList<T>();
	protected BaseAdapter adapter;
	/**
	 * Last card number entered on the card screen; sendAndRequery re-queries this number after a
	 * success.
	 */
	protected String cardNo;
	/**
	 * Card from the last lookup, or null when the lookup failed or none has run; locked and the
	 * subclasses read it.
	 */
	protected JSONObject card;
	private TextView tvMemName, tvMemPhone, tvNodata, tvCardInfo;
	private EditText etCardNo;

	/** 选会员的屏: adapter 显示 cards */
	protected void setMemberScreen(String title, BaseAdapter adapter) {
		setContentView(R.layout.activity_active_valuecard);
		setHead(title);
		findViewById(R.id.btn_select_member).setOnClickListener(this);
		tvMemName = (TextView) findViewById(R.id.tv_mem_name);
		tvMemPhone = (TextView) findViewById(R.id.tv_mem_phone);
		tvNodata = (TextView) findViewById(R.id.tv_nodata);
		ListView listView = (ListView) findViewById(R.id.lv_valuecard_list);
		this.adapter = adapter;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/** 输卡号查卡的屏 */
	protected void setCardScreen(String title) {
		setContentView(R.layout.activity_vc_card);
		setHead(title);
		findViewById(R.id.btn_query).setOnClickListener(this);
		etCardNo = (EditText) findViewById(R.id.et_card_no);
		tvCardInfo = (TextView) findViewById(R.id.tv_card_info);
	}

	private void setHead(String title) {
		((TextView) findViewById(R.id.tv_head)).setText(title);
		findViewById(R.id.ib_back).setOnClickListener(this);
		merchantID = SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID");
	}

	protected void setMember(ZeroBean bean) {
		// Shows the name and phone, so this needs the member screen, where tvMemName and
		// tvMemPhone are set.
		member = bean;
		if (member != null) {
			tvMemName.setText(member.getUserName());
			tvMemPhone.setText(member.getCellPhone());
		}
	}

	/** 查卡列表 (选定会员后, 和操作成功后) */
	protected void queryCards() {
	}

	/** 按卡号查到 (或没查到, card 为 null) 卡之后 */
	protected void onCard() {
	}

	protected boolean locked() {
		// optString gives "" for a missing status, so only an explicit "1" counts as locked.
		return card != null && "1".equals(card.optString("status"));
	}

	protected void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** 发请求: merchantID 和成对给出的键、值 */
	protected void send(String url, final Response.Listener<JSONObject> listener, Object... keysAndValues) {
		JSONObject rs = new JSONObject();
		try {
			rs.put("merchantID", merchantID);
			// Arguments alternate key and value: ("cardNo", "123", "amount", "5") adds two entries
			// beside merchantID, and a value may be any JSON value, such as a JSONArray.
			for (int i = 0; i < keysAndValues.length; i += 2) {
				rs.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (Exception e) {
			// An odd count or a non-String key throws here and is caught, so no request is sent
			// and no progress dialog is shown.
			return;
		}
		showProgressDialog("");
		VolleySingleton.getInstance(this).addJsonObjectRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Hidden before the caller's listener runs, so a listener that sends another
				// request gets a fresh dialog.
				hideProgressDialog();
				listener.onResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				hideProgressDialog();
				toast(getString(R.string.poor_network));
			}
		}, rs, url);
	}

	/** 提示回复的 message; 成功 (status "0") 后重查卡列表, 输卡号的屏重查这张卡 */
	protected void sendAndRequery(String url, Object... keysAndValues) {
		send(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				toast(response.optString("message"));
				// The message is shown whatever the status; only status "0" triggers the refresh.
				if (!"0".equals(response.optString("status"))) {
					return;
				}
				// etCardNo is set only by setCardScreen, so null means the member screen.
				if (etCardNo == null) {
					queryCards();
				} else {
					queryCard();
				}
			}
		}, keysAndValues);
	}

	/** 卡列表: status "0" 时 cardList (type 为其 Gson 类型) 换掉 cards, 否则提示 message */
	protected void loadCards(String url, final Type type, Object... keysAndValues) {
		send(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Cleared before parsing, so a failed status or parse leaves an empty list and
				// shows the no-data text.
				cards.clear();
				try {
					if ("0".equals(response.getString("status"))) {
						List<T> list = new Gson().fromJson(response.getJSONArray("cardList").toString(), type);
						cards.addAll(list);
					} else {
						toast(response.optString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// adapter and tvNodata come from setMemberScreen, which must have run.
				adapter.notifyDataSetChanged();
				tvNodata.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}, keysAndValues);
	}

	private void queryCard() {
		send(Constant.VC_QUERY_CARD, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Any status other than "0", or a missing card object, leaves card null, which
				// also clears the locked state.
				card = "0".equals(response.optString("status")) ? response.optJSONObject("card") : null;
				if (card == null) {
					tvCardInfo.setText("");
					toast(response.optString("message"));
				} else {
					tvCardInfo.setText(card.optString("cardName") + "\n卡号: " + card.optString("cardNo")
							+ "\n余额: " + card.optString("balance") + ("0".equals(card.optString("cardType")) ? "次" : "元")
							+ "\n状态: " + (locked() ? "已锁定" : "正常"));
				}
				// Called after both outcomes, so subclasses can reset their input fields either
				// way.
				onCard();
			}
		}, "cardNo", cardNo);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
			case R.id.btn_query:
				// Stored before the emptiness check, and this stored number is the one the
				// re-query after an operation uses.
				cardNo = etCardNo.getText().toString().trim();
				if (TextUtils.isEmpty(cardNo)) {
					toast("请输入储值卡卡号");
				} else {
					queryCard();
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_MEMBER && resultCode == RESULT_OK && data != null) {
			setMember((ZeroBean) data.getSerializableExtra("object"));
			// queryCards runs only when a member is present; subclass versions that read
			// member.getMemID() depend on this.
			if (member != null) {
				queryCards();
			}
		}
	}
}
