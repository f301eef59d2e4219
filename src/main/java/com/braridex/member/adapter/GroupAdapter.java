/*
 * Lists group coupon entries as numbered rows, each showing a coupon code, a recipients count and
 * a used count taken from the GroupInfo at that position. Callers fill the public groupBean list.
 * getView reuses recycled rows through a ViewHolder tag and rewrites all four text views on every
 * call.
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
import com.braridex.member.model.GroupInfo;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {
	private Context mContext;
	public ArrayList<GroupInfo> groupBean = new ArrayList<GroupInfo>();
	private LayoutInflater inflater;

	public GroupAdapter(Context mContext) {
		this.mContext = mContext;

	}

	@Override
	public int getCount() {
		return groupBean.size();
	}

	@Override
	public Object getItem(int position) {
		return groupBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		ViewHolder holder;
		if (converView == null) {
			// The inflater is fetched from the context only when a new row has to be inflated, and
			// it stays in the field afterwards.
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			converView = inflater.inflate(R.layout.activity_group_item, null);
			holder = new ViewHolder();
			holder.tv_id = (TextView)converView.findViewById(R.id.tv_id);
			holder.couponcoding = (TextView) converView.findViewById(R.id.couponcoding);
			holder.cite_num = (TextView) converView.findViewById(R.id.cite_num);
			holder.user_num = (TextView) converView.findViewById(R.id.user_num);
			converView.setTag(holder);
		}
			else {
				holder = (ViewHolder) converView.getTag();
		}
		String tv_id = groupBean.get(position).getTv_id();
		String couponcoding = groupBean.get(position).getCouponCode();
		String cite_num = groupBean.get(position).getRecipientsCount();
		String user_num = groupBean.get(position).getHasUseCount();
		// The 1-based row number is added before string concatenation, so position 4 shows "5"
		// rather than "41".
		holder.tv_id.setText(position + 1+"");
		// The number gets the same fixed colour on every bind.
		holder.tv_id.setTextColor(Color.parseColor("#FF5816"));
		holder.couponcoding.setText(couponcoding);
		holder.cite_num.setText(cite_num);
		holder.user_num.setText(user_num);

		return converView;
	}

	static class ViewHolder {
		TextView tv_id;
		TextView couponcoding;
		TextView cite_num;
		TextView user_num;


	}
}
