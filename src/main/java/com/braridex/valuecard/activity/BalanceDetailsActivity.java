/*
 * Shows one stored-value card's transaction history. onCreate reads the card number, binds an
 * empty row list to a two-line list adapter and sends a single query. The response callback
 * rebuilds the shared row list in place, notifies the adapter and toggles the no-data text; a
 * server error or network failure only shows a toast.
 */
package com.braridex.valuecard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一张储值卡的交易明细 (会员余额报表点一行进入, extra "cardNo"): getTransDetail.do 返回 status "1" 和
 * data[{transDate, transType, amount, balance, cardType}] (cardType "0" 次卡: 次, 其余: 元)。
 */
public class BalanceDetailsActivity extends BaseActivity implements View.OnClickListener {
	private String cardNo;
	private ListView listView;
	private TextView tvNodata;
	/**
	 * The adapter holds this same list, so it must be changed in place with clear and add rather
	 * than replaced.
	 */
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_details);
		findViewById(R.id.ib_back).setOnClickListener(this);
		cardNo = getIntent().getStringExtra("cardNo");
		((TextView) findViewById(R.id.tv_card_no)).setText("卡号: " + (cardNo == null ? "" : cardNo));
		tvNodata = (TextView) findViewById(R.id.tv_nodata);
		listView = (ListView) findViewById(R.id.lv_details);
		// Each row maps "title" to the first text line and "detail" to the second.
		adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2});
		listView.setAdapter(adapter);
		query();
	}

	private void query() {
		JSONObject rs = new JSONObject();
		try {
			rs.put("cardNo", cardNo);
			rs.put("merId", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
		} catch (Exception e) {
			// If building the request fails, nothing is sent and no progress dialog opens.
			return;
		}
		showProgressDialog("");
		VolleySingleton.getInstance(this).addJsonObjectRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				try {
					// getString throws when status is missing; the catch below then only logs, and
					// the list stays as it was.
					if (!"1".equals(response.getString("status"))) {
						Toast.makeText(BalanceDetailsActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
						tvNodata.setVisibility(View.VISIBLE);
						return;
					}
					JSONArray data = response.getJSONArray("data");
					// Cleared before filling so that a repeated response cannot duplicate rows.
					rows.clear();
					for (int i = 0; i < data.length(); i++) {
						JSONObject item = data.getJSONObject(i);
						Map<String, String> row = new HashMap<String, String>();
						// Example: cardType "0", transType "消费", amount "2" and balance "8" give
						// the title "消费  2次" and a detail line ending in "余额 8次".
						String unit = "0".equals(item.optString("cardType")) ? "次" : "元";
						row.put("title", item.optString("transType") + "  " + item.optString("amount") + unit);
						row.put("detail", item.optString("transDate") + "  余额 " + item.optString("balance") + unit);
						rows.add(row);
					}
					adapter.notifyDataSetChanged();
					// An empty data array also shows the no-data text.
					tvNodata.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				hideProgressDialog();
				Toast.makeText(BalanceDetailsActivity.this, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
			}
		}, rs, Constant.TEABS_DETAIL);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_back) {
			finish();
		}
	}
}
