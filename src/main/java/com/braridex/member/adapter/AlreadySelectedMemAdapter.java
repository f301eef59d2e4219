/*
 * Lists members already chosen, numbering each row from 1 and showing the name and phone. Each
 * row's delete control removes that member from the public list and posts a message with what set
 * to 1 and the removed position in arg1 to the handler given at construction. The adapter does not
 * refresh itself, so the view changes only if the message's receiver refreshes it.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.Member;

import java.util.ArrayList;

public class AlreadySelectedMemAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Created empty in the constructor and filled by outside code, since it is public.
	 */
	public ArrayList<Member> memberList;
	private LayoutInflater inflater;
	private	Handler handler;
	public AlreadySelectedMemAdapter(Context mContext,Handler handler) {
		super();
		this.mContext = mContext;
		this.handler = handler;
		memberList = new ArrayList<>();
	}



	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.activity_item_selected_member, null);
				holder = new ViewHolder();
				holder.cell_phone = (TextView) convertView.findViewById(R.id.cell_phone);
				holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
				holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				holder.tv_delete_member = (TextView) convertView.findViewById(R.id.tv_delete_member);
				convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Member map = memberList.get(position);
		// Row numbers are 1-based, so position 0 shows "1".
		holder.tv_id.setText((position + 1) + "");
		holder.tv_id.setTextColor(Color.parseColor("#00ADCB"));
		holder.user_name.setText(map.getUserName());
		holder.cell_phone.setText(map.getCellPhone());
		// The listener captures this binding's position; each call to getView replaces it with a
		// new listener for the position now shown.
		holder.tv_delete_member.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The member is removed before the message is sent, so when the handler reads arg1
				// the list already holds one member less.
				memberList.remove(position);
				Message message =new Message();
				message.arg1=position;
				message.what=1;
				handler.sendMessage(message);
			}
		});
		return convertView;
	}
	static class ViewHolder {         // 自定义控件集合
		TextView cell_phone;
		TextView tv_id;
		TextView user_name;
		TextView tv_delete_member;
	}
}
