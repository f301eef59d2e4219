/*
 * Renders VcActiveBean entries into item_vc_active_card rows through a ViewHolder cached in each
 * row's tag. Each row shows the card name, the expiry date, the prefilled value with 元 or 次 chosen
 * by cardType, and the unactivated count with 张. When isMastercard is "0", imageGetter adds an
 * inline drawable after the name. The row container is disabled when expireDate, compared by day,
 * falls before today.
 */
package com.braridex.valuecard.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braridex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 已领用储值卡结果列表适配器
 */
public class VcActiveCardListAdaper extends BaseAdapter{
	/**
	 * The list is stored by reference, not copied. Changes the caller makes show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<VcActiveBean> list;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * 已领用储值卡结果列表构造函数
	 * @param context	上下文
	 * @param list	储值卡结果列表
	 */
	public VcActiveCardListAdaper(Context context, ArrayList<VcActiveBean> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflation and the findViewById lookups happen once per new row, and recycled rows reuse
		// the holder from the tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_vc_active_card, null);
			viewHolder.card_name = (TextView) convertView.findViewById(R.id.card_name);
			viewHolder.expire_date = (TextView) convertView.findViewById(R.id.expire_date);
			viewHolder.pre_fill_value = (TextView) convertView.findViewById(R.id.pre_fill_value);
			viewHolder.pre_fill_num = (TextView) convertView.findViewById(R.id.pre_fill_num);
			viewHolder.ll_vc_active_card = (LinearLayout) convertView.findViewById(R.id.ll_vc_active_card);
			convertView.setTag(viewHolder);
		} else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 主卡在卡名称后显示标识图片
		if("0".equals(list.get(position).isMastercard)) {
			// The ternary covers the whole string, so a null cardName gives empty text with no
			// image. The img source goes to imageGetter, which parses it as a drawable resource
			// id. An isMastercard other than "0" or "1" leaves the name view unchanged.
			viewHolder.card_name.setText(Html.fromHtml(
					list.get(position).cardName==null?"":list.get(position).cardName+"<img src=\"2130837756\">", imageGetter, null));
		} else if("1".equals(list.get(position).isMastercard)) {
			viewHolder.card_name.setText(Html.fromHtml(
					(list.get(position).cardName==null?"":list.get(position).cardName)));
		}
		viewHolder.expire_date.setText(list.get(position).expireDate==null?"":list.get(position).expireDate);
		// cardType must be a numeric string, since parseInt throws and nothing here catches it. 1
		// selects 元 and every other number selects 次.
		if(Integer.parseInt(list.get(position).cardType) == 1) {	//充值卡
			viewHolder.pre_fill_value.setText(list.get(position).preFillValue==null
					?"":list.get(position).preFillValue+"元");
			viewHolder.pre_fill_value.setTextColor(Color.rgb(0xff, 0x66, 0x33));
		} else {	//计次卡
			viewHolder.pre_fill_value.setText(list.get(position).preFillValue==null
					?"":list.get(position).preFillValue+"次");
			viewHolder.pre_fill_value.setTextColor(Color.rgb(0xff, 0x66, 0x33));
		}
		viewHolder.pre_fill_num.setText(list.get(position).unactivated==null?"":
			list.get(position).unactivated+"张");

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Views are recycled, so each row starts enabled and only an expired card disables it.
		viewHolder.ll_vc_active_card.setEnabled(true);
		try {
			Date expire = sdf.parse(list.get(position).expireDate);
			// Formatting today and parsing it back drops the time of day. A card expiring today is
			// therefore not before now and stays enabled, while one that expired yesterday is
			// disabled.
			Date now = sdf.parse(sdf.format(new Date()));

			if(expire.before(now)){
				viewHolder.ll_vc_active_card.setEnabled(false);
			} 
		} catch (ParseException e) {
			// A malformed expireDate skips the check and leaves the row enabled.
			e.printStackTrace();
		}
		
		return convertView;
	}
	/**
	 * Html.fromHtml calls this for each img tag. The source must be a numeric resource id, and the
	 * drawable's bounds are set to 30 by 30 pixels.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable d = context.getResources().getDrawable(id);
            d.setBounds(0, 0, 30, 30);
            return d;
        }
    };
	private class ViewHolder{
		private TextView card_name;
		private TextView expire_date;
		private TextView pre_fill_value;
		private TextView pre_fill_num;
		private LinearLayout ll_vc_active_card;
	}
	
}
