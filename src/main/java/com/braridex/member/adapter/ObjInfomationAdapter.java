/*
 * Lists searched items with name, price and unit from SreachObjInfo objects in the public
 * mSreachObjInfo list. getView inflates a row and caches its three TextViews in a ViewHolder only
 * when no recycled view is given. It then fills them from the item at that position.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.SreachObjInfo;

import java.util.ArrayList;

public class ObjInfomationAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	public ArrayList<SreachObjInfo> mSreachObjInfo;

	public ObjInfomationAdapter(Context context) {
		mSreachObjInfo = new ArrayList<SreachObjInfo>();
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mSreachObjInfo.size();
	}

	@Override
	public Object getItem(int position) {

		return mSreachObjInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// The inflater is looked up only when a new row is built, and reused rows skip it.
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.activity_obj_item, null);
			holder = new ViewHolder();
			holder.tv_obj_name = (TextView) convertView
					.findViewById(R.id.tv_obj_name);

			holder.tv_obj_price = (TextView) convertView
					.findViewById(R.id.tv_obj_price);

			holder.tv_obj_unit = (TextView) convertView
					.findViewById(R.id.tv_obj_unit);

			convertView.setTag(holder);
		} else {
			// 获取已创建的Viewcache
			holder = (ViewHolder) convertView.getTag();
		}

		String name = mSreachObjInfo.get(position).getItemName();
		String unit = mSreachObjInfo.get(position).getItemUnit();
		int price = mSreachObjInfo.get(position).getItemPrice();

		holder.tv_obj_name.setText(name);
		// Price is an int, so it is joined to an empty string first. Passing the int to setText
		// directly would look it up as a string resource id.
		holder.tv_obj_price.setText("" + price);
		holder.tv_obj_unit.setText(unit);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_obj_name, tv_obj_price, tv_obj_unit;

	}

}
