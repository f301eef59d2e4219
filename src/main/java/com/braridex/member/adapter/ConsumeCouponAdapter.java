/*
 * Lists Voucher1 coupons, each with a checkbox, and lets at most one be checked at a time. Check
 * state lives in a map keyed by row position as a string. The constructor takes that map from the
 * caller and stores it in a static field, so the caller and every instance share it. A checkbox
 * click rewrites the map for all rows and calls notifyDataSetChanged, and getView then redraws
 * each checkbox from the map. The map has to hold an entry for every position before rows are
 * drawn.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.Voucher1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConsumeCouponAdapter extends BaseAdapter {


	/**
	 * Keys are positions written as strings, such as "0" and "1". A true value marks the one
	 * checked coupon.
	 */
	public static Map<String,Boolean> map = new LinkedHashMap<String, Boolean>();
	public ArrayList<Voucher1> listCoupon1 = new ArrayList<Voucher1>();
	private String codeNum="";
	private Context context;
	private Handler handler;
	/**
	 * Only the getter and setter read or write this field. Neither getView nor the click handler
	 * touches it.
	 */
	private int checkPosition = -1;

	public int getCheckPosition() {
		return checkPosition;
	}

	public void setCheckPosition(int checkPosition) {
		this.checkPosition = checkPosition;
	}

	/**
	 * Assigning the map replaces the static map, so creating a later instance also changes the map
	 * that earlier instances read.
	 */
	public ConsumeCouponAdapter(Context context, Handler handler, String couponMemberID, Map map) {

		this.context = context;
		this.handler = handler;
		this.map=map;
	}

	@Override
	public int getCount() {
		return listCoupon1.size();
	}

	@Override
	public Object getItem(int position) {
		return listCoupon1.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.item_consume_coupon, null);
			holder = new ViewHolder();
			holder.tv_coupon_amount = (TextView)convertView.findViewById(R.id.tv_coupon_amount);
			holder.tv_coupon_code = (TextView)convertView.findViewById(R.id.tv_coupon_code);
			holder.tv_coupon_name = (TextView)convertView.findViewById(R.id.tv_coupon_name);
			holder.cb_coupon = (CheckBox)convertView.findViewById(R.id.cb_coupon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		Voucher1 coupon = this.listCoupon1.get(position);

		// The checkbox is set from the map on every bind because a recycled view keeps the checked
		// state of the row it last showed.
		if (map.get(""+position)){
			holder.cb_coupon.setChecked(true);
		}else{
			holder.cb_coupon.setChecked(false);
		}
		holder.tv_coupon_amount.setText("￥"+ coupon.getCurrAmount());
		holder.tv_coupon_code.setText(coupon.getCouponCode());
		holder.tv_coupon_name.setText(coupon.getCouponName());

		// A new listener is attached on each bind and captures this row's position. By the time
		// onClick runs, the click has already toggled the box, so isChecked gives the new state.
		holder.cb_coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb= (CheckBox) v;
				if (cb.isChecked()) {
					// For example, checking row 2 of 4 writes "0" false, "1" false, "2" true and
					// "3" false, which clears any earlier choice.
					for(int i = 0; i < listCoupon1.size(); i++) {
						if (i ==position){
							map.put(String.valueOf(i), true);
						}else {
							map.put(String.valueOf(i), false);
						}
					}
				}else{
					// Unchecking sets every row to false, leaving no coupon selected.
					for (int i=0;i<listCoupon1.size();i++){
						map.put(String.valueOf(i), false);
					}
				}
				// Redraws all visible rows so the other checkboxes show the cleared state.
				notifyDataSetChanged();
			}
		});


		return convertView;
	}

	private class ViewHolder {
		private TextView tv_coupon_amount,tv_coupon_code,tv_coupon_name;
		CheckBox cb_coupon;
	}

}
