/*
 * Loads the stored transactions for the values in parameter slots (0,1) and (0,0), reverses their
 * order for display, and opens TodayTransFlowsInfo with the tapped row's invoice number.
 */
package com.braridex.hrtpayment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.SQLiteDBOpenHelper.DatabseDao;
import com.braridex.hrtpayment.SQLiteDBOpenHelper.MposInfo;
import com.braridex.hrtpayment.adapter.SearchAlladapter;
import com.braridex.hrtpayment.utils.PubString;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the terminal's transactions oldest first and opens details by invoice number.
 */
public class SearchAllActivity extends BaseActivity implements View.OnClickListener {

	private ImageView hrt_home_sale_cancel;

	private Context mContext;
	MposInfo info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mpos_search_all);

		mContext = this;
		listview = (ListView) findViewById(R.id.listview);

		hrt_home_sale_cancel = (ImageView) findViewById(R.id.hrt_home_sale_cancel);
		hrt_home_sale_cancel.setOnClickListener(this);

		// list1 holds the terminal's stored transactions as QueryAllInfo gives them, newest first;
		// list, which the screen shows, is the reversed copy.
		list = new ArrayList<MposInfo>();
		list1 = new ArrayList<MposInfo>();
		dao = new DatabseDao(this);
		// The list QueryAllInfo returns replaces the empty one made on the line above.
		list1 = dao.QueryAllInfo(PubString.getParamValue(mContext, 0, 1), PubString.getParamValue(mContext, 0, 0));
		// 倒序显示
		for (int i = list1.size() - 1; i >= 0; i--) {
			list.add(list1.get(i));
		}
		searchAlladapter = new SearchAlladapter(mContext, list);
		listview.setAdapter(searchAlladapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// position indexes list, the reversed copy the adapter shows, so row 0 is the last
				// element of list1.
				info = list.get(position);
				Intent intent = new Intent(SearchAllActivity.this, TodayTransFlowsInfo.class);
				inv_num = info.getInv_num();
				Log.i("lyj", "inv+num" + inv_num);
				// Only the invoice number is passed; TodayTransFlowsInfo gets it as the int extra
				// "inv_num".
				intent.putExtra("inv_num", inv_num);
				startActivity(intent);
			}
		});

	}
	/**
	 * Declared after onCreate but assigned there, before any click can use them.
	 */
	DatabseDao dao;
	private List<MposInfo> list;
	private List<MposInfo> list1;
	int inv_num;
	private ListView listview;

	private SearchAlladapter searchAlladapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hrt_home_sale_cancel:// 返回
			finish();
			break;
		default:
			break;
		}
	}

}
