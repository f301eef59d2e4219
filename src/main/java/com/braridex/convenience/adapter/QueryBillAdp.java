/*
 * Lists bill fields as rows with an icon, a label and a value, over a caller-supplied list held by
 * reference. addData appends and setData replaces by index, and neither calls
 * notifyDataSetChanged, so the caller must notify afterwards. getView inflates item_query_bill
 * when no recycled row is given and stores a OneHolder as its tag. It then fills the icon bitmap,
 * name and value from the bean at that position.
 */
package com.braridex.convenience.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.convenience.model.QueryBillBean;

import java.util.List;

public class QueryBillAdp extends BaseAdapter {

	private static final int ITEM_LAYOUT_TYPE_COUNT = 2; // 布局的样式数
	private static final int TYPE_ONE = 0;
	private static final int TYPE_TWO = 1;
	private LayoutInflater layoutInflater;
	private List<QueryBillBean> list;
	private Context context;

	public QueryBillAdp(Context context, List<QueryBillBean> list) {
		this.context = context;
		this.list = list;
		this.layoutInflater = LayoutInflater.from(this.context);

	}
	
	public void addData(QueryBillBean queryBillBean) {
		this.list.add(queryBillBean);
	}
	
	/**
	 * Replaces in place, so the index must already exist in the list.
	 */
	public void setData(int index, QueryBillBean queryBillBean) {
		this.list.set(index, queryBillBean);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reports two view types, but getItemViewType keeps BaseAdapter's default of 0, so every row
	 * takes the single item_query_bill path in getView.
	 */
	@Override
	public int getViewTypeCount() {
		return ITEM_LAYOUT_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OneHolder holderOne = new OneHolder();
		TwoHolder holderTwo = new TwoHolder();
		int type = getItemViewType(position);
				if (convertView == null) {
					convertView = (LinearLayout) layoutInflater.inflate(R.layout.item_query_bill, null);
					holderOne.iv_bill_icon = (ImageView) convertView.findViewById(R.id.iv_bill_icon);
					holderOne.tv_bill_text = (TextView) convertView.findViewById(R.id.tv_bill_text);
					holderOne.tv_bill_value = (TextView) convertView.findViewById(R.id.tv_bill_value);
					convertView.setTag(holderOne);
				} else {
					// The cast relies on every recycled row having been inflated here with a
					// OneHolder tag.
					holderOne = (OneHolder) convertView.getTag();
				}
				QueryBillBean queryBillBean =  this.list.get(position);
				holderOne.iv_bill_icon.setImageBitmap(queryBillBean.getIcon());
				holderOne.tv_bill_text.setText(queryBillBean.getBillName());
				holderOne.tv_bill_value.setText(queryBillBean.getBillValue());
		return convertView;
	}

	class OneHolder {
		ImageView iv_bill_icon;
		TextView tv_bill_text;
		TextView tv_bill_value;
	}

	class TwoHolder {
		ImageView iv_bill_icon;
		TextView tv_bill_text;
		TextView et_bill_value;
	}

}
