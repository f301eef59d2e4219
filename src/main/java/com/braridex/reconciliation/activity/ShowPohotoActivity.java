/*
 * Shows a screen built from the activity_pohoto_show layout, with no behaviour beyond setting that
 * layout.
 */
package com.braridex.reconciliation.activity;

import android.os.Bundle;

import com.braridex.R;
import com.braridex.base.BaseActivity;

public class ShowPohotoActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pohoto_show);
	}

}
