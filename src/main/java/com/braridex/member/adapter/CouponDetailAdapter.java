/*
 * Shows CouponDetailInfo records in activity_coupondetail_item rows, one row per record. Each row
 * carries a 1-based number, the member name, phone, use count and coupon code. The owner fills
 * couponBean, and getView reads it by position, reusing a row's views through its ViewHolder tag.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.CouponDetailInfo;

import java.util.ArrayList;

public class CouponDetailAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Public backing list read by getCount, getItem and getView. The owner calls
	 * notifyDataSetChanged after changing it.
	 */
	public ArrayList<CouponDetailInfo> couponBean = new ArrayList<CouponDetailInfo>();
	private LayoutInflater inflater;
	public CouponDetailAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return couponBean.size();
	}

	@Override
	public Object getItem(int position) {
		return couponBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		System.out.println(couponBean);
		// The inflater is fetched only when a new row has to be built. Recycled rows skip
		// inflation and take their holder from the tag.
		if (convertView == null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.activity_coupondetail_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			viewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
			viewHolder.couponcode = (TextView) convertView.findViewById(R.id.couponcode);
			viewHolder.user_num = (TextView) convertView.findViewById(R.id.user_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		couponBean.get(position).getTv_id();
		String user_name=couponBean.get(position).getMemberName();
		String phone=couponBean.get(position).getTelephone();
		String user_num=couponBean.get(position).getHasUseCount();
		String couponcode=couponBean.get(position).getCouponCode();
		// The ints are added before the empty string turns the result into text, so position 0
		// shows "1".
		viewHolder.tv_id.setText(position+1+"");
		viewHolder.tv_id.setTextColor(Color.parseColor("#FF5816"));
		viewHolder.user_name.setText(user_name);
		viewHolder.phone.setText(phone);
		viewHolder.user_num.setText(user_num);
		viewHolder.couponcode.setText(couponcode);
		return convertView;
	}

	static class ViewHolder {
		TextView  phone,tv_id,user_name,user_num,couponcode;
	}
}
