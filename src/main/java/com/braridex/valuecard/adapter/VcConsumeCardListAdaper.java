/*
 * Renders VcConsumeBean entries into item_vc_consume_card rows showing the card name, a masked
 * card number, the balance and the amount. The balance and amount get 元 or 次 by cardType. The list
 * is held by reference: setData swaps one entry and redraws at once, while other changes need the
 * caller to notify. Rows reuse a ViewHolder stored in the view tag.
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

/**
 * 储值卡消费卡列表适配器
 */
public class VcConsumeCardListAdaper extends BaseAdapter {
	private ArrayList<VcConsumeBean> list;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * 构造函数
	 * @param context
	 * @param list
	 */
	public VcConsumeCardListAdaper(Context context, ArrayList<VcConsumeBean> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 改变消费中卡显示
	 * @param index	需要更改的卡的索引
	 * @param vcConsumeBean	需要更改的卡的对象
	 */
	public void setData(int index, VcConsumeBean vcConsumeBean){
		// index must lie in 0..size-1, since ArrayList.set throws IndexOutOfBoundsException
		// otherwise.
		this.list.set(index, vcConsumeBean);
		notifyDataSetChanged();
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
			convertView = inflater.inflate(R.layout.item_vc_consume_card, null);
			viewHolder.cardName = (TextView) convertView.findViewById(R.id.card_name);
			viewHolder.cardNo = (TextView) convertView.findViewById(R.id.card_number);
			viewHolder.balance = (TextView) convertView.findViewById(R.id.balance);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.amount);
			convertView.setTag(viewHolder);
		} else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// With a null or empty list, the row is returned without being filled.
		if(list != null && list.size()!= 0){
			VcConsumeBean vcConsumeBean = list.get(position);
			viewHolder.cardName.setText(vcConsumeBean.getCardName() == null ? "" : vcConsumeBean.getCardName());

			// 卡号只显示前六位和后四位
			String dardpan= vcConsumeBean.getCardNo()==null?"":(vcConsumeBean.getCardNo());
			// Keeps the first six and last four characters. For example, 1234567890123456 becomes
			// 123456******3456. A number shorter than six characters is shown as it is.
			if(dardpan.length() >= 6){
				// From six to nine characters the two parts overlap, so 1234567 becomes
				// 123456******4567.
				dardpan = dardpan.substring(0,6)+"******"+dardpan.substring(dardpan.length()-4,dardpan.length());
			}
			viewHolder.cardNo.setText(dardpan);


			// Only a positive amount is shown, and zero or null clears the field. getCardType may
			// be null here, so the literal is the receiver of equals.
			if(vcConsumeBean.getAmount() != null && vcConsumeBean.getAmount().doubleValue() > 0){
				// A positive amount whose cardType is neither "1" nor "0" leaves the amount view
				// with whatever text it already had.
				if("1".equals(vcConsumeBean.getCardType())){
					viewHolder.amount.setText(vcConsumeBean.getAmount().toPlainString()+"元");
					viewHolder.amount.setTextColor(Color.rgb(0xff, 0x66, 0x33));
				}else if("0".equals(vcConsumeBean.getCardType())){
					viewHolder.amount.setText(vcConsumeBean.getAmount().toPlainString()+"次");
					viewHolder.amount.setTextColor(Color.rgb(0xff, 0x66, 0x33));
				}
			} 
			else{
				viewHolder.amount.setText("");
			}
			// The balance is written only for cardType "1" or "0", and a null balance gives empty
			// text. Any other type leaves the balance view untouched.
			if(vcConsumeBean.getCardType() !=null ){
				if(vcConsumeBean.getCardType().equals("1")){
					viewHolder.balance.setText(vcConsumeBean.getBalance()==null?"":vcConsumeBean.getBalance().toPlainString()+"元");
					viewHolder.balance.setTextColor(Color.rgb(0xff, 0x66, 0x33));
				}else if(vcConsumeBean.getCardType().equals("0")){
					viewHolder.balance.setText(vcConsumeBean.getBalance()==null?"":vcConsumeBean.getBalance().toPlainString()+"次");
					viewHolder.balance.setTextColor(Color.rgb(0xff, 0x66, 0x33));
				}
			}
		}
		return convertView;
	}
	private class ViewHolder{
		private TextView cardName;
		private TextView cardNo;
		private TextView balance;
		private TextView amount;
	}
	
}
