/*
 * Lists EcahangeStreamBean records in exchange_stream_item rows, showing item name, purchase
 * points, transaction date and user alias. The owner fills the public list. getView reuses
 * recycled rows through a ViewHolder tag and copies the four string fields of the bean at that
 * position on every call.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.utils.EcahangeStreamBean;

import java.util.ArrayList;

public class ExchangeStreamAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Public backing list. The owner calls notifyDataSetChanged after changing it so that getCount
	 * and getView see the new entries.
	 */
	public ArrayList<EcahangeStreamBean> list = new ArrayList<EcahangeStreamBean>();
	private LayoutInflater layoutInflater;

	public ExchangeStreamAdapter(Context context) {
		mContext = context;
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

		ViewHolder viewHolder = null;

		// The inflater is fetched, and the row inflated, only when no recycled view is given.
		if (convertView == null) {

			layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.exchange_stream_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.tv_itemName = (TextView) convertView.findViewById(R.id.tv_itemName);
			viewHolder.tv_purchasePoints = (TextView) convertView.findViewById(R.id.tv_purchasePoints);
			viewHolder.tv_transDate = (TextView) convertView.findViewById(R.id.tv_transDate);
			viewHolder.tv_userAlias = (TextView) convertView.findViewById(R.id.tv_userAlias);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// All four fields are written each time, so a recycled row shows only the current bean's
		// values.
		String tv_itemName=list.get(position).getItemName();
		String tv_purchasePoints=list.get(position).getPurchasePoints();
		String tv_transDate=list.get(position).getTransDate();
		String tv_userAlias=list.get(position).getUserAlias();
		viewHolder.tv_itemName.setText(tv_itemName);
		viewHolder.tv_purchasePoints.setText(tv_purchasePoints);
		viewHolder.tv_transDate.setText(tv_transDate);
		viewHolder.tv_userAlias.setText(tv_userAlias);
		return convertView;
	}

	static class ViewHolder {
		TextView  tv_itemName,tv_purchasePoints,tv_transDate,tv_userAlias;
	}
}
