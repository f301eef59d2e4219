package com.braridex.valuecard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.valuecard.model.ValuecardhuiCashbackBean;

import java.util.ArrayList;

/**
 * 惠会员返现列表适配器
 */
public class ValuecardhuiCashbackAdp extends ArrayAdapter<ValuecardhuiCashbackBean> {
	/**
	 * The layout resource is kept for getView. It must contain tv_mem_name, tv_mem_phone and
	 * tv_trans_date.
	 */
	private int resource;

	public ValuecardhuiCashbackAdp(Context context, int resource, ArrayList<ValuecardhuiCashbackBean> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and reused through the holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_mem_name);
			holder.phone = (TextView) convertView.findViewById(R.id.tv_mem_phone);
			holder.date = (TextView) convertView.findViewById(R.id.tv_trans_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem reads the list passed to the constructor, so changes to it show after
		// notifyDataSetChanged.
		ValuecardhuiCashbackBean bean = getItem(position);
		holder.name.setText(bean.getMemName());
		holder.phone.setText(bean.getMemCellphone());
		holder.date.setText(bean.getTransDate());
		return convertView;
	}

	private class ViewHolder {
		TextView name, phone, date;
	}
}
