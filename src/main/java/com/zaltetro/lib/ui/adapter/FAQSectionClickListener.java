/*
 * Opens KFFAQActivity for one FAQ section when its row is tapped, passing the section's id under
 * "sectionid" and its title under "section" as intent extras.
 */
package com.zaltetro.lib.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.zaltetro.lib.ui.activity.KFFAQActivity;
import com.zaltetro.lib.ui.entity.KFFAQSectionEntity;

class FAQSectionClickListener implements OnClickListener {

	/**
	 * Captured at bind time, so the click targets the section shown when the row was last bound.
	 */
	private final KFFAQSectionEntity entity;

	final FAQSectionAdapter adapter;
	FAQSectionClickListener(FAQSectionAdapter adapter, KFFAQSectionEntity entity) {
	    this.adapter = adapter;
		this.entity = entity;
	}
	public void onClick(View v) {

		Intent intent = new Intent(adapter.context, KFFAQActivity.class);
		intent.putExtra("sectionid", entity.getId());
		intent.putExtra("section", entity.getSection());
		adapter.context.startActivity(intent);
	}
}
