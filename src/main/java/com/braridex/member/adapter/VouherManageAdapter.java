/*
 * Lists per-member voucher statistics. Each VoucherManageInfo row shows the member name, usable
 * count, used count and total count as text in its own TextView. The public VoucherMode list is
 * the only data source for getCount, getItem and getView, so callers fill it and then notify the
 * adapter.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.VoucherManageInfo;

import java.util.ArrayList;

public class VouherManageAdapter extends BaseAdapter {

	public ArrayList<VoucherManageInfo> VoucherMode = new ArrayList<VoucherManageInfo>();
	private Context mContext;
	/**
	 * Fetched the first time a row needs inflating, then kept for later rows.
	 */
	private LayoutInflater inflater;

	public VouherManageAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return VoucherMode.size();
	}

	@Override
	public Object getItem(int position) {
		return VoucherMode.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("VoucherMode");
		ViewHolder holder;
		// New rows are inflated with a null parent and their views cached in a ViewHolder tag;
		// recycled rows reuse the tag.
		if (convertView == null) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.activity_voucher_item,null);
			holder = new ViewHolder();
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.canusecount = (TextView) convertView.findViewById(R.id.canusecount);
			holder.hasUsecount = (TextView) convertView.findViewById(R.id.hasUsecount);
			holder.amountcount = (TextView) convertView.findViewById(R.id.amountcount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String tv_user_name = VoucherMode.get(position).getMemberName();
		String canusecount = VoucherMode.get(position).getCanUseCount();
		String hasUsecount = VoucherMode.get(position).getHasUseCount();
		String amountcount = VoucherMode.get(position).getAmountCount();
		// The four values are shown exactly as the model strings hold them, with no formatting or
		// labels added.
		holder.tv_user_name.setText(tv_user_name);
		holder.canusecount.setText(canusecount);
		holder.hasUsecount.setText(hasUsecount);
		holder.amountcount.setText(amountcount);

		return convertView;
	}

	static class ViewHolder {
		TextView tv_user_name;
		TextView canusecount;
		TextView hasUsecount;
		TextView amountcount;

	}

}
