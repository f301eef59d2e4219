package com.braridex.valuecard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braridex.R;

import java.util.ArrayList;

/**
 * 储值卡报表菜单: 每行一个图标和名称 (字符串资源); -1 为空白分隔行。getItem 返回该行的图标资源 id。
 */
public class ValueCardReportFormAdp extends BaseAdapter {
	private Context context;
	/**
	 * names and icons match by index. The count comes from icons, so names needs at least as many
	 * entries.
	 */
	private ArrayList<Integer> names;
	private ArrayList<Integer> icons;

	public ValueCardReportFormAdp(Context context, ArrayList<Integer> names, ArrayList<Integer> icons) {
		this.context = context;
		this.names = names;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return icons.size();
	}

	@Override
	public Object getItem(int position) {
		return icons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Blank separator rows (-1) cannot be clicked.
		return icons.get(position) != -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_value_card_report_form, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_report_icon);
		TextView name = (TextView) convertView.findViewById(R.id.tv_report_name);
		// Both branches set visibility and text, because a recycled row may come from the other
		// kind.
		if (icons.get(position) == -1) {
			icon.setVisibility(View.INVISIBLE);
			name.setText("");
		} else {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(icons.get(position));
			name.setText(names.get(position));
		}
		return convertView;
	}
}
