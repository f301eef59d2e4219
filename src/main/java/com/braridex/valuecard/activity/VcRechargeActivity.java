package com.braridex.valuecard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.braridex.member.utils.Constant;
import com.braridex.valuecard.adapter.VcRechargeBean;
import com.braridex.valuecard.adapter.VcRechargeCardListAdaper;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 储值卡充值: 选会员, 列出其可充值的储值卡 (vcrecharge/querycardlist.do 的 cardList), 点一张卡输入充值金额
 * (计次卡为次数) 后充值 (vcrecharge/recharge.do)。
 */
public class VcRechargeActivity extends VcBaseActivity<VcRechargeBean> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMemberScreen("储值卡充值", new VcRechargeCardListAdaper(this, cards));
	}

	@Override
	protected void queryCards() {
		// Runs only once a member is set, so member is not null here.
		loadCards(Constant.VC_RECHARGE_CARD_LIST, new TypeToken<ArrayList<VcRechargeBean>>() {
		}.getType(), "memberID", member.getMemID());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final VcRechargeBean card = cards.get(position);
		final EditText et = new EditText(this);
		et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// cardType "0" is a count card, so the input is a number of times, not money.
		new AlertDialog.Builder(this).setTitle(card.cardName + ("0".equals(card.cardType) ? " 充值次数" : " 充值金额"))
				.setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BigDecimal amount;
						try {
							amount = new BigDecimal(et.getText().toString().trim());
						} catch (NumberFormatException e) {
							amount = BigDecimal.ZERO;
						}
						// Blank, unparseable, zero and negative input are all rejected here,
						// before any request.
						if (amount.signum() <= 0) {
							toast("请输入大于0的数字");
							return;
						}
						// Sent straight from the dialog. On status "0", the card list is queried
						// again to show new balances. 100.5 is sent as "100.5".
						sendAndRequery(Constant.VC_RECHARGE, "memberID", member.getMemID(), "cardID", card.cardID,
								"amount", amount.toPlainString());
					}
				}).setNegativeButton("取消", null).show();
	}
}
