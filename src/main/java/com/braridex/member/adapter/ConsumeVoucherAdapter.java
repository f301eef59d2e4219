/*
 * Lists vouchers, each with a name, an amount in yuan and a check box, and keeps their checked
 * state in a parallel list of "true"/"false" strings passed in by the caller. Tapping a row flips
 * that entry and the check box, then sends the whole state list to the handler under
 * VoucherModeActivity.CLICK_VOUCHER so the owner can act on the new selection. Both lists are
 * stored as given, so the caller and the adapter work on the same entries.
 */
package com.braridex.member.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.activity.VoucherModeActivity;
import com.braridex.member.model.Voucher1;

import java.util.ArrayList;

public class ConsumeVoucherAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds whichever voucher was bound last; it is only read inside getView right after being
	 * set.
	 */
	private Voucher1 voucher;
	private Handler handler;
	public	ArrayList<Voucher1> listVoucher =new ArrayList<>();
	/**
	 * Entry i describes voucher i, so this list needs at least as many entries as listVoucher, or
	 * getView throws IndexOutOfBoundsException on the missing index.
	 */
	private ArrayList<String> mChecked=new ArrayList<>();

	/**
	 * 构造方法
	 *
	 */
	public ConsumeVoucherAdapter(Context context,
								 ArrayList<Voucher1> listVoucher,ArrayList<String> mChecked,Handler handler) {
		this.listVoucher = listVoucher;
		this.context = context;
		this.mChecked = mChecked;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return listVoucher.size();
	}

	@Override
	public Object getItem(int position) {
		return listVoucher.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_consume_voucher, null);
			holder = new ViewHolder();
			holder.tv_voucher_name = (TextView) convertView.findViewById(R.id.tv_voucher_name);
			holder.tv_voucher_title = (TextView) convertView.findViewById(R.id.tv_voucher_title);
			holder.cb_voucher = (CheckBox) convertView.findViewById(R.id.cb_voucher);
			holder.rl_voucher = (RelativeLayout) convertView.findViewById(R.id.rl_voucher);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The check box is set on every bind because recycled rows keep the state of the voucher
		// they last showed; any value other than "true" counts as unchecked.
		if(mChecked.get(position).equals("true")){
			holder.cb_voucher.setChecked(true);
		}else{
			holder.cb_voucher.setChecked(false);
		}
		voucher=listVoucher.get(position);
		holder.tv_voucher_name.setText(voucher.getCouponName()+"            ");
		holder.tv_voucher_title.setText(voucher.getAmount()+"元");
		//点击事件
		final ViewHolder itemHolder = holder;
		holder.rl_voucher.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The toggle reads the check box, not mChecked; for example with mChecked
				// ["false", "true"] a tap on row 0 gives ["true", "true"] and the box becomes
				// checked.
				boolean isChecked = itemHolder.cb_voucher.isChecked();
				if(isChecked){
					mChecked.set(position, "false");
					itemHolder.cb_voucher.setChecked(false);
				}else{
					mChecked.set(position,"true");
					itemHolder.cb_voucher.setChecked(true);
				}

				/***handler处理点击事件更新数据***/
				Message msg =new Message();
				msg.what= VoucherModeActivity.CLICK_VOUCHER;
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("mChecked",mChecked);
				msg.setData(bundle);
				// With no handler the state list still changes, but nobody is told.
				if(handler != null){
					handler.sendMessage(msg);
				}

			}

		});
		return convertView;
	}

	private class ViewHolder {

		TextView tv_voucher_name;
		TextView tv_voucher_title;
		CheckBox cb_voucher;
		RelativeLayout rl_voucher;


	}
}
