/*
 * Feeds a list view with consume records from the public listRecord list, one row per record
 * showing pay amount, trade date and merchant name. Callers fill listRecord directly. getView
 * inflates a row only when no recycled view is offered, keeps its text views in a ViewHolder tag,
 * and rewrites all three texts on every call.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.ConsumeRecord;

import java.util.ArrayList;

public class ConsumeRecordAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Read on every count and row request, so getCount and getView reflect whatever it holds at
	 * that moment.
	 */
	public ArrayList<ConsumeRecord> listRecord = new ArrayList<ConsumeRecord>();
	public ConsumeRecordAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return listRecord.size();
	}

	@Override
	public Object getItem(int postion) {
		return listRecord.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		// The row id is the position itself, so a row's id changes when records are inserted or
		// removed ahead of it.
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_consume_record, null);
			holder = new ViewHolder();
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money_item_consume_record);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time_item_consume_record);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_item_consume_record);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ConsumeRecord consumeRecord = listRecord.get(position);
		// The amount is prefixed with a yuan sign, so a pay amount of 12.5 shows as ￥12.5.
		holder.tv_money.setText("￥"+consumeRecord.getPayAmount());
		holder.tv_time.setText(consumeRecord.getTradeDate());
		holder.tv_name.setText(consumeRecord.getMerchantName());
		return convertView;
	}
	
	private class ViewHolder{
		TextView tv_money;
		TextView tv_time;
		TextView tv_name;
	}

}
