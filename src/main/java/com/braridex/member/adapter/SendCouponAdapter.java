/*
 * Lists members with a row number, name and phone, plus a check box for picking who receives a
 * coupon. Check states live in the static map keyed by row position, so they outlast view
 * recycling and are shared by every instance of this adapter. Each check change records the new
 * state and sends message 1000 to the handler passed in, and the caller reacts to selection
 * changes through it.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.Member;

import java.util.ArrayList;
import java.util.HashMap;

public class SendCouponAdapter extends BaseAdapter {
	public ArrayList<Member> memberList;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Keyed by list position, not by member, so if memberList is reordered or replaced the stored
	 * choices stay with their positions. A missing key means unchecked.
	 */
	public static HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	private Handler handler;

	public SendCouponAdapter(Context context, Handler handler) {
		mContext = context;
		this.handler = handler;
		memberList = new ArrayList<Member>();
	}

	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public Object getItem(int arg0) {

		return memberList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			// The inflater is fetched lazily, only when a new row has to be inflated.
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.activity_item_select_member,
					null);
			viewHolder = new ViewHolder();
			viewHolder.cell_phone = (TextView) convertView
					.findViewById(R.id.cell_phone);
			viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			viewHolder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHolder.cb_select_member = (CheckBox) convertView
					.findViewById(R.id.cb_select_member);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Member member = memberList.get(position);
		// Row numbers are 1-based, so position 0 shows "1".
		viewHolder.tv_id.setText(position + 1 + "");
		viewHolder.tv_id.setTextColor(Color.parseColor("#00ADCB"));
		viewHolder.user_name.setText(member.getUserName());
		viewHolder.cell_phone.setText(member.getCellPhone());
		// A new listener is attached on every bind so that it captures this row's position.
		// Because it is set before setChecked, a recycled box whose state changes fires it with
		// the new position, writing that value back and sending message 1000.
		viewHolder.cb_select_member
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						map.put(position, arg1);
						handler.sendEmptyMessage(1000);
					}
				});
		// A missing or false entry unchecks the box, so a recycled row never keeps the previous
		// row's tick.
		if (map.get(position) != null && map.get(position).booleanValue()) {
			viewHolder.cb_select_member.setChecked(true);
		} else if (map.get(position) == null || !map.get(position).booleanValue()) {
			viewHolder.cb_select_member.setChecked(false);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tv_id, cell_phone, user_name;
		CheckBox cb_select_member;
	}

}
