/*
 * Shows one notice's topic, send date and description. The notice list in NoticeItemActivity
 * passes these as Intent extras under the same three keys, and tapping the close image finishes
 * the screen.
 */
package com.braridex.reconciliation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.base.BaseActivity;

public class NoticeActivity extends BaseActivity implements OnClickListener{
	
	private TextView tv_noticecontext,tv_noticename,tv_notictime;
    private ImageView hrt_home_sale_cancel;
	private String msgTopic;
	private String msgSendDate;
	private String msgDesc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Android framework requires window features to be requested before setContentView, so
		// this call has to stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dz_notice);
	    hrt_home_sale_cancel = (ImageView) findViewById(R.id.hrt_home_sale_cancel);
	    hrt_home_sale_cancel.setOnClickListener(this);
		
		tv_noticecontext = (TextView)findViewById(R.id.tv_noticecontext);
		tv_noticename = (TextView)findViewById(R.id.tv_noticename);
		tv_notictime = (TextView)findViewById(R.id.tv_notictime);
		// The extra keys must match the ones NoticeItemActivity puts when a list row is clicked.
		Intent intent = getIntent();
		msgTopic = intent.getStringExtra("msgTopic");
		msgSendDate = intent.getStringExtra("msgSendDate");
		msgDesc = intent.getStringExtra("msgDesc");
		tv_noticecontext.setText(msgDesc);
		tv_noticename.setText(msgTopic);
		tv_notictime.setText(msgSendDate);
		
	}
	

	@Override
	public void onClick(View v) {
		// The switch has no default, so clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.hrt_home_sale_cancel:
			finish();
			break;
		}
		
		
	}

}
