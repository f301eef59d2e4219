/*
 * Hosts the reconciliation screens: it shows a container layout, places an AccountFragment in it
 * on first creation, refreshes the mpos parameters and registers itself with the application for
 * as long as it lives.
 */
package com.braridex.reconciliation.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.reconciliation.fragment.AccountFragment;

/**
 * 对账包裹容器
 */
public class ReconciliationWrapperActivity extends FragmentActivity {

	public ReconciliationWrapperActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reconciliation_wrapper);

        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only on first creation; a recreated activity keeps the restored one.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fl_main, new AccountFragment());
            transaction.commit();
        }
		PubString.updateMposParam(this);
		HRTApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		HRTApplication.getInstance().removeActivity(this);
	}
}
