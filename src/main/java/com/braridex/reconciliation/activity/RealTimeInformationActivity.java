/*
 * Shows the details of one real-time transaction, taken from the string extras of the launching
 * Intent. onCreate binds the views, copies most extras straight into them, and maps the type,
 * response code and processing code to readable labels. Tapping the close image finishes the
 * screen.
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

public class RealTimeInformationActivity extends BaseActivity implements OnClickListener {

	// 实时信息
	private ImageView hrt_home_sale_cancel;
	/**
	 * Held as a field so that onCreate can read its extras from one place.
	 */
	private Intent intent;
	
	//商户号
	private TextView mid;
	
	//终端号
	private TextView tid;
	
	//银行卡号
	private TextView cardpan;
	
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
	
	private TextView pkid;

//	返回码
	private TextView respcode;

//	处理结果
	private TextView handle_it;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_time_information);
		hrt_home_sale_cancel = (ImageView) findViewById(R.id.hrt_home_sale_cancel);
		hrt_home_sale_cancel.setOnClickListener(this);
		mid = (TextView) findViewById(R.id.mid);
		tid = (TextView) findViewById(R.id.tid);
		cardpan = (TextView) findViewById(R.id.cardpan);
		mount = (TextView) findViewById(R.id.mount);
		date = (TextView) findViewById(R.id.date);
		day = (TextView) findViewById(R.id.day);
		type = (TextView) findViewById(R.id.type);
		authcode = (TextView) findViewById(R.id.authcode);
		stan = (TextView) findViewById(R.id.stan);
		rrn = (TextView) findViewById(R.id.rrn);
		respcode = (TextView) findViewById(R.id.respcode);
		handle_it = (TextView) findViewById(R.id.handle_it);
		intent=getIntent();
		
		// 处理得到的数据
		//得到商户号
		mid.setText(intent.getStringExtra("MID"));
		//得到终端号
		tid.setText(intent.getStringExtra("TID"));
		//得到卡号
		cardpan.setText(intent.getStringExtra("CARDPAN"));
		//得到金额
		mount.setText(intent.getStringExtra("TXNAMOUNT")+"元");
		//得到年月日
		date.setText(intent.getStringExtra("TXNDATE"));
		//得到星期
		day.setText(intent.getStringExtra("DAY"));

		// Only "0210" is labelled normal (正常); any other type is labelled quick sale (快速消费).
		if(intent.getStringExtra("TYPE").equals("0210")){
			type.setText("正常");
		}else {
			type.setText("快速消费");
		}
		// The authorization code comes from the AUTHCARD extra. A missing value, or the literal
		// text "null" with or without surrounding spaces, is shown as empty.
		String code = intent.getStringExtra("AUTHCARD");
		if(code != null && !code.trim().equals("null"))
			authcode.setText(code);
		else
			authcode.setText("");
		stan.setText(intent.getStringExtra("stan"));
		rrn.setText(intent.getStringExtra("rrn"));
		// Only "3030" sets the text to success (成功); any other code leaves respcode with whatever
		// text the layout gives it.
		if(intent.getStringExtra("respcord").equals("3030")){
			respcode.setText("成功");
		}
		// "000000" shows sale succeeded and "200000" shows void succeeded; any other processing
		// code leaves handle_it unchanged.
		String proccode=intent.getStringExtra("PROCCODE");
		if(proccode.equals("000000")){
			handle_it.setText("消费成功");
		}else if(proccode.equals("200000")){
			handle_it.setText("撤销成功");
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hrt_home_sale_cancel:
			finish();
			break;

		default:
			break;
		}
		
	}



}
