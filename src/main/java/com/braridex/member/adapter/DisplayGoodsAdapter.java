/*
 * Renders DisplayGoods entries as ranked rows of display_goods: a 1-based rank, name, position,
 * masked phone and member code. Rows are recycled through a ViewHolder tag. Each call to getView
 * writes every field and puts fallback text in place of an empty phone or member code, so no value
 * survives from the row's previous item.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.DisplayGoods;

import java.util.ArrayList;
import java.util.List;

public class DisplayGoodsAdapter extends BaseAdapter {
	/**
	 * Public backing list that the owner fills. getCount, getItem and getView all read it, so the
	 * owner calls notifyDataSetChanged after changing it.
	 */
	public List<DisplayGoods> displayGoods = new ArrayList<>();
	private LayoutInflater inflater;
	private android.content.Context mContext;

	public DisplayGoodsAdapter(android.content.Context context){
		mContext = context;
	}


	@Override
	public int getCount() {
		return displayGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return displayGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Inflation and the view lookups happen only for a new row. A recycled row takes its
		// holder from the tag.
		if (convertView == null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.display_goods,
					null);
			viewHolder = new ViewHolder();
			viewHolder.tv_id = (TextView) convertView.findViewById(R.id.ranking);
			viewHolder.staffName = (TextView) convertView.findViewById(R.id.dp_member_name);
			viewHolder.staffPost = (TextView) convertView.findViewById(R.id.dp_station);
			viewHolder.dp_telephone = (TextView) convertView.findViewById(R.id.dp_telephone);
			viewHolder.tv_member_num = (TextView) convertView.findViewById(R.id.tv_member_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String staffName = displayGoods.get(position).getName();
		String staffPost = displayGoods.get(position).getPosition();
		String staffPhone = displayGoods.get(position).getPhone();
		String staffMemberCode = displayGoods.get(position).getMemCode();
		// position + 1 is summed as ints before becoming text, so the top row ranks "1".
		viewHolder.tv_id.setText(position+1+"");
		viewHolder.tv_id.setTextColor(Color.parseColor("#FF5816"));
		viewHolder.staffName.setText(staffName);
		viewHolder.staffPost.setText(staffPost);
		// TextUtils.isEmpty treats null and "" alike, so both show 暂无 instead of going through the
		// masking below.
		if (TextUtils.isEmpty(staffPhone)) viewHolder.dp_telephone.setText("暂无");
		else {
			// Masks the phone as the first two characters, four stars, then characters 8–9. For
			// example "13812345678" becomes "13****67". A phone shorter than 10 characters
			// shows only those of its characters that fall in these places.
			String prefix = staffPhone.substring(0,Math.min(2, staffPhone.length()));
			String suffix = staffPhone.substring(Math.min(8, staffPhone.length()),Math.min(10, staffPhone.length()));
			viewHolder.dp_telephone.setText(prefix+"****"+suffix);
		}
		// The member code gets the same null-or-empty test and falls back to 无.
		if (TextUtils.isEmpty(staffMemberCode)) viewHolder.tv_member_num.setText("无");
		else viewHolder.tv_member_num.setText(staffMemberCode);

		return convertView;
	}

	static class ViewHolder {
		TextView staffName, tv_id,staffPost,dp_telephone,tv_member_num;
	}

}
