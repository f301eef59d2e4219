package com.braridex.valuecard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.valuecard.model.HuiRechargeBean;

import java.util.ArrayList;

/**
 * 惠码单充值报表列表适配器
 */
public class HuiRechargeReportAdapter extends BaseAdapter {
	/**
	 * Public: callers fill this list and then call notifyDataSetChanged.
	 */
	public ArrayList<HuiRechargeBean> listData = new ArrayList<HuiRechargeBean>();
	private LayoutInflater inflater;

	public HuiRechargeReportAdapter(Context context) {
		inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and reused through the holder in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_hui_recharge_report, null);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.tv_recharge_date);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_recharge_amount);
			holder.beforeAmount = (TextView) convertView.findViewById(R.id.tv_recharge_before_amount);
			holder.giveAmount = (TextView) convertView.findViewById(R.id.tv_give_amount);
			holder.balance = (TextView) convertView.findViewById(R.id.tv_recharge_balance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HuiRechargeBean bean = listData.get(position);
		// Bean values are shown as given, with no formatting here.
		holder.date.setText(bean.getRechargeDate());
		holder.amount.setText(bean.getRechargeAmount());
		holder.beforeAmount.setText(bean.getRechargeBeforeAmount());
		holder.giveAmount.setText(bean.getGiveAmount());
		holder.balance.setText(bean.getBalance());
		return convertView;
	}

	private class ViewHolder {
		TextView date, amount, beforeAmount, giveAmount, balance;
	}
}
