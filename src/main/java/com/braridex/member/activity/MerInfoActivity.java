/*
 * Shows the merchant name and description of a coupon passed in the launching Intent, with a back
 * control that closes the screen.
 */
package com.braridex.member.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.model.MyCouponSingle;

public class MerInfoActivity extends BaseActivity {

	/**
	 * 商户名
	 */
	private TextView tv_mer_name;
	/**
	 * 商户描述
	 */
	private TextView tv_mer_info;
	/**
	 * 返回
	 */
	private LinearLayout ll_mer_info_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_mer_info);
		tv_mer_name = (TextView) findViewById(R.id.tv_mer_name);
		tv_mer_info = (TextView) findViewById(R.id.tv_mer_info);
		ll_mer_info_back = (LinearLayout) findViewById(R.id.ll_mer_info_back);

		// The caller must supply a MyCouponSingle under key myCouponSingle; when it is absent the
		// cast yields null and the setText calls below throw NullPointerException.
		MyCouponSingle myCouponSingle = (MyCouponSingle) getIntent()
				.getSerializableExtra("myCouponSingle");

		tv_mer_name.setText(myCouponSingle.getMerchantName());
		tv_mer_info.setText(myCouponSingle.getMerInfoDetal());
		ll_mer_info_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MerInfoActivity.this.finish();
			}
		});

	}

}
