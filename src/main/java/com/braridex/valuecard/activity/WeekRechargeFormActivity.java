package com.braridex.valuecard.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 近七天的储值卡充值 (type 1) 或消费 (type 0) 柱状图: getWeeklyAmount.do 返回 date[] 和 amount[]。
 */
public class WeekRechargeFormActivity extends BaseActivity implements View.OnClickListener {
	private int type;
	private BarChart mBarChart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vc_report_chart);
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.ll_date).setVisibility(View.GONE);
		mBarChart = (BarChart) findViewById(R.id.bar_chart);
		// 100 is the fallback when the extra "type" is missing. The screen then closes without a
		// request.
		type = getIntent().getIntExtra("type", 100);
		if (type == 100) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.tv_head)).setText(type == 0 ? R.string.week_consume_form : R.string.week_recharge_form);
		query();
	}

	private void query() {
		JSONObject rs = new JSONObject();
		try {
			// This request names the merchant key merId, not merchantID as in the value card
			// requests.
			rs.put("merId", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
			rs.put("type", type);
		} catch (Exception e) {
			return;
		}
		showProgressDialog("");
		VolleySingleton.getInstance(this).addJsonObjectRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				showChart(WeekRechargeFormActivity.this, mBarChart, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				hideProgressDialog();
				Toast.makeText(WeekRechargeFormActivity.this, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
			}
		}, rs, Constant.REPORT_FORM);
	}

	/** 按返回的 date[] (x 轴) 和 amount[] (数值) 画柱状图; status 不是 "1" 时提示 message */
	static void showChart(BaseActivity activity, BarChart barChart, JSONObject response) {
		try {
			// Success here is status "1", unlike the "0" the value card requests use.
			if (!"1".equals(response.getString("status"))) {
				Toast.makeText(activity, response.optString("message"), Toast.LENGTH_SHORT).show();
				return;
			}
			JSONArray dates = response.getJSONArray("date");
			JSONArray amounts = response.getJSONArray("amount");
			ArrayList<String> xValues = new ArrayList<String>();
			for (int i = 0; i < dates.length(); i++) {
				xValues.add(dates.getString(i));
			}
			ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
			for (int i = 0; i < amounts.length(); i++) {
				// Bar i sits at x index i, so amount[i] pairs with date[i] by position.
				yValues.add(new BarEntry((float) amounts.getDouble(i), i));
			}
			BarDataSet barDataSet = new BarDataSet(yValues, activity.getString(R.string.unit));
			barDataSet.setColor(Color.rgb(114, 188, 223));
			ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
			barDataSets.add(barDataSet);
			barChart.setDescription("");
			barChart.setDrawGridBackground(false);
			barChart.setData(new BarData(xValues, barDataSets));
			Legend legend = barChart.getLegend();
			legend.setForm(Legend.LegendForm.CIRCLE);
			legend.setFormSize(6f);
			legend.setTextColor(Color.BLACK);
			barChart.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_back) {
			finish();
		}
	}
}
