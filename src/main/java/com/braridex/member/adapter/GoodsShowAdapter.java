/*
 * Lists GoodsShow items as numbered activity_goodsshow rows with name and price. With type 1 it
 * also shows a checkbox per row. Check states live in the static map, keyed by row position. The
 * map is therefore shared by every instance of this adapter and read back whenever a row is
 * redrawn.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.GoodsShow;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodsShowAdapter extends BaseAdapter {

	private Context mContext;

	public ArrayList<GoodsShow> listBean = new ArrayList<GoodsShow>();
	private LayoutInflater inflater;
	/**
	 * A value of 1 shows the checkbox and any other value hides it. The listener and checked state
	 * are still set either way.
	 */
	private int types;
	/**
	 * Public, static position-to-checked map. A position with no entry counts as unchecked.
	 */
	public static HashMap<Integer, Boolean> map = new HashMap<>();
	public GoodsShowAdapter(Context context,int type) {
		mContext = context;
		types = type;
		listBean = new ArrayList<>();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		System.out.println(listBean);
		if (convertView == null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.activity_goodsshow,
					null);
			viewHolder = new ViewHolder();
			viewHolder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			viewHolder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
			viewHolder.cb_select_member = (CheckBox) convertView.findViewById(R.id.cb_select_member);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String tv_goods_name=listBean.get(position).getItemName();
		String tv_price=listBean.get(position).getItemPrice();
		viewHolder.tv_id.setText(position+1+"");
		viewHolder.tv_id.setTextColor(Color.parseColor("#00ADCB"));
		viewHolder.goods_name.setText(tv_goods_name);
		viewHolder.goods_price.setText(tv_price);
		if(types==1){
			viewHolder.cb_select_member.setVisibility(View.VISIBLE);
		}else{
			viewHolder.cb_select_member.setVisibility(View.GONE);
		}
		// The new listener replaces the recycled row's old one before setChecked runs. That way
		// setChecked reports to this position, not the row's previous one, and it writes back the
		// value just read.
		viewHolder.cb_select_member.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				map.put(position, isChecked);
			}
		});
		// A null or false entry both uncheck, so a recycled row never keeps another position's
		// tick.
		if((map.get(position)!= null && map.get(position))){
            viewHolder.cb_select_member.setChecked(true);
        }else if((map.get(position)== null || !map.get(position))){
            viewHolder.cb_select_member.setChecked(false);
        }
		return convertView;
	}

	static class ViewHolder {
		TextView goods_name,tv_id,goods_price;
		
		CheckBox cb_select_member;
	}
}
