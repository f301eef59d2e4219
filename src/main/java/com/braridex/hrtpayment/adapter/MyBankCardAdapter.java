/*
 * Lists the user's bank cards, one row per MyBankCardBean, showing the branch name, the last four
 * digits of the account number and a default-card badge. getView recycles rows through a tag
 * holder and stages each card's values in shared adapter fields before writing them to the row's
 * views.
 */
package com.braridex.hrtpayment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.hrtpayment.data.MyBankCardBean;

import java.util.List;

public class MyBankCardAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * getCount reads this list's size on every call, so the adapter always reflects the list's
	 * current contents.
	 */
	public List<MyBankCardBean> myBankCardBeans;
	/**
	 * These fields are overwritten by every getView call, so they only hold the values of the row
	 * drawn most recently.
	 */
	String tvName;
	String tvBankCard;
	String bankCardType;
	String bankBranch;
	private int pos;
	
	public MyBankCardAdapter(Context mContext, List<MyBankCardBean> myBankCardBeans){
		
		this.myBankCardBeans = myBankCardBeans;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return myBankCardBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return myBankCardBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			// Inflated without a parent, so the row takes its size from the list's defaults rather
			// than from the layout root.
			convertView = inflater.inflate(R.layout.my_banck_card, null);

			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.tv_bank_card = (TextView) convertView
					.findViewById(R.id.tv_bank_card);
			holder.cb_check = (ImageView) convertView
					.findViewById(R.id.cb_check);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyBankCardBean myBank = myBankCardBeans.get(position);

		tvName = myBank.getBANKBRANCH();
		tvBankCard = myBank.getBANKACCNO();
		bankCardType = myBank.getMERCARDTYPE();
			
		// "0" marks the default card, "1" an ordinary one
		if ("0".equals(bankCardType)) {
			holder.cb_check.setVisibility(View.VISIBLE);
			holder.cb_check.setImageResource(R.drawable.default_bank_card);
		}else if ("1".equals(bankCardType)) {
			holder.cb_check.setVisibility(View.GONE);
		}
		
		// Only the last four digits of the account are shown
		bankBranch = tvBankCard.substring(tvBankCard.length()-4, tvBankCard.length());
		
		holder.tv_name.setText(tvName);
		holder.tv_bank_card.setText(bankBranch);
		
		return convertView;

	}

	private class ViewHolder {
		
		ImageView cb_check;
		TextView tv_name;
		TextView tv_bank_card;
	}
	
}
