/*
 * Issuing screen built on the member-picking layout. It lists the merchant's cards; once a member
 * is set and a card with copies left is tapped, it asks for confirmation and sends an activation
 * for that member and card. The list is loaded at once, since its request carries only the
 * merchant ID, and the base class reloads it after each successful activation.
 */
package com.braridex.valuecard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.braridex.R;
import com.braridex.member.model.ZeroBean;
import com.braridex.member.utils.Constant;
import com.braridex.valuecard.adapter.VcActiveBean;
import com.braridex.valuecard.adapter.VcActiveCardListAdaper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 储值卡发卡 (激活): 列出商户已制作、尚未发完的储值卡 (querycardlist.do 的 cardList), 选定会员
 * (从会员查询进入时带 extra "object", 否则点"选择会员"到会员查询中选) 后点一种卡, 确认后为该会员激活一张
 * (active.do)。
 */
public class VcActiveCardListActivity extends VcBaseActivity<VcActiveBean> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMemberScreen("储值卡发卡", new VcActiveCardListAdaper(this, cards));
		// The extra may be absent; then no member is shown and taps are refused until one is
		// picked.
		setMember((ZeroBean) getIntent().getSerializableExtra("object"));
		queryCards();
	}

	@Override
	protected void queryCards() {
		loadCards(Constant.QUERY_MEMBER_LIST, new TypeToken<ArrayList<VcActiveBean>>() {
		}.getType());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final VcActiveBean card = cards.get(position);
		if (member == null) {
			toast("请先选择会员");
			return;
		}
		// An unactivated value of "0" means no copies are left to issue.
		if ("0".equals(card.unactivated)) {
			toast("该储值卡已全部发出");
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.hint)
				.setMessage("为会员 " + member.getUserName() + " 发放 " + card.cardName + " ?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// member is read when the confirmation is tapped, not when the dialog
						// opened.
						sendAndRequery(Constant.VC_ACTIVE_CARD, "memberID", member.getMemID(), "cardID", card.cardID);
					}
				}).setNegativeButton("取消", null).show();
	}
}
