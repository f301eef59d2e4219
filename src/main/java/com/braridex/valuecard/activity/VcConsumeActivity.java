/*
 * Multi-card consumption on the member screen. After a member is chosen, the base class loads that
 * member's cards into the shared list. Tapping a card opens a dialog whose amount is stored on the
 * card bean, and the submit button gathers every card with a positive amount into one request. A
 * success reloads the list with freshly parsed beans, so the entered amounts are dropped.
 */
package com.braridex.valuecard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.braridex.R;
import com.braridex.member.utils.Constant;
import com.braridex.valuecard.adapter.VcConsumeBean;
import com.braridex.valuecard.adapter.VcConsumeCardListAdaper;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 储值卡消费 (多卡): 选会员, 列出其可消费的储值卡 (vcconsume/queryMemCardList.do 的 cardList), 在各卡上填本次
 * 消费额 (不超过余额), 确认后一并消费 (vcconsume/consume.do, consumeList[{cardID, amount}])。
 */
public class VcConsumeActivity extends VcBaseActivity<VcConsumeBean> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing is queried here, so the card list stays empty until a member is chosen.
		setMemberScreen("储值卡消费", new VcConsumeCardListAdaper(this, cards));
		Button submit = (Button) findViewById(R.id.btn_vc_submit);
		// The submit button comes from the shared layout and is made visible here with its own
		// label.
		submit.setText("确认消费");
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);
	}

	@Override
	protected void queryCards() {
		loadCards(Constant.VC_CONSUME_CARD_LIST, new TypeToken<ArrayList<VcConsumeBean>>() {
		}.getType(), "memberID", member.getMemID());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		final VcConsumeBean card = cards.get(position);
		final EditText et = new EditText(this);
		// Numeric keyboard with a decimal point and no sign flag.
		et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		new AlertDialog.Builder(this).setTitle(card.getCardName() + ("0".equals(card.getCardType()) ? " 消费次数" : " 消费金额"))
				.setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BigDecimal amount;
						try {
							amount = new BigDecimal(et.getText().toString().trim());
						} catch (NumberFormatException e) {
							amount = BigDecimal.ZERO;
						}
						// Zero is accepted and stored, which leaves the card out of the next
						// consumption. Negative amounts are rejected, as are amounts above a known
						// balance, such as 6 on a balance of 5; a null balance skips the upper
						// check.
						if (amount.signum() < 0 || (card.getBalance() != null && amount.compareTo(card.getBalance()) > 0)) {
							toast("消费额不能大于余额");
							return;
						}
						card.setAmount(amount);
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", null).show();
	}

	private void consume() {
		JSONArray consumeList = new JSONArray();
		try {
			for (VcConsumeBean card : cards) {
				// Cards never tapped have no amount and are skipped, as are cards with a zero
				// amount.
				if (card.getAmount() != null && card.getAmount().signum() > 0) {
					JSONObject item = new JSONObject();
					item.put("cardID", card.getCardID());
					item.put("amount", card.getAmount().toPlainString());
					consumeList.put(item);
				}
			}
		} catch (Exception e) {
			return;
		}
		if (consumeList.length() == 0) {
			toast("请点击储值卡填写消费额");
			return;
		}
		// The array is added as a JSON value, so the request carries consumeList as a nested array
		// rather than a string.
		sendAndRequery(Constant.VC_CONSUME, "memberID", member.getMemID(), "consumeList", consumeList);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.btn_vc_submit) {
			super.onClick(v);
		} else if (member == null) {
			toast("请先选择会员");
		} else {
			consume();
		}
	}
}
