/*
 * Lists non-member consumption records, each showing the goods name, time and amount from a
 * NonMemberConsumeWater. Callers grow the public list with addItem, empty it with clear, or cut it
 * back with remove. getView binds the record at each position into a row whose three TextViews are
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
import com.braridex.member.model.NonMemberConsumeWater;

import java.util.ArrayList;

public class NonMemberConsumInforAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	public ArrayList<NonMemberConsumeWater> mWaterConsumeInfo;
	private Context mContext;

	public NonMemberConsumInforAdapter(Context context) {
		mWaterConsumeInfo = new ArrayList<NonMemberConsumeWater>();
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mWaterConsumeInfo.size();
	}

	@Override
	public Object getItem(int position) {

		return mWaterConsumeInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after remove or clear.
		return position;
	}
	public void addItem(NonMemberConsumeWater info) {
		mWaterConsumeInfo.add(info);
	}
	public void clear(){
		mWaterConsumeInfo.clear();
	}
	//删除从start起的所有Item
	public void remove(int start) {
		// The size is read once before the loop, so the loop runs size minus start times and each
		// pass drops the current last item. For example, size 5 and start 2 remove three items and
		// keep indices 0 and 1. A start at or past the size removes nothing.
		int curSize = mWaterConsumeInfo.size();
		for (int i = start; i < curSize; i++) {
			mWaterConsumeInfo.remove(mWaterConsumeInfo.size() - 1);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if ( convertView == null ) {
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.activity_nonmber_water_consume, null);
			holder = new ViewHolder();
			holder.tv_goods_name = (TextView) convertView
					.findViewById(R.id.tv_goods_consume);

			holder.tv_cast_consume_time = (TextView) convertView
					.findViewById(R.id.tv_cost_time);

			holder.tv_final_money = (TextView) convertView
					.findViewById(R.id.tv_consume_money);

			convertView.setTag(holder);
		} else {
			// 获取已创建的Viewcache
			holder = (ViewHolder) convertView.getTag();
		}

		// All three values are shown as given, with no formatting of the date or the amount.
		String goodname = mWaterConsumeInfo.get(position).getName();
		String goodTime = mWaterConsumeInfo.get(position).getDate();
		String consumeMoney = mWaterConsumeInfo.get(position).getAmount();


		holder.tv_goods_name.setText(goodname);
		holder.tv_cast_consume_time.setText(goodTime);
		holder.tv_final_money.setText(consumeMoney);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_goods_name,tv_cast_consume_time,tv_final_money;

	}

}
