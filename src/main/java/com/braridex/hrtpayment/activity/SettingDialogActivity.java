/*
 * Shows a guide-hand overlay at positions saved in shared preferences and closes on the first
 * touch. onCreate reads one or two stored Y positions and passes them to the GuideHandView, always
 * with 0 for X even though X values are also read. Any touch then finishes the activity and stores
 * isFirstGuid as false, and the finish override adds a slide transition.
 */
package com.braridex.hrtpayment.activity;

import android.os.Bundle;
import android.view.MotionEvent;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;

public class SettingDialogActivity extends BaseActivity{

	private String imageLocationX;
	private String imageLocationY;
	private String finish;
	private String imageLocationX2;
	private String imageLocationY2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mpos_setvalue);
		try{
			GuideHandView view=(GuideHandView) findViewById(R.id.guide_hand);
			imageLocationX=SharedPreferencesUtil.getInstance(this).getKey("llSetLocationX");
			imageLocationY=SharedPreferencesUtil.getInstance(this).getKey("llSetLocationY");
			imageLocationX2=SharedPreferencesUtil.getInstance(this).getKey("llSetLocationX2");
			imageLocationY2=SharedPreferencesUtil.getInstance(this).getKey("llSetLocationY2");
			LogUtils.d("imageLocationX2=="+imageLocationX2);
			// Without a second location only one hand point is shown
			if(CommonMethod.isEmpty(imageLocationX2)){
				// Float.valueOf throws on a missing or non-numeric stored value, and the catch
				// below only logs it, so the points are not set.
				view.setPoint(0, Float.valueOf(imageLocationY));
			}else{
				view.setPoint2(0,Float.valueOf(imageLocationY),0,Float.valueOf(imageLocationY2));
			}

			LogUtils.d("imageLocationX=="+imageLocationX+","+imageLocationY);
		}catch (Exception e){
			LogUtils.d("SettingDialogActivity----Exception=="+e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		// Any touch action that reaches the activity runs this, so a single tap both closes the
		// screen and clears the flag.
		SharedPreferencesUtil.getInstance(SettingDialogActivity.this).putBooleanKey("isFirstGuid",false);
		return true;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.slide_in_left, R.anim.exit);
	}
}
