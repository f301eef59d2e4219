/*
 * Merchant data hub that shows the stored merchant name and starts a separate screen for most
 * tappable rows. init looks up the views and registers this activity as their shared click
 * listener. onClick dispatches on the view id: back finishes, and the other handled rows start
 * today's data, history, day lookup, report, exchange stream or member birthday reminder screens.
 * None of these intents carries extras or asks for a result.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.valuecard.activity.ExchangeStreamActivity;

/**
 * 数据统计页面
 */
public class DataActivity extends BaseActivity implements View.OnClickListener {
	private TextView hrt_data_merchantname;// 商户名
	private LinearLayout ll_back;// 返回键
	private RelativeLayout rlLayout_todayData, rLayout_historyData, rlLayout_waitingData, hrt_new_data,hrt_findday_data;// 今日数据，历史数据，待开发，报表，查找日数据
	private LinearLayout member_birthday_remind_report, ll_shop_exchange_stream;// 会员生日提醒，流水兑换

	private RelativeLayout rlLayout_couponData;// 优惠券数据,
	private RelativeLayout rlLayout_voucherData;// 代金券数据,

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hrt_data);
		init();
	}

	/**
	 * Every clickable view is bound to this one listener, so a tap only does something when
	 * onClick has a case for that view id.
	 */
	private void init() {
		hrt_data_merchantname = (TextView) findViewById(R.id.hrt_data_merchantname);
		ll_back = (LinearLayout) findViewById(R.id.ib_back);

		rlLayout_todayData = (RelativeLayout) findViewById(R.id.hrt_data_todaydata);
		rLayout_historyData = (RelativeLayout) findViewById(R.id.hrt_data_historydata);
		rlLayout_waitingData = (RelativeLayout) findViewById(R.id.hrt_data_waitingdata);
		hrt_new_data=(RelativeLayout)findViewById(R.id.hrt_new_data);
		hrt_findday_data=(RelativeLayout)findViewById(R.id.hrt_findday_data);

		// 流水兑换
		ll_shop_exchange_stream = (LinearLayout) findViewById(R.id.ll_shop_exchange_stream);
		ll_shop_exchange_stream.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		member_birthday_remind_report = (LinearLayout) findViewById(R.id.member_birthday_remind_report);
		member_birthday_remind_report.setOnClickListener(this);

		rlLayout_todayData.setOnClickListener(this);
		rLayout_historyData.setOnClickListener(this);
		rlLayout_waitingData.setOnClickListener(this);
		hrt_new_data.setOnClickListener(this);
		hrt_findday_data.setOnClickListener(this);

		// The merchant name is read once from SharedPreferencesUtil under the merchantName key, so
		// a change made while this screen is open shows only after it is recreated.
		hrt_data_merchantname.setText(SharedPreferencesUtil.getInstance(DataActivity.this).getKey("merchantName"));
	}

	@Override
	public void onClick(View arg0) {
		// Each branch builds a plain explicit intent and starts it, leaving this screen on the
		// back stack underneath.
		switch(arg0.getId()) {
		case R.id.ib_back://返回
			finish();
			break;
		case R.id.hrt_data_todaydata://今日数据
			Intent todayIntent = new Intent(this,TodayDataActivity.class);
			startActivity(todayIntent);
			break;
		case R.id.hrt_data_historydata://历史数据
			Intent historyIntent = new Intent(this,HistoryDataActivity.class);
			startActivity(historyIntent);
			break;

			case R.id.hrt_findday_data://查找日数据
				Intent FindIntent = new Intent(this,NumeberpopleActivity.class);
				startActivity(FindIntent);
				break;
			case R.id.hrt_new_data://报表
				Intent reportformsIntent = new Intent(this,ReportFormsActivity.class);
				startActivity(reportformsIntent);
				break;
		case R.id.ll_shop_exchange_stream:/* 流水兑换 */
			Intent ExchangeStreamIntent = new Intent(this, ExchangeStreamActivity.class);
			startActivity(ExchangeStreamIntent);
			break;
		case R.id.member_birthday_remind_report:/* 会员生日提醒 */
			Intent MemberBirthdayIntent = new Intent(this, MemberBirthdayRemindActivity.class);
			startActivity(MemberBirthdayIntent);
			break;

		}
	}

}
