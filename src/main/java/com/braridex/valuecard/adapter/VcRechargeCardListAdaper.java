/*
 * Renders VcRechargeBean entries into item_vc_recharge_card rows of card name, masked card number
 * and balance. The balance gets 元 when cardType is 1 and 次 otherwise. Rows reuse a ViewHolder
 * stored in the view tag, and the list is held by reference from the constructor.
 */
package com.braridex.valuecard.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;

import java.util.ArrayList;

public class VcRechargeCardListAdaper extends BaseAdapter {
	private ArrayList<VcRechargeBean> list;
	private Context context;
	private LayoutInflater inflater;

	public VcRechargeCardListAdaper(Context context, ArrayList<VcRechargeBean> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_vc_recharge_card, null);
			viewHolder.cardName = (TextView) convertView.findViewById(R.id.card_name);
			viewHolder.cardNo = (TextView) convertView.findViewById(R.id.card_no);
			viewHolder.balance = (TextView) convertView.findViewById(R.id.balance);
			convertView.setTag(viewHolder);
		} else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// position must be in range, because the list is read without a size check.
		VcRechargeBean vcRechargeBean = list.get(position);
		viewHolder.cardName.setText(vcRechargeBean.cardName==null?"":vcRechargeBean.cardName);

		// 卡号只显示前六位和后四位
		String cardNo= vcRechargeBean.cardNo==null?"":(vcRechargeBean.cardNo);
		// This masks with five stars, not six. For example, 1234567890123456 becomes
		// 12345*****3456. A number shorter than six characters is shown as it is.
		if (cardNo.length() >= 6) {
			// The first six characters are kept, so 1234567890123456 gives 123456*****3456. For a
			// seven-character number the parts overlap: 1234567 gives 123456*****4567.
			cardNo = cardNo.substring(0,6)+"*****"+cardNo.substring(cardNo.length()-4,cardNo.length());
		}
		viewHolder.cardNo.setText(cardNo);
		// A null or non-numeric cardType, or a null balance, throws inside this block. The catch
		// then clears the balance text instead of failing the row.
		try {
			if(Integer.parseInt(vcRechargeBean.cardType) == 1) {
				viewHolder.balance.setText((vcRechargeBean.balance.toPlainString()+"元"));
				viewHolder.balance.setTextColor(Color.rgb(0xff, 0x66, 0x33));
			} else {
				viewHolder.balance.setText((vcRechargeBean.balance.toPlainString()+"次"));
				viewHolder.balance.setTextColor(Color.rgb(0xff, 0x66, 0x33));
			}
		} catch (Exception e) {
			viewHolder.balance.setText("");
		}
		return convertView;
	}
	private class ViewHolder{
		private TextView cardName;
		private TextView cardNo;
		private TextView balance;
	}

}
