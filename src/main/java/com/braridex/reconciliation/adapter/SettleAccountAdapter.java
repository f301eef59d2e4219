package com.braridex.reconciliation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.reconciliation.model.SettleAccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 结算账户列表适配器: 商户名、商户号、金额
 */
public class SettleAccountAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The adapter keeps its own list, copied from the one given; rows are added to this list,
	 * followed by notifyDataSetChanged.
	 */
	public ArrayList<SettleAccountInfo> mSettleAccountInfos = new ArrayList<SettleAccountInfo>();

	public SettleAccountAdapter(Context context, List<SettleAccountInfo> settleAccountInfos) {
		this.inflater = LayoutInflater.from(context);
		// A null list gives an empty adapter.
		if (settleAccountInfos != null) {
			this.mSettleAccountInfos.addAll(settleAccountInfos);
		}
	}

	@Override
	public int getCount() {
		return mSettleAccountInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mSettleAccountInfos.get(position);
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
			convertView = inflater.inflate(R.layout.activity_settleaccount_item, null);
			holder = new ViewHolder();
			holder.tv_rname = (TextView) convertView.findViewById(R.id.tv_rname);
			holder.tv_mid = (TextView) convertView.findViewById(R.id.tv_mid);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SettleAccountInfo info = mSettleAccountInfos.get(position);
		holder.tv_rname.setText(info.getRNAME());
		holder.tv_mid.setText(info.getMID());
		// The amount is shown as the model returns it, with no formatting.
		holder.tv_money.setText(info.getNOMNAMTALL());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_rname, tv_mid, tv_money;
	}
}
