/*
 * Shows the dish lines of one order (name, quantity, unit price and line total) as list rows. Rows
 * are read from the list passed to the constructor, which is kept by reference. Changes the caller
 * makes to that list show up after notifyDataSetChanged.
 */
package com.braridex.valuecard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.valuecard.model.MemberHuiorder;

import java.util.List;

public class OrderDetailsAdaper extends BaseAdapter{
	private Context context;
	private List<MemberHuiorder.orderDetailEntity> list;
	private LayoutInflater inflater;
	
	public OrderDetailsAdaper(Context context,
			List<MemberHuiorder.orderDetailEntity> list2) {
		super();
		this.context = context;
		this.list = list2;
		// Fetched once here and reused for every row inflated in getView.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	
	
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		// A new row gets its four TextViews looked up and cached in the tag; a recycled row reuses
		// them.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_orderdetails, null);
			viewHolder.tv_dishes = (TextView)convertView.findViewById(R.id.tv_dishes);
			viewHolder.tv_num = (TextView)convertView.findViewById(R.id.tv_num);
			viewHolder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
			viewHolder.tv_all_price = (TextView)convertView.findViewById(R.id.tv_all_price);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Each value is shown exactly as stored, with no number formatting.
		String dishName = list.get(position).getDishName();
		viewHolder.tv_dishes.setText(dishName);
		String dishNum = list.get(position).getDishNum();
		viewHolder.tv_num.setText(dishNum);
		String unitPrice  = list.get(position).getUnitPrice();
		viewHolder.tv_price.setText(unitPrice);
		String dishPrice = list.get(position).getDishPrice();
		viewHolder.tv_all_price.setText(dishPrice);
		return convertView;
	}
	private class ViewHolder{
		private TextView tv_dishes,tv_num,tv_price,tv_all_price;

	}
}
