/*
 * Shows the outcome of a card transaction or device binding from Intent extras, where "type" and
 * "result" arrive as numeric strings, result 0 means success and type 0 means binding. A
 * successful transaction forwards the invoice number and sale details to InformationActivity and
 * closes at once. A successful binding calls PubString.updateMposParam and closes. On failure the
 * screen stays up with the failed image, a failure title and the "code" extra as the reason, until
 * a back key press or any touch closes it.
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
public class CompeleteActivity extends BaseActivity {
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
		// Integer.parseInt throws if the "type" extra is missing or not numeric, so callers must
		// put it as a string such as "1", not as an int.
		type = Integer.parseInt(intent.getStringExtra("type"));
		code = intent.getStringExtra("code");
		inv_num = intent.getIntExtra("inv_num", 0);
		saleType= intent.getStringExtra("sale_type");
		// The return-voucher flag and member ID are read only for sale_type "1"; otherwise they
		// stay false and null and are not forwarded.
		if (saleType!=null&&saleType.equals("1")) {
			isreturnvoucher=intent.getBooleanExtra("isreturnvoucher",false);
			memberID=intent.getStringExtra("memberID");
		}
		Log.i("lyj","这是接收"+inv_num);
		// A non-numeric "result" string also throws; any value other than 0 takes the failure
		// branch.
		result = Integer.parseInt(intent.getStringExtra("result"));
		if (result == 0) {
			imageResult
					.setImageDrawable(getResources().getDrawable(R.drawable.success));
			// Type 2 gets the void toast and 1 the sale toast; any other non-zero type skips the
			// toast but is still handled as a transaction.
			if (type != 0) {
				if (type == 2) {
					Toast.makeText(this, "撤销成功", Toast.LENGTH_SHORT).show();
				} else if (1 == type) {
					Toast.makeText(this, "消费成功", Toast.LENGTH_SHORT).show();
				}
				textResult.setText("交易成功");
				// This local Intent hides the field, which still holds the incoming Intent.
				Intent intent=new Intent(CompeleteActivity.this,InformationActivity.class);
				intent.putExtra("inv_num",inv_num);
				intent.putExtra("sale_type",saleType);
				if (saleType!=null&&saleType.equals("1")) {
					intent.putExtra("isreturnvoucher",isreturnvoucher);
					intent.putExtra("memberID",memberID);
				}
				Log.i("lyj","这是传值"+inv_num);
				startActivity(intent);
				// Finishing right after starting the next screen keeps this one off the back
				// stack.
				finish();
			}  else {
				Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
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
			// Only the failure path shows the "code" extra, as the reason text.
			textReason.setText(code);

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Both branches call finish, so the back key always closes this screen before super
			// handles the event.
			if (result == 0 && type != 0) {
				finish();
			} else
				finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event that reaches the activity calls finish, so a single tap closes a failure
		// screen.
		if (result == 0 && type != 0) {
			finish();
		} else
			finish();
		return super.onTouchEvent(event);
	}
}
