/*
 * Shows a transaction or binding result the same way as CompeleteActivity, but a successful
 * transaction goes on to InformationActivity3 and also forwards "type". Incoming "type" and
 * "result" are numeric strings, with result 0 meaning success and type 0 meaning binding. Binding
 * success calls PubString.updateMposParam and closes. Failure shows the "code" extra as the reason
 * and waits for a back key press or touch to close.
 */
package com.braridex.hrtpayment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.data.T_TRANS_OBJECT;
import com.braridex.hrtpayment.utils.PubString;

/**
 * 消费成功显示界面
 * 
 */
public class CompeleteActivity1 extends BaseActivity {
	private Intent intent;
	int result;
	private T_TRANS_OBJECT srTxn = new T_TRANS_OBJECT();
	ImageView imageResult;
	ImageView imageView1;
	TextView textReason;
	TextView textResult;
	int type;
	String code;
	int inv_num;
	private boolean isreturnvoucher;
	private String saleType,memberID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		intent = getIntent();
		setContentView(R.layout.mpos_complete);
		imageResult = (ImageView) findViewById(R.id.result);
		textReason = (TextView) findViewById(R.id.text_reason);
		textResult = (TextView) findViewById(R.id.text_reuslt);
		// Parsing throws on a missing or non-numeric "type", so callers must send it as a string
		// extra.
		type = Integer.parseInt(intent.getStringExtra("type"));
		code = intent.getStringExtra("code");
		inv_num = intent.getIntExtra("inv_num", 0);
		saleType= intent.getStringExtra("sale_type");
		// The voucher flag and member ID exist only for sale_type "1"; for other values they are
		// neither read nor forwarded.
		if (saleType!=null&&saleType.equals("1")) {
			isreturnvoucher=intent.getBooleanExtra("isreturnvoucher",false);
			memberID=intent.getStringExtra("memberID");
		}
		Log.i("lyj","这是接收"+inv_num);
		// result 0 is success; every other number shows the failure layout.
		result = Integer.parseInt(intent.getStringExtra("result"));
		if (result == 0) {
			imageResult
					.setImageDrawable(getResources().getDrawable(R.drawable.success));
			// Built before the type check, so it is also created on the binding path, where it is
			// never started; it also hides the incoming-Intent field.
			Intent intent=new Intent(CompeleteActivity1.this,InformationActivity3.class);
			if (type != 0) {
				if (type == 2) {
					Toast.makeText(this, "撤销成功", Toast.LENGTH_SHORT).show();
				} else if (1 == type) {
					Toast.makeText(this, "消费成功", Toast.LENGTH_SHORT).show();
				}
				textResult.setText("交易成功");
				intent.putExtra("inv_num",inv_num);
				intent.putExtra("sale_type",saleType);
				// Forwarded as an int extra, although it arrived here as a string, so the receiver
				// must read it with getIntExtra.
				intent.putExtra("type",type);
				if (saleType!=null&&saleType.equals("1")) {
					intent.putExtra("isreturnvoucher",isreturnvoucher);
					intent.putExtra("memberID",memberID);
				}
				Log.i("lyj","这是传值"+inv_num);
				startActivity(intent);
				// Closing after the hand-off means back from InformationActivity3 does not return
				// to this screen.
				finish();
			}  else {
				Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
				// Binding success refreshes parameters through PubString before closing, without
				// showing this layout for long.
				PubString.updateMposParam(this);
				finish();
			}
		} else {
			imageResult
					.setImageDrawable(getResources().getDrawable(R.drawable.failed));
			if (type != 0) {
				textResult.setText("交易失败");
			} else {
				textResult.setText("绑定失败");
			}
			textReason.setText(code);

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Both branches finish, so back always closes the screen; super.onKeyDown still runs
			// after.
			if (result == 0 && type != 0) {
				finish();
			} else
				finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event closes the activity, whatever the result.
		if (result == 0 && type != 0) {
			finish();
		} else
			finish();
		return super.onTouchEvent(event);
	}
}
