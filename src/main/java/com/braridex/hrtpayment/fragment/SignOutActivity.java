/*
 * Settlement screen. On creation it checks the connection. It then reads a sum and a count of
 * type-1 ("signout") and type-2 ("annul") records from the local database, filtered by two stored
 * parameters. It shows each total as a two-decimal amount, along with their differences.
 * Confirming the dialog deletes the stored records, advances the batch number, resets the
 * "get_total" preference and closes the screen.
 */
package com.braridex.hrtpayment.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.SQLiteDBOpenHelper.DatabseDao;
import com.braridex.hrtpayment.activity.ProxySignInActivity;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.reconciliation.view.SharedPreferencesManager;

public class SignOutActivity extends BaseActivity implements View.OnClickListener {

	private Button button_yes;
	private TextView text_signout,text_count,text_annulsignout,text_annulcount,text_real_time,text_rt ;
	private int signoutAmount,signoutCount, annulAmount,annulCount,account,real_time;
	private String newAmt;
	private Context mContext;
	private LinearLayout ll_browse_back;
	DatabseDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mpos_signout_layout);
		mContext = this;
		//先判断连接是否能成功
		if (!HYBConnectMethod.getInstance(this).connect()) {
			Intent serviceIntent = new Intent(this, ProxySignInActivity.class);
			startActivity(serviceIntent);

			if (!PubString.downloadParamSuccess) {
				this.finish();
				return;
			}
		}

		text_signout = (TextView) findViewById(R.id.text_signout);
		text_count = (TextView) findViewById(R.id.text_count);
		text_annulsignout = (TextView) findViewById(R.id.text_annulsignout);
		text_annulcount = (TextView) findViewById(R.id.text_annulcount);
		text_real_time = (TextView) findViewById(R.id.text_real_time);
		text_rt = (TextView) findViewById(R.id.text_rt);
		button_yes = (Button) findViewById(R.id.button_yes);
		ll_browse_back = (LinearLayout) findViewById(R.id.ll_browse_back);
		ll_browse_back.setOnClickListener(this);

		button_yes.setOnClickListener(this);
		dao = new DatabseDao(SignOutActivity.this);
		Log.i("lyj", "list22" + dao);
		
		// Both the sum and the count are filtered by the same parameter pair, (0,1) and (0,0), so
		// the totals cover the same record set.
		signoutAmount = dao.sum(1, PubString.getParamValue(mContext, 0, 1), PubString.getParamValue(mContext, 0, 0));
		signoutCount = dao.count(1, PubString.getParamValue(mContext, 0, 1), PubString.getParamValue(mContext, 0, 0));

		// Amounts are integers in hundredths: a sum of 12345 is shown as "123.45".
		newAmt = String.format("%.2f", signoutAmount / 100.00);
		text_signout.setText(String.valueOf(newAmt));
		text_count.setText(String.valueOf(signoutCount));
		
		annulAmount = dao.sum(2, PubString.getParamValue(mContext, 0, 1), PubString.getParamValue(mContext, 0, 0));
		annulCount = dao.count(2, PubString.getParamValue(mContext, 0, 1), PubString.getParamValue(mContext, 0, 0));

		newAmt = String.format("%.2f", annulAmount / 100.00);
		text_annulsignout.setText(String.valueOf(newAmt));
		text_annulcount.setText(String.valueOf(annulCount));
		
		// Net totals subtract the annul figures from the signout figures. For example, 5000 and
		// 1500 give 3500, shown as "35.00", and counts of 4 and 1 give 3.
		account = signoutAmount - annulAmount;
		real_time = signoutCount - annulCount;
		
		newAmt = String.format("%.2f", account / 100.00);
		text_real_time.setText(String.valueOf(newAmt));
		text_rt.setText(String.valueOf(real_time));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_browse_back:
				this.finish();
				break;
			case R.id.button_yes:
					// The positive button only dismisses the dialog. The negative button carries
					// out the settlement.
					new AlertDialog.Builder(v.getContext())
					.setTitle("确定结算?")
					.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							int batch_num;

							// Records are deleted before the batch number advances, so the next
							// batch starts with an empty table.
							dao.DeleteInfoDao();
							
							// The batch number is stored as text at parameter (2,1).
							// Integer.parseInt throws if the stored value is not a decimal
							// integer.
							batch_num = Integer.parseInt(PubString.getParamValue(SignOutActivity.this, 2, 1));
							batch_num++;
							// Wraps past six digits: 41 becomes 42, but 999999 becomes 1000000 and
							// then 1.
							if (batch_num > 999999)
								batch_num = 1;
							// Saved as an unpadded decimal string, e.g. "42".
							PubString.savaParamValue(SignOutActivity.this, 2, 1, ""+batch_num);
							SharedPreferencesManager.setInt(mContext,"get_total",0);
							SignOutActivity.this.finish();
						}
					}).show();
				break;
			default:
				break;

		}
	}

}
