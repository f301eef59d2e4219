/*
 * Single-card consumption on the card-number screen. After a lookup fills card, the submit button
 * checks the lock flag and validates the amount against the card's balance, then sends it. On
 * success the base class re-queries the card, and onCard clears the amount field.
 */
package com.braridex.valuecard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.braridex.R;
import com.braridex.member.utils.Constant;

import java.math.BigDecimal;

/**
 * 储值卡单卡消费: 输入卡号查出卡 (vcreadcard/querycard.do), 输入消费金额 (计次卡为次数, 不超过余额) 后消费
 * (vcconsume/consumecard.do)。已锁定的卡不能消费。
 */
public class VcCardConsumeActivity extends VcBaseActivity<Object> {
	private EditText etAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCardScreen("储值卡单卡消费");
		findViewById(R.id.btn_vc_submit).setOnClickListener(this);
		etAmount = (EditText) findViewById(R.id.et_amount);
	}

	@Override
	protected void onCard() {
		// Runs after every lookup, including the re-query after a successful consumption, so an
		// old amount is never resubmitted.
		etAmount.setText("");
	}

	private void consume() {
		if (card == null) {
			toast("请先查询储值卡");
			return;
		}
		if (locked()) {
			toast("该储值卡已锁定");
			return;
		}
		BigDecimal amount;
		try {
			// Blank or non-numeric input becomes zero and is rejected below.
			amount = new BigDecimal(etAmount.getText().toString().trim());
		} catch (NumberFormatException e) {
			amount = BigDecimal.ZERO;
		}
		if (amount.signum() <= 0) {
			toast("请输入消费金额");
			return;
		}
		try {
			// An amount equal to the balance is allowed: a balance of "10" accepts 10 but rejects
			// 10.5, and a missing balance counts as 0.
			if (amount.compareTo(new BigDecimal(card.optString("balance", "0"))) > 0) {
				toast("消费额不能大于余额");
				return;
			}
		} catch (NumberFormatException e) {
			// A balance that is not a number ends the attempt without a toast.
			return;
		}
		// toPlainString keeps the amount out of exponent form, e.g. the input "1E+1" is sent as
		// "10".
		sendAndRequery(Constant.VC_CONSUME_SINGLE_CARD, "cardNo", cardNo, "amount", amount.toPlainString());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_vc_submit) {
			consume();
		} else {
			super.onClick(v);
		}
	}
}
