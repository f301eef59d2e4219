/*
 * Lists members with a running number, name, phone and point total, one row per Members item in
 * the public listData list. getView reuses a row's cached ViewHolder when the list passes back a
 * view. Otherwise it inflates the item layout and stores the holder as the view's tag.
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
import com.braridex.member.model.Members;

import java.util.ArrayList;

public class MembersAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	public ArrayList<Members> listData;
	private Context mContext;

	public MembersAdapter(Context context) {
		listData = new ArrayList<Members>();
		this.mContext = context;
	}

	//返回listData中所存放的数据的个数
	@Override
	public int getCount() {
		return listData.size();
	}

	//返回listData中对应索引position的Bean实例
	@Override
	public Object getItem(int position) {

		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is returned as the id, so ids change whenever items move in listData.
		return position;
	}

	//填充控件的内容
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println(listData);
		ViewHolder holder;
		if (convertView == null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.activity_item_member, null);
			holder = new ViewHolder();
			holder.payamount = (TextView) convertView.findViewById(R.id.payamount);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.cell_phone = (TextView) convertView.findViewById(R.id.cell_phone);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(holder);
		} else {
			// 获取已创建的Viewcache
			holder = (ViewHolder) convertView.getTag();
		}
		// Each getter is called on the item at position, so position must lie between 0 and
		// getCount() minus 1.
		String payamount = listData.get(position).getPointSum();
		String username = listData.get(position).getUserName();
		String cellphone = listData.get(position).getCellPhone();
		listData.get(position).getTv_id();


		// Row numbers start at 1 for position 0. The empty-string prefix turns the int into text,
		// so setText does not take it as a resource id.
		holder.tv_id.setText("" + (position + 1));
		holder.tv_id.setTextColor(Color.parseColor("#FF6633"));

		holder.user_name.setText(username);
		holder.cell_phone.setText(cellphone);
		holder.payamount.setText(payamount);
		holder.payamount.setTextColor(Color.parseColor("#FF6633"));

		return convertView;
	}

	static class ViewHolder {
		TextView user_name, cell_phone,payamount,tv_id;

	}

}
