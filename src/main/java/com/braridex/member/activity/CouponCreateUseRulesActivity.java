/*
 * Edits a coupon's usage rules (a limit on the giveout count and its number, how often it can be
 * fetched, and repeat fetching) and returns them to the caller as strings. onCreate loads the
 * incoming extras, shows the count field only while the limit switch is on and maps the frequency
 * digit to a radio button. OK maps the checked radio back to a code and returns everything with
 * RESULT_OK; back returns result code 101 with the original intent.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.braridex.R;
import com.braridex.base.BaseActivity;

public class CouponCreateUseRulesActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	private Switch isLimitGiveoutCount;
	private EditText limitCount;
	private Switch isRepeatGet;
	/**
	 * Frequency code: "0" once, "1" day, "2" week, "3" month, "4" none.
	 */
	private String getFrequnce;
	private RadioGroup frequencyRG;

	public CouponCreateUseRulesActivity(){
		// Default used only until onCreate replaces it with the incoming extra.
		getFrequnce = "0";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_create_use_rules);

		isLimitGiveoutCount =(Switch)findViewById(R.id.is_limit_giveout_Count);
		limitCount = (EditText)findViewById(R.id.limit_count);
		isRepeatGet = (Switch)findViewById(R.id.is_repeat_get);
		frequencyRG = (RadioGroup)findViewById(R.id.frequnce_radio_group);

		isLimitGiveoutCount.setOnCheckedChangeListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {//判断意图是否存在
			Bundle data = intent.getExtras();//以Bundle类型返回Intent里面的额外数据
			// A missing key leaves the switch off; otherwise it is on only for exactly "0".
			isLimitGiveoutCount.setChecked(data.containsKey("isLimitGiveoutCount") ? (data.getString("isLimitGiveoutCount").equals("0") ? true : false) : false);//有该键且值为0时打开
				limitCount.setText(data.getString("limitCount"));
			getFrequnce = data.getString("getFrequnce");
			isRepeatGet.setChecked(data.containsKey("isRepeatGet") ? (data.getString("isRepeatGet").equals("0") ? true : false) : false);//有该键且值为0时打开
		}

		if (isLimitGiveoutCount.isChecked())//如果按钮是打开
			limitCount.setVisibility(View.VISIBLE);//编辑框可见
		else
			limitCount.setVisibility(View.INVISIBLE);//否则不可见

		// Null, a single digit above 3 and any non-digit all normalise to "4", the
		// no-frequency option. Example: "7" and "12" both become "4".
		if(getFrequnce != null && getFrequnce.matches("\\d")) {//用正则表达式验证是否为单个数字
			switch (Integer.valueOf(getFrequnce))
			{
				case 0:
					frequencyRG.check(R.id.frequnce_one);
					break;
				case 1:
					frequencyRG.check(R.id.frequnce_day);
					break;
				case 2:
					frequencyRG.check(R.id.frequnce_week);
					break;
				case 3:
					frequencyRG.check(R.id.frequnce_month);
					break;
				default:
					getFrequnce = "4";
					frequencyRG.check(R.id.frequnce_none);
					break;
			}
		}
		else {
			getFrequnce = "4";
			frequencyRG.check(R.id.frequnce_none);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btn_back:
				// 101 is a custom result code, distinct from RESULT_OK and RESULT_CANCELED; the
				// caller gets its own extras back.
				setResult(101, getIntent());

				finish();
				break;
			case R.id.btn_ok:
				Intent data = new Intent();

				data.putExtra("isLimitGiveoutCount",isLimitGiveoutCount.isChecked() ? "0" : "1");

				// Sent as typed even while the switch is off. Example: incoming
				// isLimitGiveoutCount "1" with limitCount "5" returns "5" from the hidden field.
				data.putExtra("limitCount",limitCount.getEditableText().toString());
				switch (frequencyRG.getCheckedRadioButtonId())//根据选中的领取频率设置对应的值
				{
					case R.id.frequnce_one:
						getFrequnce = "0";
						break;
					case R.id.frequnce_day:
						getFrequnce = "1";
						break;
					case R.id.frequnce_week:
						getFrequnce = "2";
						break;
					case R.id.frequnce_month:
						getFrequnce = "3";
						break;
					// No checked radio (id -1) also yields "4".
					default:
						getFrequnce = "4";
						break;
				}

				data.putExtra("getFrequnce",getFrequnce);
				data.putExtra("isRepeatGet",isRepeatGet.isChecked() ? "0" : "1");
				setResult(RESULT_OK, data);//把结果返回给调用者
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId())
		{
			case R.id.is_limit_giveout_Count:
				// Both directions reset the count to "0", so toggling the switch off and on loses
				// a typed number.
				limitCount.clearFocus();//清除编辑框焦点
				if (isChecked) {
					limitCount.setVisibility(View.VISIBLE);
					limitCount.setText("0");
				}
				else {
					limitCount.setVisibility(View.INVISIBLE);
					limitCount.setText("0");
				}
				break;
			default:
				break;
		}
	}
}
