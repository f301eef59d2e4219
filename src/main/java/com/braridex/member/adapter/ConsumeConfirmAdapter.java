/*
 * Shows a list of ConsumeConfirm records, one row each, by copying seven getter values into the
 * TextViews of the item_consume_confirm layout. Callers fill the public list directly. getView
 * inflates a row only when no recycled view is passed in. It caches the row's seven TextViews in a
 * ViewHolder stored as the view's tag, so recycled rows skip inflation and lookups and are only
 * refilled.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.ConsumeConfirm;

import java.util.ArrayList;

public class ConsumeConfirmAdapter extends BaseAdapter{
	/**
	 * Public and filled by callers. getCount, getItem and getView all read it, so after changing
	 * it the owner has to call notifyDataSetChanged for the rows to refresh.
	 */
	public ArrayList<ConsumeConfirm> list;
	private LayoutInflater inflater;
	private Context context;
	private static final String TAG = ConsumeConfirmAdapter.class.getSimpleName();
	public ConsumeConfirmAdapter(Context context){
		list = new ArrayList<ConsumeConfirm>();
		this.context = context;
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
		// The row index doubles as the id, so an id points to a different record once items are
		// added or removed before it.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parentView) {
		
		ViewHolder holder = null;
		// A null view means no recycled row is available. Only then is the layout inflated and the
		// holder built, so the seven findViewById lookups run once per row view rather than on
		// every bind.
		if(contentView==null){
			holder = new ViewHolder();
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			contentView = inflater.inflate(R.layout.item_consume_confirm, null);
			holder.tv_consumeDaTextView =(TextView) contentView.findViewById(R.id.tv_item_confirm_consumeDate);
			holder.tv_consumeActAmountTextView =(TextView) contentView.findViewById(R.id.tv_item_confirm_actAmount);
			holder.tv_consumeAmountTextView =(TextView) contentView.findViewById(R.id.tv_item_confirm_consumeAmount);
			holder.tv_consumeCouponCodeTextView =(TextView) contentView.findViewById(R.id.tv_item_confirm_voucherCodeNum);
			holder.tv_consumePointTextView =(TextView) contentView.findViewById(R.id.tv_item_confirm_point);
			holder.tv_consumeVoucherAmountTextView =(TextView) contentView.findViewById(R.id.tv_item_confirm_couponSum);
			holder.tv_consumeVoucherCountTextView =(TextView) contentView.findViewById(R.id.tv_item_confirm_couponCount);
			contentView.setTag(holder);
		} else {
			// A recycled view carries the holder set by setTag above, so any view passed back here
			// has to have come from this method.
			holder = (ViewHolder) contentView.getTag();
		}
		// Every field is set on each call because a recycled view still shows the text of the
		// record it last displayed.
		ConsumeConfirm confirm = list.get(position);
		holder.tv_consumeDaTextView.setText(confirm.getConsumeDate());
		holder.tv_consumeActAmountTextView.setText(confirm.getActAmount());
		holder.tv_consumeAmountTextView.setText(confirm.getConsumeAmount());
		holder.tv_consumeCouponCodeTextView.setText(confirm.getVoucherCodeNum());
		holder.tv_consumePointTextView.setText(confirm.getPoint());
		holder.tv_consumeVoucherAmountTextView.setText(confirm.getCouponSum());
		holder.tv_consumeVoucherCountTextView.setText(confirm.getCouponCount());
		
		
		return contentView;
	}
	
	private class ViewHolder {
		TextView tv_consumeDaTextView,tv_consumePointTextView,tv_consumeCouponCodeTextView,tv_consumeAmountTextView,tv_consumeActAmountTextView,tv_consumeVoucherAmountTextView,tv_consumeVoucherCountTextView;
	}
}
