/*
 * Shows an identity verification result from the "success" and "message" extras and records it in
 * PubString.currentVerificationState and the "verify_status" preference ("2" pass, "0" fail).
 * initView must run before initData, which uses img, button and the text views. After a pass, the
 * button clears the connection state, destroys the HYBConnectMethod instance, finishes all
 * activities and relaunches the app. After a failure, it only closes the screen.
 */
package com.braridex.hrtpayment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.PubString.VERIFICATION_STATE;
import com.braridex.member.utils.SharedPreferencesUtil;

public class IdentityVerificationResult extends BaseActivity implements OnClickListener {

	private boolean success;
	private TextView tv_verification_message;
	private TextView tv_verification_text;
	private Button button;
	private ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_mpos_verification);
		tv_verification_message = (TextView) findViewById(R.id.mpos_verification_result_message);
		tv_verification_text = (TextView) findViewById(R.id.mpos_verification_result_text);
		((TextView)findViewById(R.id.tv_head)).setText(R.string.id_verification);
		img = (ImageView) findViewById(R.id.mpos_verification_result_img);
		button = (Button) findViewById(R.id.mpos_verification_result_btn);
		button.setOnClickListener(this);
		findViewById(R.id.ll_back).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// A missing "success" extra defaults to false, which gives the failure layout.
		success = intent.getBooleanExtra("success", false);
		String message = intent.getStringExtra("message");
		if(!success){
			showFailedInfo(message);
		}else {
			PubString.currentVerificationState = VERIFICATION_STATE.STATE_PASS;
			SharedPreferencesUtil.getInstance(this).putKey("verify_status", "2");
		}
	}
	
	private void showFailedInfo(String message) {
		img.setImageResource(R.drawable.mpos_verification_failed);
		tv_verification_text.setText("认证失败!");
		tv_verification_message.setText(message);
		// On failure the button becomes a return button, and its click branch only calls finish.
		button.setText("返回");
		PubString.currentVerificationState = VERIFICATION_STATE.STATE_UNPASSED;
		SharedPreferencesUtil.getInstance(this).putKey("verify_status", "0");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mpos_verification_result_btn:
			if(success){
				PubString.currentVerificationState = VERIFICATION_STATE.STATE_PASS;
				SharedPreferencesUtil.getInstance(this).putKey("verify_status", "2");
				// Download and connection flags and the stored connection are cleared so the
				// relaunched app starts without the old device link.
				PubString.downloadParamSuccess = false;
				PubString.BLUETOOTH_CONNECT = false;
				PubString.AUDIO_CONNECT = false;
				PubString.mposConnect = null;
				HYBConnectMethod.getInstance(this).onDestroy();
				
				HRTApplication.getInstance().finishAllActivities();

				Intent i = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(getBaseContext().getPackageName());
				// The package launch Intent with CLEAR_TOP restarts the app from its entry
				// activity after all others were finished.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}else {
				finish();
			}
			
			break;
		// The header back control only closes the screen; the verification state was already saved
		// in initData.
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

}
