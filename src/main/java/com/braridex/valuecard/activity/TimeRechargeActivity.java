/*
 * Period report of stored-value card recharges or consumption, drawn as a bar chart. The mode
 * comes from the "type" extra, which fixes the title and the type sent with every query. onCreate
 * queries once with "0" for both dates, and the submit button re-queries with the typed range
 * after checking it. Parsing the response and drawing the chart are handed to
 * WeekRechargeFormActivity.showChart.
 */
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
import com.github.mikephil.charting.charts.BarChart;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * 按时段统计的储值卡充值 (type 1) 或消费 (type 0): 选起止日期, getTimeAmount.do 返回各时段 date[] 和 amount[],
 * 画柱状图。打开时先以 "0","0" (服务端默认区间) 查一次。
 */
public class TimeRechargeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 0 selects the consumption title and any other accepted value the recharge title; 100 marks a
	 * missing extra.
	 */
	private int type;
	private BarChart mBarChart;
	private EditText startTime, endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vc_report_chart);
		findViewById(R.id.ib_back).setOnClickListener(this);
		startTime = (EditText) findViewById(R.id.et_starttime);
		endTime = (EditText) findViewById(R.id.et_endtime);
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		mBarChart = (BarChart) findViewById(R.id.bar_chart);
		// A missing extra gives 100, which closes the screen before any query is sent.
		type = getIntent().getIntExtra("type", 100);
		if (type == 100) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.tv_head)).setText(type == 0 ? R.string.time_consume_form : R.string.time_recharge_form);
		query("0", "0");
	}

	private void query(String start, String end) {
		JSONObject rs = new JSONObject();
		try {
			rs.put("merId", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
			rs.put("type", type);
			rs.put("startDate", start);
			rs.put("endDate", end);
		} catch (Exception e) {
			// If building the JSON fails, nothing is sent and the progress dialog never opens.
			return;
		}
		showProgressDialog("");
		VolleySingleton.getInstance(this).addJsonObjectRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				WeekRechargeFormActivity.showChart(TimeRechargeActivity.this, mBarChart, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				hideProgressDialog();
				Toast.makeText(TimeRechargeActivity.this, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
			}
		}, rs, Constant.REPORT_TIME_FORM);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.et_starttime:
				// The date dialogs come from BaseActivity's showDateDialog, called for the tapped
				// field.
				showDateDialog(startTime);
				break;
			case R.id.et_endtime:
				showDateDialog(endTime);
				break;
			case R.id.btn_submit:
				// The trimmed field text is sent as it is, so it must be in yyyy-MM-dd form to
				// pass the parse below.
				String start = startTime.getText().toString().trim();
				String end = endTime.getText().toString().trim();
				if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
					Toast.makeText(this, R.string.must_write, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Only a start strictly after the end is rejected; equal dates are accepted.
					if (sdf.parse(start).compareTo(sdf.parse(end)) > 0) {
						Toast.makeText(this, R.string.time_start_end, Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					// Text that does not parse as yyyy-MM-dd ends the click silently, with no
					// toast and no query.
					return;
				}
				query(start, end);
				break;
		}
	}
}
