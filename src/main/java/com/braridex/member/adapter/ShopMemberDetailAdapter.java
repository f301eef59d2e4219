/*
 * Shows per-member coupon figures: the member name, the usable count, the exchanged count, the
 * used count and the discount amount from use. The caller fills the public list. Each getView call
 * reads the item at that position and writes its five strings into a recycled row whose views are
 * cached in a ViewHolder tag.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.memberdetailInfo;

import java.util.ArrayList;

public class ShopMemberDetailAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;

	/**
	 * Starts empty, and the row count follows its size directly.
	 */
	public ArrayList<memberdetailInfo> shopmdBean = new ArrayList<memberdetailInfo>();

	public ShopMemberDetailAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {

		return shopmdBean.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			// The inflater is fetched lazily, on the first row that needs inflating.
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.activity_meberdetail_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.username = (TextView) convertView
					.findViewById(R.id.username);
			viewHolder.canUsecount = (TextView) convertView
					.findViewById(R.id.canUsecount);
			viewHolder.exchangecount = (TextView) convertView
					.findViewById(R.id.exchangecount);
			viewHolder.hasUsecount = (TextView) convertView
					.findViewById(R.id.hasUsecount);
			viewHolder.amountcount = (TextView) convertView
					.findViewById(R.id.amountcount);
			// The holder is tagged on the view so that recycled rows reuse the children already
			// looked up.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The item is fetched again for each field, and all five values come from the member at
		// this position.
		String username = shopmdBean.get(position).getMemberName();
		String canUsecount = shopmdBean.get(position).getCanUseCount();
		String exchangecount = shopmdBean.get(position).getExchangeCount();
		String hasUsecount = shopmdBean.get(position).getHasUseCount();
		String amountcount = shopmdBean.get(position).getAmountCount();
		// All five text views are overwritten on each bind, so recycled rows carry no stale
		// numbers. Null strings show as empty text.
		viewHolder.username.setText(username);
		viewHolder.canUsecount.setText(canUsecount);
		viewHolder.exchangecount.setText(exchangecount);
		viewHolder.hasUsecount.setText(hasUsecount);
		viewHolder.amountcount.setText(amountcount);

		return convertView;
	}

	static class ViewHolder {
		TextView username; // 用户名
		TextView canUsecount; // 优惠券可用数量
		TextView exchangecount; // 用户已兑换此优惠券数量
		TextView hasUsecount; // 用户已使用此类优惠券数量
		TextView amountcount; // 用户已使用此类优惠券产生的优惠金额

	}
}
