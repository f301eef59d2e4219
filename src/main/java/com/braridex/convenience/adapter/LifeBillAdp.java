/*
 * Shows bill records as rows with a title, amount, user number, date and card number. The
 * constructor passes no list, so rows come from the ArrayAdapter's own add or addAll calls.
 * getView reuses recycled rows through the ViewHolder tag.
 */
package com.braridex.convenience.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.convenience.model.LifeBillBean;

public class LifeBillAdp extends ArrayAdapter<LifeBillBean>{

	private LayoutInflater layoutInflater;

	public LifeBillAdp(Context context, int resource) {
		super(context, resource);
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_life_bill, null);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			viewHolder.tv_userno = (TextView) convertView.findViewById(R.id.tv_userno);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tv_cardno = (TextView) convertView.findViewById(R.id.tv_cardno);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		LifeBillBean bean = getItem(position);
		// The amount's String.valueOf text gets a yuan-sign prefix, and the card number gets the
		// debit-card label, so card "1234" shows as "储蓄卡1234".
		viewHolder.tv_amount.setText("¥" + String.valueOf(bean.getAmount()));
		viewHolder.tv_userno.setText(bean.getUserNo());
		viewHolder.tv_date.setText(bean.getDate());
		viewHolder.tv_cardno.setText("储蓄卡" + bean.getCardNo());
		// Type codes map to the same titles as in LifeAdp. A code outside 0, 1 and 3 to 8 sets no
		// title.
		if ("0".equals(bean.getType())) {
			viewHolder.tv_title.setText("信用卡还款");
		} else if ("1".equals(bean.getType())) {
			viewHolder.tv_title.setText("手机缴费");
		} else if ("3".equals(bean.getType())) {
			viewHolder.tv_title.setText("北京自来水");
		} else if ("4".equals(bean.getType())) {
			viewHolder.tv_title.setText("北京燃气");
		} else if ("5".equals(bean.getType())){
			viewHolder.tv_title.setText("北京电信手机");
		} else if ("6".equals(bean.getType())){
			viewHolder.tv_title.setText("北京电信固话");
		} else if ("7".equals(bean.getType())){
			viewHolder.tv_title.setText("北京移动");
		} else if ("8".equals(bean.getType())){
			viewHolder.tv_title.setText("北京铁通");
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView tv_title, tv_amount, tv_userno, tv_date, tv_cardno;
	}

}
