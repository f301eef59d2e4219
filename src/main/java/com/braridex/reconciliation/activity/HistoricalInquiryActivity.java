/*
 * Shows the details of one past transaction, all taken from the string extras of the launching
 * Intent. onCreate binds the layout's text views and fills each one once, turning two coded extras
 * into readable labels, and tapping the close image finishes the screen. Nothing is fetched or
 * refreshed afterwards.
 */
package com.braridex.reconciliation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.base.BaseActivity;

public class HistoricalInquiryActivity extends BaseActivity implements OnClickListener {

	// 历史查询
	private ImageView hrt_home_sale_cancel;
	/**
	 * Held as a field only so that onCreate can read its many extras from one place.
	 */
	private Intent intent;
	
	//商户号
	private TextView mid;
	
	//终端号
	private TextView tid;
	
	//银行卡号
	private TextView cardpan;
	
	//卡类别
	private TextView card_category;
	
	//金额
	private TextView mount;
	
	//日期
	private TextView date;
	
	//星期
	private TextView day;
	
	//凭证号
	private TextView stan;
	
	//交易流程
	private TextView type;
	
	//授权码
	private TextView authcode;

	//参考号
	private TextView rrn;
	
	//手续费
	private TextView poundage;
	
	//实际到账
	private TextView mnamt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every findViewById below expects this layout to contain the matching id.
		setContentView(R.layout.layout_historcal_inguiry);
		hrt_home_sale_cancel = (ImageView) findViewById(R.id.hrt_home_sale_cancel);
		hrt_home_sale_cancel.setOnClickListener(this);
		mid = (TextView) findViewById(R.id.mid);
		tid = (TextView) findViewById(R.id.tid);
		cardpan = (TextView) findViewById(R.id.cardpan);
		card_category = (TextView) findViewById(R.id.card_category);
		mount = (TextView) findViewById(R.id.mount);
		date = (TextView) findViewById(R.id.date);
		day = (TextView) findViewById(R.id.day);
		stan = (TextView) findViewById(R.id.stan);
		type = (TextView) findViewById(R.id.type);
		authcode = (TextView) findViewById(R.id.authcode);
		rrn = (TextView) findViewById(R.id.rrn);
		intent=getIntent();
		mid.setText(intent.getStringExtra("mid"));
		tid.setText(intent.getStringExtra("tid"));
		stan.setText(intent.getStringExtra("stan"));
		cardpan.setText(intent.getStringExtra("cardpan"));
		// Only the exact string "1" shows debit card (借记卡); every other value shows credit card
		// (贷记卡).
		if(intent.getStringExtra("cbrand").equals("1")){
			card_category.setText("借记卡");
		}else {
			card_category.setText("贷记卡");
		}
		day.setText(intent.getStringExtra("day"));
		date.setText(intent.getStringExtra("date"));
		mount.setText(intent.getStringExtra("money"));
		// Only the message type "0210" is labelled normal (正常); any other value is labelled a
		// reversal (冲正).
		if(intent.getStringExtra("type").equals("0210")){
			type.setText("正常");
		}else {
			type.setText("冲正");
		}
		authcode.setText(intent.getStringExtra("authcode"));
		rrn.setText(intent.getStringExtra("rrn"));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The close image ends this activity and returns to whichever screen started it.
		case R.id.hrt_home_sale_cancel:
			finish();
			break;

		default:
			break;
		}
		
	}

}
