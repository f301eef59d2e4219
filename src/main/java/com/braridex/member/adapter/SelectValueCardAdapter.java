/*
 * Renders value card templates as list rows, each with an image, a name, a description, a
 * card-type label and, for some publish types, a sold count. Callers fill the public list directly
 * and then notify the adapter, and getView reads from it by position. Rows are recycled through a
 * ViewHolder kept in the view tag, so each bind must overwrite every field it sets or the row
 * would keep the previous card's data. Remote images go through one shared ImageLoader, and a
 * bundled default image is used when there is no URL.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.ValueCardTemplate;
import com.braridex.member.utils.cache.ImageLoader;

import java.util.ArrayList;

public class SelectValueCardAdapter extends BaseAdapter {
	/**
	 * Public and mutable, and the adapter keeps no copy of it. Changes show only after the caller
	 * calls notifyDataSetChanged.
	 */
	public ArrayList<ValueCardTemplate> list;
	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader mImageLoader;

	public SelectValueCardAdapter(Context context) {
		this.list = new ArrayList<ValueCardTemplate>();
		mContext = context;
		// One loader instance is taken from the context and reused for every row this adapter
		// binds.
		mImageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		ViewHolder viewHolder = null;

		// A new row is inflated and its children are looked up only once. The holder is then
		// stored as the view's tag, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_select_valuecard, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_valuecard_image = (ImageView) convertView
					.findViewById(R.id.iv_valuecard_image);
			viewHolder.tv_valuecard_name = (TextView) convertView
					.findViewById(R.id.tv_valuecard_name);
			viewHolder.tv_valuecard_sold_count = (TextView) convertView
					.findViewById(R.id.tv_valuecard_sold_count);
			viewHolder.tv_valuecard_content = (TextView) convertView
					.findViewById(R.id.tv_valuecard_content);
			viewHolder.tv_valuecard_cardType = (TextView) convertView
					.findViewById(R.id.tv_valuecard_cardType);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ValueCardTemplate valueCard = list.get(position);
		// Sold count is shown only when the publish type is "1"; other types clear the text view.
		// Throws if the publish type is null.
		if (valueCard.getCardPublishtype().equals("1")) {
			// A null sold count is printed as 0, so a card with publish type "1" never shows a
			// blank count.
			if (valueCard.getSoldCount() == null) {
				viewHolder.tv_valuecard_sold_count
						.setText(Html.fromHtml("已售:<font color='#ff6633'>" + 0
								+ "</font>张"));
			} else {
				viewHolder.tv_valuecard_sold_count
						.setText(Html.fromHtml("已售:<font color='#ff6633'>"
								+ valueCard.getSoldCount() + "</font>张"));
			}
		} else {
			viewHolder.tv_valuecard_sold_count.setText("");
		}
		// A null URL and an empty URL both fall back to the bundled default image, and the loader
		// is not called.
		if (valueCard.getCardImgUrl() != null
				&& !"".equals(valueCard.getCardImgUrl())) {
			mImageLoader.DisplayImage(valueCard.getCardImgUrl(),
					viewHolder.iv_valuecard_image, false);
		} else {
			// The drawable is decoded again on every bind of a row that has no image URL.
			viewHolder.iv_valuecard_image.setImageBitmap(BitmapFactory
					.decodeResource(mContext.getResources(),
							R.drawable.img_coupon_default));
		}
		viewHolder.tv_valuecard_name.setText(valueCard.getCardName());
		viewHolder.tv_valuecard_content.setText(valueCard.getCardDescription());
		// Type "1" maps to the count-card label and "0" to the amount-card label. A null card type
		// throws here.
		if (valueCard.getCardType().equals("1")) {
			viewHolder.tv_valuecard_cardType.setText("次卡");
		} else if (valueCard.getCardType().equals("0")) {
			viewHolder.tv_valuecard_cardType.setText("金额卡");
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_valuecard_name, tv_valuecard_sold_count,
				tv_valuecard_content, tv_valuecard_cardType;
		private ImageView iv_valuecard_image;
	}

}
