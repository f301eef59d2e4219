/*
 * Edits recharge rules held as JSON in a ValueCardRuleAdapter. onCreate seeds the adapter from the
 * "ruleList" extra. The add-rule button opens a dialog that collects an amount and a list of gift
 * cards; each gift comes back from ValueCardGiftCardsActivity through onActivityResult into the
 * dialog's gift adapter. Save returns the whole rule array as a string, and back returns
 * RESULT_CANCELED with no data.
 */
package com.braridex.valuecard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.valuecard.adapter.ValueCardGiftAdapter;
import com.braridex.valuecard.adapter.ValueCardRuleAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 储值卡充值规则编辑: 每条规则是 {rechargeAmount, giftList[{templateID, cardName, cardType, cardImg, giftAmount}]}
 * (充多少送哪些卡多少)。extra "ruleList" 给出现有规则, extra "self" (新建模板时) 让本卡也可作赠品;
 * 保存时以 RESULT_OK 和同名 extra "ruleList" 返回全部规则。
 */
public class ValueCardRulesActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for picking one gift card.
	 */
	private static final int GET_GIFT = 1;

	private ValueCardRuleAdapter ruleAdapter;
	/**
	 * Replaced each time the rule dialog opens, so gifts from an earlier, cancelled dialog never
	 * carry over; it is null until the first dialog opens.
	 */
	private ValueCardGiftAdapter giftAdapter;
	private AlertDialog ruleDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_value_card_rules);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_add_rule).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		ruleAdapter = new ValueCardRuleAdapter(this);
		String rules = getIntent().getStringExtra("ruleList");
		if (!TextUtils.isEmpty(rules)) {
			try {
				ruleAdapter.setRuleList(new JSONArray(rules));
			} catch (JSONException e) {
				// Malformed JSON leaves the adapter without the seeded rules and only shows the
				// parser's message.
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		((ListView) findViewById(R.id.value_card_rule_list)).setAdapter(ruleAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.btn_add_rule:
				showRuleDialog();
				break;
			case R.id.btn_save:
				Intent data = new Intent();
				// The whole list is serialized, including rules that arrived with the extra, so
				// the caller receives a full replacement rather than additions.
				data.putExtra("ruleList", ruleAdapter.getRuleList().toString());
				setResult(RESULT_OK, data);
				finish();
				break;
			// This button lives in the rule dialog's view, which routes its click here through
			// this same listener.
			case R.id.btn_add_gift:
				Intent getGift = new Intent(this, ValueCardGiftCardsActivity.class);
				if (getIntent().hasExtra("self")) {
					// Passed on to the gift picker unchanged.
					getGift.putExtra("self", getIntent().getStringExtra("self"));
				}
				startActivityForResult(getGift, GET_GIFT);
				break;
		}
	}

	/** 新增一条规则: 输入充值金额, 添加赠送的卡 */
	private void showRuleDialog() {
		View view = getLayoutInflater().inflate(R.layout.activity_value_card_rules_gift, null);
		final EditText amount = (EditText) view.findViewById(R.id.recharge_amount);
		giftAdapter = new ValueCardGiftAdapter(this);
		((ListView) view.findViewById(R.id.gift_list)).setAdapter(giftAdapter);
		((Button) view.findViewById(R.id.btn_add_gift)).setOnClickListener(this);
		// The positive button gets a null listener here and a real one after show(), so a tap that
		// fails validation keeps the dialog open; only a successful add dismisses it.
		ruleDialog = new AlertDialog.Builder(this).setTitle("充值规则").setView(view)
				.setPositiveButton("确定", null).setNegativeButton("取消", null).create();
		ruleDialog.show();
		// getButton returns the button only once the dialog has been shown, hence show() before
		// this call.
		ruleDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String recharge = amount.getText().toString().trim();
				int value;
				try {
					// Only whole numbers pass: "100" gives 100, while "12.5", "" and "-3" end at 0
					// or below and are rejected with the toast.
					value = Integer.parseInt(recharge);
				} catch (NumberFormatException e) {
					value = 0;
				}
				if (value <= 0) {
					Toast.makeText(ValueCardRulesActivity.this, "充值金额只能输入大于0的数字", Toast.LENGTH_SHORT).show();
					return;
				}
				if (giftAdapter.getCount() == 0) {
					Toast.makeText(ValueCardRulesActivity.this, "请添加赠送", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject rule = new JSONObject();
					// Stored as a string, e.g. "100", not as a number.
					rule.put("rechargeAmount", String.valueOf(value));
					rule.put("giftList", giftAdapter.getGiftList());
					ruleAdapter.addItem(rule);
					ruleAdapter.notifyDataSetChanged();
					ruleDialog.dismiss();
				} catch (JSONException e) {
					Toast.makeText(ValueCardRulesActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The giftAdapter check drops a result that arrives when no rule dialog has been opened.
		if (requestCode == GET_GIFT && resultCode == RESULT_OK && data != null && giftAdapter != null) {
			try {
				giftAdapter.addItem(new JSONObject(data.getStringExtra("gift")));
				giftAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
