/*
 * Shows one row per coupon, with its code and four store-level figures: total sent, total
 * exchanged, total used and the amount used. The caller fills the public list, and getView copies
 * each string field from the item at that position into the matching TextView. Child lookups are
 * cached in a ViewHolder stored as the row's tag, so recycled rows reuse them.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.ShopMangeInfo;

import java.util.ArrayList;

public class ShopMangeAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Initialized at declaration, so the adapter reports zero rows until the caller adds items.
	 */
	public ArrayList<ShopMangeInfo> shopBean = new ArrayList<ShopMangeInfo>();

	public ShopMangeAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return shopBean.size();
	}

	@Override
	public Object getItem(int position) {
		return shopBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			// The inflater is fetched only when a row has to be created, not in the constructor.
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.activity_shopmange_item, null);
			viewHolder = new ViewHolder();
			viewHolder.couponcode = (TextView) convertView.findViewById(R.id.couponcode);
			viewHolder.sendcount = (TextView) convertView.findViewById(R.id.sendcount);
			viewHolder.exchangecount = (TextView) convertView.findViewById(R.id.exchangecount);
			viewHolder.hasUsecount = (TextView) convertView.findViewById(R.id.hasUsecount);
			viewHolder.amountcount = (TextView) convertView.findViewById(R.id.amountcount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		//优惠券代码
		String couponcode = shopBean.get(position).getCouponCode();
		// The figures are taken as strings straight from the model with no formatting. A null
		// value shows as empty text.
		String sendcount = shopBean.get(position).getSendCount();
		String exchangecount = shopBean.get(position).getExchangeCount();
		String hasUsecount = shopBean.get(position).getHasUseCount();
		String amountcount = shopBean.get(position).getAmountCount();

		// All five fields are set on each bind, so a recycled row never shows the previous
		// coupon's values.
		viewHolder.couponcode.setText(couponcode);
		viewHolder.sendcount.setText(sendcount);
		viewHolder.exchangecount.setText(exchangecount);
		viewHolder.hasUsecount.setText(hasUsecount);
		viewHolder.amountcount.setText(amountcount);
		return convertView;
	}

	static class ViewHolder {
		TextView couponcode;   //优惠券代码
		TextView sendcount;		//门店此类优惠券总发送量
		TextView exchangecount;  //此类优惠券总兑换量
		TextView hasUsecount;	//此类优惠券总使用量
		TextView amountcount;	//此类优惠券总使用金额
	}
}
