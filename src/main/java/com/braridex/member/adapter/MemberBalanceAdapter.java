/*
 * Shows a list of member balances, one row per MemberBalanceBean held in the public memberBean
 * list, which callers fill directly. The list view asks getCount and getView for rows. getView
 * inflates a row only when it is given no view to reuse, keeps the row's four TextViews in a
 * ViewHolder stored as the view's tag, and on every call rebinds the text and colours from the
 * bean at that position.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.MemberBalanceBean;

import java.util.ArrayList;

public class MemberBalanceAdapter extends BaseAdapter{
	public ArrayList<MemberBalanceBean> memberBean;
	private Context context;
	private LayoutInflater inflater;

	public MemberBalanceAdapter(Context context) {

		memberBean = new ArrayList<MemberBalanceBean>();
		this.context = context;
	}

	@Override
	public int getCount() {

		return memberBean.size();
	}

	@Override
	public Object getItem(int position) {

		return memberBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and shift when items are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// The inflater is fetched only when a new row must be built, and recycled rows reuse
			// the views found below.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.activity_member_balance,
					null);
			holder = new ViewHolder();
			holder.user_name = (TextView) convertView.findViewById(R.id.member_name);
			holder.cell_phone = (TextView) convertView.findViewById(R.id.user_phone);
			holder.cardName = (TextView) convertView.findViewById(R.id.values_name);
			holder.balance = (TextView) convertView.findViewById(R.id.balance);

			convertView.setTag(holder);
		} else {
			// 获取已创建的Viewcache
			holder = (ViewHolder) convertView.getTag();
		}

		String memberName = memberBean.get(position).getUserAlias();
		String telePhone = memberBean.get(position).getPhoneNum();
		String cardName = memberBean.get(position).getTypeName();
		String balance = memberBean.get(position).getBalance();
		String cardType = memberBean.get(position).getCardType();


		holder.user_name.setText(memberName);
		holder.user_name.setTextColor(Color.parseColor("#00ADCB"));
		holder.cell_phone.setText(telePhone);
		holder.cardName.setText(cardName);
		// cardType "0" marks a count-based card, so the balance gets the count suffix 次, and every
		// other value gets the currency suffix 元. For example, balance "12" with type "1" shows
		// 12元. equals is called on cardType itself, so it must not be null.
		if (cardType.equals("0")) {
			holder.balance.setText(balance + "次");
		}else {
			holder.balance.setText(balance + "元");
		}
		holder.balance.setTextColor(0xFFFF6633);

		return convertView;
	}

	static class ViewHolder {
		TextView user_name, cell_phone,cardName,balance;

	}

}
