/*
 * Backs a list view of cash-withdrawal records. It copies the given records into its own list and
 * reports their count and items by position. Each recycled row is filled with the amount and date,
 * the fee, and a status text chosen from CASHSTATUS.
 */
package com.braridex.hrtpayment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.hrtpayment.data.CashTransactionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录列表适配器: 金额、手续费、状态 (CASHSTATUS 1 处理中, 2/4 提现成功, 3 提现失败)。
 */
public class CashTransationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Public and owned by the adapter. Callers that change it must call notifyDataSetChanged so
	 * that getCount and getView see the new contents.
	 */
	public ArrayList<CashTransactionInfo> cashTransactionInfos = new ArrayList<CashTransactionInfo>();

	public CashTransationAdapter(Context context, List<CashTransactionInfo> cashTransactionInfos) {
		this.inflater = LayoutInflater.from(context);
		// A null list leaves the adapter empty instead of failing.
		if (cashTransactionInfos != null) {
			this.cashTransactionInfos.addAll(cashTransactionInfos);
		}
	}

	@Override
	public int getCount() {
		return cashTransactionInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return cashTransactionInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when records are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated once and its three text views are cached in a ViewHolder tag. Recycled
		// rows reuse the tag instead of looking the views up again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cash_transaction_item, null);
			holder = new ViewHolder();
			holder.tv_cashamt = (TextView) convertView.findViewById(R.id.tv_cashamt);
			holder.tv_cashfee = (TextView) convertView.findViewById(R.id.tv_cashfee);
			holder.tv_cashstatus = (TextView) convertView.findViewById(R.id.tv_cashstatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CashTransactionInfo info = cashTransactionInfos.get(position);
		holder.tv_cashamt.setText(info.getCASHAMT() + "\n" + (info.getCASHDATE() == null ? "" : info.getCASHDATE()));
		holder.tv_cashfee.setText(info.getCASHFEE());
		String status = info.getCASHSTATUS();
		// Status "2" or "4" shows the success text and "3" the failure text. Any other value, null
		// included, falls through to the processing text.
		if ("2".equals(status) || "4".equals(status)) {
			holder.tv_cashstatus.setText("提现成功");
		} else if ("3".equals(status)) {
			holder.tv_cashstatus.setText("提现失败");
		} else {
			holder.tv_cashstatus.setText("处理中");
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_cashamt, tv_cashfee, tv_cashstatus;
	}
}
