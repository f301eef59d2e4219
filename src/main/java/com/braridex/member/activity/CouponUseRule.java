/*
 * Shows the merchant name, usage rule and start and end times of one coupon, and closes when the
 * rule area is tapped. The FROM extra picks the source: "mycoupon" reads a MyCouponSingle from the
 * myCouponSingle extra, and any other value reads a CouponSingle from couponSingle.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.model.CouponSingle;
import com.braridex.member.model.MyCouponSingle;

public class CouponUseRule extends BaseActivity {
	
	
	private LinearLayout  ll_coupon_use_rule;
	private TextView  tv_mer_name,tv_coupon_info,tv_start_date,tv_end_date;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_use_rule);
		tv_mer_name=(TextView) findViewById(R.id.tv_mer_name);//商家名称
		tv_coupon_info=(TextView) findViewById(R.id.tv_coupon_info);//优惠券信息
		tv_start_date=(TextView) findViewById(R.id.tv_start_date);//开始日期
		tv_end_date=(TextView) findViewById(R.id.tv_end_date);//结束日期
		ll_coupon_use_rule=(LinearLayout) findViewById(R.id.ll_coupon_use_rule);
		Intent intent=getIntent();
		String intentName=intent.getStringExtra("FROM");
		if(intentName.equals("mycoupon")){
			//我的优惠券界面
			MyCouponSingle coupon=(MyCouponSingle) intent.getSerializableExtra("myCouponSingle");
			tv_mer_name.setText(coupon.getMerchantName());
			tv_coupon_info.setText(coupon.getCouponUseRule());
			// Both branches fill the same four views, adding a start or end label in front of each
			// time.
			tv_start_date.setText("开始时间:"+coupon.getStartTime());
			tv_end_date.setText("结束时间:"+coupon.getEndTime());

		}else{
			//已领到的优惠券界面
			CouponSingle singlecoupon=	(CouponSingle) getIntent().getSerializableExtra("couponSingle");

			tv_mer_name.setText(singlecoupon.getMerchantName());
			tv_coupon_info.setText(singlecoupon.getCouponUseRule());
			tv_start_date.setText("开始时间:"+singlecoupon.getStartTime());
			tv_end_date.setText("结束时间:"+singlecoupon.getEndTime());

		}
		// The whole rule layout acts as a close button; finish returns to the caller with no
		// result set.
		ll_coupon_use_rule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

	}


}
