package com.braridex.reconciliation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.reconciliation.model.AccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告列表适配器: 标题和发送日期
 */
public class AccountAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The adapter keeps its own list, copied from the one given; rows are added to this list,
	 * followed by notifyDataSetChanged.
	 */
	public ArrayList<AccountInfo> accountInfo = new ArrayList<AccountInfo>();

	public AccountAdapter(Context context, List<AccountInfo> accountInfo) {
		this.inflater = LayoutInflater.from(context);
		// A null list gives an empty adapter.
		if (accountInfo != null) {
			this.accountInfo.addAll(accountInfo);
		}
	}

	@Override
	public int getCount() {
		return accountInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return accountInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Row views are inflated only when none is recycled. The holder kept in the tag means
		// findViewById runs once per row view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_account_item, null);
			holder = new ViewHolder();
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AccountInfo info = accountInfo.get(position);
		holder.tv_content.setText(info.getMsgTopic());
		holder.tv_time.setText(info.getMsgSendDate());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_content, tv_time;
	}
}
