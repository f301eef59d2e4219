/*
 * Opens KFFAQDetailActivity for one FAQ entry. Its id, question, answer, like and hate values go
 * into the intent as extras, along with getKefu_name under the key kefu. The detail screen must
 * read these same keys.
 */
package com.zaltetro.lib.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.zaltetro.lib.ui.activity.KFFAQDetailActivity;
import com.zaltetro.lib.ui.entity.KFFAQEntity;

class FaqClickListener implements View.OnClickListener {
	
	private final KFFAQEntity faq;
	final FaqAdapter adapter;

	FaqClickListener(FaqAdapter faqAdapter, KFFAQEntity faqEntity) {
		adapter = faqAdapter;
		faq = faqEntity;
	}

	@Override
	public void onClick(View v) {

		// 打开FAQ详情
		Intent intent = new Intent(adapter.context, KFFAQDetailActivity.class);
		intent.putExtra("id", faq.getId());
		intent.putExtra("question", faq.getQuestion());
		intent.putExtra("answer", faq.getAnswer());
		
		intent.putExtra("like", faq.getLike());
		intent.putExtra("hate", faq.getHate());
		
		intent.putExtra("kefu", faq.getKefu_name());
		adapter.context.startActivity(intent);
	}
}
