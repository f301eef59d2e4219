/*
 * Shows ZeroBean entries as numbered activity_item_integra rows with phone, user name and point
 * value. The owner fills listBean and may swap single entries through setItem, which redraws the
 * list. getView recycles rows through a ViewHolder tag.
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
import com.braridex.member.model.ZeroBean;

import java.util.ArrayList;

public class IntegraAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Public backing list read by getCount, getItem, getView and setItem.
	 */
	public ArrayList<ZeroBean> listBean = new ArrayList<ZeroBean>();
	private LayoutInflater inflater;
	public IntegraAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return listBean.size();
	}

	@Override
	public Object getItem(int position) {
		return listBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * ArrayList.set throws IndexOutOfBoundsException unless position is already in the list. So
	 * setItem only replaces entries and never appends.
	 */
	public void setItem(int position,ZeroBean bean){//替换指定位置的数据并刷新
		listBean.set(position,bean);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		System.out.println(listBean);
		if (convertView == null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.activity_item_integra,
					null);
			viewHolder = new ViewHolder();
			viewHolder.cell_phone = (TextView) convertView.findViewById(R.id.cell_phone);
			viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			viewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.point = (TextView) convertView.findViewById(R.id.point);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

			String tv_phone=listBean.get(position).getCellPhone();
			listBean.get(position).getTv_id();
			String user_name=listBean.get(position).getUserName();
			String point=listBean.get(position).getPoint();
			// The ints are added first, so position 0 reads "1". Both the rank and the points are
			// drawn in #FF5816.
			viewHolder.tv_id.setText(position+1+"");
			viewHolder.tv_id.setTextColor(Color.parseColor("#FF5816"));
			viewHolder.cell_phone.setText(tv_phone);
			viewHolder.user_name.setText(user_name);
			viewHolder.point.setText(point);
			viewHolder.point.setTextColor(Color.parseColor("#FF5816"));
		return convertView;
	}

	static class ViewHolder {
		TextView cell_phone,point,user_name,tv_id;
	}
}
