/*
 * Lets the user pick one of four coupon kinds and opens the matching creation screen. Each radio
 * click checks its own button, unchecks the other three and sets flag. On next, flag 2 opens
 * FreeCouponActivity; otherwise CouponCreateMainActivity opens with a couponType derived from
 * which buttons are checked. Both routes pass from="ADD" and finish this screen.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.braridex.R;
import com.braridex.base.BaseActivity;

public class CouponCreateChooseTypeActivity extends BaseActivity implements View.OnClickListener{
	private RadioButton djButton, tjButton,zkButton,free_coupons;
	/**
	 * 0 until a choice is made, 1 for the three ordinary kinds, 2 for free coupons.
	 */
	private int flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_create_choose_type);

		flag=0;
		djButton = (RadioButton)findViewById(R.id.coupon_manage_type_daijin);
		djButton.setOnClickListener(this);
		tjButton = (RadioButton)findViewById(R.id.coupon_manage_type_tejia);
		tjButton.setOnClickListener(this);
		free_coupons = (RadioButton)findViewById(R.id.free_coupons);
		free_coupons.setOnClickListener(this);
		zkButton = (RadioButton)findViewById(R.id.coupon_manage_type_zhekou);
		zkButton.setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.ib_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
			case R.id.ib_back:
					finish();
				break;
			case R.id.coupon_manage_type_daijin:
				flag = 1;
				// Each case sets all four buttons, so exactly one stays checked after any click.
				djButton.setChecked(true);
				tjButton.setChecked(false);
				free_coupons.setChecked(false);
				zkButton.setChecked(false);
				break;
			case R.id.coupon_manage_type_tejia:
				flag = 1;
				djButton.setChecked(false);
				tjButton.setChecked(true);
				free_coupons.setChecked(false);
				zkButton.setChecked(false);
				break;
			case R.id.coupon_manage_type_zhekou:
				flag = 1;
				djButton.setChecked(false);
				tjButton.setChecked(false);
				free_coupons.setChecked(false);
				zkButton.setChecked(true);
				break;
			case R.id.free_coupons:
				flag =2;
				djButton.setChecked(false);
				tjButton.setChecked(false);
				free_coupons.setChecked(true);
				zkButton.setChecked(false);

				break;

			case R.id.btn_next:
				// The break inside the if leaves the switch, so the main-screen intent below is
				// never built for free coupons.
				if (flag == 2){
					intent = new Intent(CouponCreateChooseTypeActivity.this,FreeCouponActivity.class);
					intent.putExtra("from", "ADD");
					startActivity(intent);
					finish();
					break;
				}
				intent = new Intent(CouponCreateChooseTypeActivity.this,CouponCreateMainActivity.class);
				intent.putExtra("from", "ADD");

				// "0" for the daijin button, "1" for the tejia button, "2" for anything else.
				// Example: pressing next with nothing chosen (flag 0) also sends "2".
				if(djButton.isChecked() && !tjButton.isChecked() && !zkButton.isChecked()){
					intent.putExtra("couponType","0");
				}else if (tjButton.isChecked() && !djButton.isChecked() && !zkButton.isChecked()){
					intent.putExtra("couponType","1");
				}else {
					intent.putExtra("couponType","2");
				}
				startActivity(intent);
				finish();
					break;
			default:
				break;
		}
	}
}
