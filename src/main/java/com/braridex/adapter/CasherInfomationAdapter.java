/*
 * Shows cashier search results in a list view, one reused row per entry with item name, count and
 * amount; callers fill the public list through addItem, clear and remove, none of which notify the
 * view.
 */
package com.braridex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.bean.SreachCashierInfo;

import java.util.ArrayList;

public class CasherInfomationAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Public, so callers may edit it directly; every read goes by position.
	 */
	public ArrayList<SreachCashierInfo> mSreachCasherInfo = new ArrayList<SreachCashierInfo>();

	public CasherInfomationAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mSreachCasherInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mSreachCasherInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so ids shift when earlier entries are removed.
		return position;
	}

	public void addItem(SreachCashierInfo casher) {
		mSreachCasherInfo.add(casher);
	}

	public void clear() {
		mSreachCasherInfo.clear();
	}

	
	//分页加载时，移除从 size 开始的数据，以便重新加载该页之后的内容
	public void remove(int size) {
		int n=mSreachCasherInfo.size();
		for(int i=size;i<n;i++){
			mSreachCasherInfo.remove(mSreachCasherInfo.size()-1);
		}
	}
	static class ViewHolder {
		//后台返回字段
		//商品名称，数量，价格
		TextView tv_goods_name;
		TextView tv_goods_num;
		TextView tv_goods_price;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates a row and looks up its views once, storing the holder as the tag so recycled
		// rows skip the lookups.
		if (convertView == null) {
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_goods, null);
			holder = new ViewHolder();

			holder.tv_goods_name = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			holder.tv_goods_num = (TextView) convertView
					.findViewById(R.id.tv_goods_num);
			holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String goodname = mSreachCasherInfo.get(position).getItemName();
		String goodsnum = mSreachCasherInfo.get(position).getItemCount();
		String goodsprice = mSreachCasherInfo.get(position).getAmount();
		holder.tv_goods_name.setText(goodname);
		holder.tv_goods_num.setText("" + goodsnum);
		holder.tv_goods_price.setText("" + goodsprice);
		return convertView;
	}
}
