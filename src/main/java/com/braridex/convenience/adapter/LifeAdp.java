/*
 * Renders life-service records as rows with an icon, a title, optional details and a divider,
 * using the list held by the ArrayAdapter superclass. getView reuses recycled rows through a
 * ViewHolder tag. It picks the icon and title from the record's transaction-type code, hides the
 * details line when it is empty and widens the divider on the last row.
 */
package com.braridex.convenience.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.convenience.model.LifeBean;

import java.util.ArrayList;

public class LifeAdp extends ArrayAdapter<LifeBean> {

	private ArrayList<LifeBean> lifeBeans;
	private LayoutInflater layoutInflater;

	public LifeAdp(Context context, int resource,
				   ArrayList<LifeBean> objects) {
		// The list is passed to super, so getCount and getItem read from it; lifeBeans is never
		// read here.
		super(context, resource, objects);
		layoutInflater = LayoutInflater.from(context);
		lifeBeans = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_life, null);
			viewHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_details = (TextView) convertView
					.findViewById(R.id.tv_details);
			viewHolder.view_line = convertView.findViewById(R.id.view_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		LifeBean bean = getItem(position);
		// Codes 0, 1, 3 and 4 each have their own icon and title. Every other code gets the phone
		// icon, and of those only codes 5 to 8 also set a title.
		if ("0".equals(bean.getTransType())) {
			viewHolder.iv_icon.setImageResource(R.drawable.xinyongkahuankuan);
			viewHolder.tv_title.setText("信用卡还款");
		} else if ("1".equals(bean.getTransType())) {
			viewHolder.iv_icon.setImageResource(R.drawable.shoujichongzhi);
			viewHolder.tv_title.setText("手机缴费");
		} else if ("3".equals(bean.getTransType())) {
			viewHolder.iv_icon.setImageResource(R.drawable.shuifei);
			viewHolder.tv_title.setText("北京自来水");
		} else if ("4".equals(bean.getTransType())) {
			viewHolder.iv_icon.setImageResource(R.drawable.ranqifei);
			viewHolder.tv_title.setText("北京燃气");
		} else {
			viewHolder.iv_icon.setImageResource(R.drawable.shoujichongzhi);
			if ("5".equals(bean.getTransType())){
				viewHolder.tv_title.setText("北京电信手机");
			} else if ("6".equals(bean.getTransType())){
				viewHolder.tv_title.setText("北京电信固话");
			} else if ("7".equals(bean.getTransType())){
				viewHolder.tv_title.setText("北京移动");
			} else if ("8".equals(bean.getTransType())){
				viewHolder.tv_title.setText("北京铁通");
			}
		}

		String details = bean.getDetails();
		// GONE rather than INVISIBLE, so a row without details takes no space for that line. The
		// else branch makes the line visible again because the view may be recycled from a row
		// that hid it.
		if (TextUtils.isEmpty(details)) {
			viewHolder.tv_details.setVisibility(View.GONE);
		} else {
			viewHolder.tv_details.setVisibility(View.VISIBLE);
			viewHolder.tv_details.setText(details);
		}

		// Only the last row's divider loses its side margins, so it spans the full width. The cast
		// requires view_line to sit inside a LinearLayout.
		if (position == getCount() - 1) {
			LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) viewHolder.view_line
					.getLayoutParams();
			layoutParams.leftMargin = 0;
			layoutParams.rightMargin = 0;
			viewHolder.view_line.setLayoutParams(layoutParams);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_title, tv_details;
		View view_line;
	}

}
