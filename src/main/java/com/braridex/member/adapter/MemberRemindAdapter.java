/*
 * Lists members for a reminder screen, binding each MemberRemindInfor from the public listData
 * list into a row. getView builds a row and its ViewHolder only when no view is handed back for
 * reuse. It then fills a running number, a display name, the phone number and the birthday,
 * choosing text and colour by whether fields are empty.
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
import com.braridex.member.model.MemberRemindInfor;

import java.util.ArrayList;

public class MemberRemindAdapter extends BaseAdapter {
	public ArrayList<MemberRemindInfor> listData;
	private Context mContext;
	private LayoutInflater inflater;

	public MemberRemindAdapter(Context context) {
		listData = new ArrayList<MemberRemindInfor>();
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {

		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.activity_member_remind,
					null);
			holder = new ViewHolder();
			holder.member_birthday = (TextView) convertView.findViewById(R.id.member_birthday);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.cell_phone = (TextView) convertView.findViewById(R.id.cell_phone);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);

			convertView.setTag(holder);
		} else {
			// 获取已创建的Viewcache
			holder = (ViewHolder) convertView.getTag();
		}


		String birthdayMember = listData.get(position).getBirthday();
		String username = listData.get(position).getRealName();
		String userAlias = listData.get(position).getUserAlias();
		String cellphone = listData.get(position).getCellNumber();




		// The number column is one-based, so position 0 shows "1". Joining with "" makes it text,
		// because setText with an int would be read as a resource id.
		holder.tv_id.setText("" + (position + 1));
		holder.tv_id.setTextColor(Color.parseColor("#00ADCB"));

		// The alias wins when present, and an empty or null alias falls back to the real name.
		if(TextUtils.isEmpty(userAlias)){
			holder.user_name.setText(username);
		}else {
			holder.user_name.setText(userAlias);
		}

		holder.cell_phone.setText(cellphone);
		// A missing birthday shows 无 in grey and a present one shows in the highlight colour. Both
		// branches set the colour because a recycled row keeps the colour from its last use.
		if(TextUtils.isEmpty(birthdayMember)){
			holder.member_birthday.setText("无");
			holder.member_birthday.setTextColor(0xFFDCDCDC);
		}else {
			holder.member_birthday.setText(birthdayMember);
			holder.member_birthday.setTextColor(0xFFFF6633);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView user_name, cell_phone, member_birthday, tv_id;

	}

}
