/*
 * Shows one FAQ answer built entirely from the launching intent's extras, with no network call.
 * The text views and the back button are looked up by resource name, and the back button finishes
 * the activity.
 */
package com.zaltetro.lib.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zaltetro.lib.utils.KFResUtil;

/**
 * One FAQ answer, from the extras FaqClickListener puts: question, answer, like, hate, kefu.
 */
public class KFFAQDetailActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(KFResUtil.getResofR(this).getLayout("zaltetro_activity_kffaq_detail"));
		// A missing string extra leaves its text view empty, because setText(null) shows nothing.
		// A missing like or hate count shows as "0".
		Intent intent = getIntent();
		((TextView) findViewById(KFResUtil.getResofR(this).getId("faq_detail_question"))).setText(intent.getStringExtra("question"));
		((TextView) findViewById(KFResUtil.getResofR(this).getId("faq_detail_answer"))).setText(intent.getStringExtra("answer"));
		((TextView) findViewById(KFResUtil.getResofR(this).getId("faq_detail_kefu"))).setText(intent.getStringExtra("kefu"));
		((TextView) findViewById(KFResUtil.getResofR(this).getId("faq_detail_like"))).setText(String.valueOf(intent.getIntExtra("like", 0)));
		((TextView) findViewById(KFResUtil.getResofR(this).getId("faq_detail_hate"))).setText(String.valueOf(intent.getIntExtra("hate", 0)));
		// The back button's id name is the same as on the FAQ list screen, and onClick compares
		// against that name.
		findViewById(KFResUtil.getResofR(this).getId("zaltetro_faq_reback_btn")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any other clicked view is ignored.
		if (v.getId() == KFResUtil.getResofR(this).getId("zaltetro_faq_reback_btn")) {
			finish();
		}
	}
}
