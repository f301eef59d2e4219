/*
 * Binds a list of card records to list-view rows showing bank name, logo, a masked card number,
 * holder name and a repayment line. The constructor keeps the caller's list by reference, so
 * clear, addData and removeData change that list too. Only addData calls notifyDataSetChanged, so
 * after clear or removeData the caller must notify before the view redraws. getView inflates
 * item_card_list only when no recycled row is given, caches the child views in a Holder tag, then
 * refills every field.
 */
package com.braridex.convenience.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.convenience.model.CardListBean;
import com.braridex.member.utils.cache.ImageLoader;

import java.util.List;

public class CardListAdp extends BaseAdapter {

	private Context context;
	private List<CardListBean> list;
	/**
	 * Obtained once in the constructor; DisplayImage loads each bank logo into the row's
	 * ImageView.
	 */
	private ImageLoader imageLoader;
	private LayoutInflater layoutInflater;

	public CardListAdp(Context context, List<CardListBean> list) {
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(this.context);
		imageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		list.clear();
	}

	public void addData(List<CardListBean> list) {
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	public void removeData(int index) {
		list.remove(index);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.item_card_list, null);
			holder.ll_card_item = (LinearLayout) convertView
					.findViewById(R.id.ll_card_item);
			holder.tv_bank_name = (TextView) convertView
					.findViewById(R.id.tv_bank_name);
			holder.tv_card_num = (TextView) convertView
					.findViewById(R.id.tv_card_num);
			holder.tv_card_holder_name = (TextView) convertView
					.findViewById(R.id.tv_card_holder_name);
			holder.ll_repayment = (LinearLayout) convertView
					.findViewById(R.id.ll_repayment);
			holder.iv_bank = (ImageView) convertView.findViewById(R.id.iv_bank);
			holder.tv_repayment = (TextView) convertView
					.findViewById(R.id.tv_repayment);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final CardListBean cardList = this.list.get(position);
		holder.tv_bank_name.setText(cardList.getBankName());
		imageLoader.DisplayImage(cardList.getBankLogo(), holder.iv_bank, false);
		String cardNo = cardList.getCardNo();
		// Numbers longer than four characters become three asterisk groups plus the last five
		// characters, so "6222021234567890" shows as "****  ****  ****  67890"; four or fewer
		// characters are shown unchanged.
		if (cardNo.length() > 4) {
			cardNo = "****  ****  ****  "
					+ cardNo.substring(cardNo.length() - 5, cardNo.length());
		}
		holder.tv_card_num.setText(cardNo);
		holder.tv_card_holder_name.setText(cardList.getUserName());
		holder.tv_card_num.setText(cardNo);
		// Colour follows the 1-based row number: multiples of 3 get green, other even numbers
		// blue, the rest red, so rows 1 to 6 read red, blue, green, blue, red, green, and the
		// pattern repeats every six rows.
		int i = position + 1;
		// The cast requires the ll_card_item background to be a GradientDrawable; its fill takes
		// the main shade and the repayment strip takes the second shade.
		GradientDrawable gradientDrawable = (GradientDrawable) holder.ll_card_item
				.getBackground();
		int color = 0;
		int color2 = 0;
		if (i % 3 == 0) {
			color = context.getResources().getColor(R.color.dark_green);
			color2 = context.getResources().getColor(R.color.dark_green2);
		} else if (i % 2 == 0) {
			color = context.getResources().getColor(R.color.dark_blue);
			color2 = context.getResources().getColor(R.color.dark_blue2);
		} else {
			color = context.getResources().getColor(R.color.dark_red);
			color2 = context.getResources().getColor(R.color.dark_red2);
		}
		gradientDrawable.setColor(color);
		holder.ll_repayment.setBackgroundColor(color2);
		// Days left is parsed as an integer, so a non-numeric value throws NumberFormatException.
		// 0 shows "due today" and values below 4 show "N days until due", both in the reminder
		// colour, so "2" gives "2天后到期". Larger values, and an empty or null field, show the white
		// "query credit card" text.
		if (!TextUtils.isEmpty(cardList.getDaysLeft())) {
			int leftDay = Integer.valueOf(cardList.getDaysLeft());
			if (leftDay == 0) {
				holder.tv_repayment.setTextColor(context.getResources().getColor(
						R.color.standard_remind_text));
				holder.tv_repayment.setText("今天到期");
			} else if (leftDay < 4) {
				holder.tv_repayment.setTextColor(context.getResources().getColor(
						R.color.standard_remind_text));
				holder.tv_repayment.setText(leftDay + "天后到期");
			} else {
				holder.tv_repayment.setTextColor(context.getResources().getColor(
						R.color.white));
				holder.tv_repayment.setText("查询信用卡");
			}
		} else {
			holder.tv_repayment.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.tv_repayment.setText("查询信用卡");
		}

		return convertView;
	}

	/**
	 * Holds the row's child views so recycled rows skip findViewById.
	 */
	class Holder {
		LinearLayout ll_card_item;
		TextView tv_bank_name;
		TextView tv_card_num;
		TextView tv_card_holder_name;
		LinearLayout ll_repayment;
		ImageView iv_bank;
		TextView tv_repayment;
	}
}
