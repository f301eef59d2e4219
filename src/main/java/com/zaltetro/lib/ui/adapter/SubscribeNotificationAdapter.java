/*
 * Lists pending friend requests, one KFChatEntity per row, showing the requester's text followed
 * by a fixed Chinese suffix asking to add you as a friend. Tapping a row opens
 * SubscribeClickListener's accept/reject dialog. Rows are recycled with a ChatTextHolder kept in
 * the view tag.
 */
package com.zaltetro.lib.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltetro.lib.ui.entity.KFChatEntity;
import com.zaltetro.lib.utils.KFResUtil;

import java.util.List;

public class SubscribeNotificationAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	/**
	 * Every element must be a KFChatEntity, since getView casts without checks.
	 */
	private List entities;

	public SubscribeNotificationAdapter(Context context, List entities){
		this.context = context;
		this.entities = entities;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChatTextHolder holder;

		if(convertView == null){
			convertView = inflater.inflate(KFResUtil.getResofR(context).getLayout("zaltetro_subscribe_notification_item"), null);
			holder = new ChatTextHolder();
			holder.text = (TextView) convertView.findViewById(KFResUtil.getResofR(context).getId("recent_name"));
			convertView.setTag(holder);
		}else{
			holder = (ChatTextHolder) convertView.getTag();
		}
		final KFChatEntity entity = (KFChatEntity) entities.get(position);

		holder.text.setText(entity.getText()+" 请求添加您为好友");
		holder.text.setTextColor(Color.BLACK);

	    // Listeners are rebuilt on every bind so a recycled row acts on the request it now shows.
	    convertView.setOnClickListener(new SubscribeClickListener(this, entity));
	    convertView.setOnCreateContextMenuListener(new ChatMenuListener(this));

		return convertView;
	}

}
