package com.braridex.valuecard.activity;

import android.os.Bundle;
import android.view.View;

import com.braridex.R;
import com.braridex.member.utils.Constant;

/**
 * 储值卡锁定/解锁: 输入卡号查出卡 (vcreadcard/querycard.do), 正常的卡可锁定 (vclock/lock.do), 已锁定的卡可解锁
 * (vclock/unlock.do)。
 */
public class VcLockCardActivity extends VcBaseActivity<Object> {
	private View btnLock, btnUnlock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCardScreen("储值卡锁定");
		// This screen shares the single-card consume layout. The amount field and submit button
		// are not used here.
		findViewById(R.id.et_amount).setVisibility(View.GONE);
		findViewById(R.id.btn_vc_submit).setVisibility(View.GONE);
		btnLock = findViewById(R.id.btn_vc_lock);
		btnUnlock = findViewById(R.id.btn_vc_unlock);
		btnLock.setOnClickListener(this);
		btnUnlock.setOnClickListener(this);
	}

	@Override
	protected void onCard() {
		// Lock shows only for a found card that is not locked, and unlock only for a locked one.
		// With no card, both are hidden.
		btnLock.setVisibility(card != null && !locked() ? View.VISIBLE : View.GONE);
		btnUnlock.setVisibility(locked() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_vc_lock:
				// Uses the number from the last lookup. On success, queryCard runs again and
				// onCard swaps the buttons.
				sendAndRequery(Constant.VC_LOCK, "cardNo", cardNo);
				break;
			case R.id.btn_vc_unlock:
				sendAndRequery(Constant.VC_UNLOCK, "cardNo", cardNo);
				break;
			default:
				super.onClick(v);
		}
	}
}
