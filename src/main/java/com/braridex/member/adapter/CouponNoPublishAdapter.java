/*
 * Shows coupon templates from the public list field as list rows: coupon image, name, validity
 * range, current price, an optional struck-through original price and a flag image. getView
 * inflates a row only when no recycled view is offered and keeps its child views in a ViewHolder
 * tag. Each call then rewrites the shown fields from the template at that position. Templates with
 * a URL have their image shown through the shared ImageLoader; a missing URL falls back to a
 * bundled default drawable.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.CouponTemplate;
import com.braridex.member.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class CouponNoPublishAdapter extends BaseAdapter {

	private Context mContext;
	private ImageLoader mImageLoader;
	public ArrayList<CouponTemplate> list = new ArrayList<CouponTemplate>();
	private LayoutInflater inflater;
	/**
	 * Maps a row position to the drawable id used for its flag image; filled on first demand in
	 * getView and never cleared.
	 */
	private HashMap<Integer,Integer> hashMap = new HashMap<Integer, Integer>();
	
	public CouponNoPublishAdapter(Context mContext) {
		this.mContext = mContext;
		// One loader is obtained from the context and reused for every row.
		mImageLoader = ImageLoader.getInstance(mContext);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(converView == null){
			converView = inflater.inflate(R.layout.item_no_publish_coupon, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_coupon_image = (ImageView)converView.findViewById(R.id.iv_coupon_image);
			viewHolder.iv_flag = (ImageView)converView.findViewById(R.id.iv_flag);
			viewHolder.tv_coupon_name = (TextView)converView.findViewById(R.id.tv_coupon_name);
			viewHolder.tv_coupon_date = (TextView)converView.findViewById(R.id.tv_coupon_date);
			viewHolder.tv_orig_amount = (TextView)converView.findViewById(R.id.tv_orig_amount);
			viewHolder.tv_curr_amount = (TextView)converView.findViewById(R.id.tv_curr_amount);
			converView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)converView.getTag();
		}

		CouponTemplate couponTemplate = list.get(position);
		// A null URL and an empty URL both get the default image, so the loader is only asked for
		// non-empty addresses.
		if(couponTemplate.getCouponURL() == null || "".equals(couponTemplate.getCouponURL())){
			viewHolder.iv_coupon_image.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_coupon_default));
		}
		else {
			mImageLoader.DisplayImage(couponTemplate.getCouponURL(), viewHolder.iv_coupon_image ,false);
		}
		viewHolder.tv_coupon_name.setText(couponTemplate.getCouponName());
		// The start and end dates are joined by the character 至 into a single line.
		viewHolder.tv_coupon_date.setText(couponTemplate.getCouponStartDate()+"至"+couponTemplate.getCouponEndDate());
		// The amount is wrapped in a font tag that Html.fromHtml turns into colour, so an amount
		// of 25 renders as ￥25 in that colour.
		viewHolder.tv_curr_amount.setText(Html.fromHtml("<font color='#ff6633'>￥"+couponTemplate.getCouponCurrAmount()+"</font>"));
		viewHolder.tv_orig_amount.setVisibility(View.VISIBLE);
		// A null type hides the original price with GONE; it is made visible again above for every
		// row, so a recycled row shows it for later coupons.
		if (couponTemplate.getCouponType() == null) {
			viewHolder.tv_curr_amount.setText("￥0");
			viewHolder.tv_orig_amount.setVisibility(View.GONE);
		} else if (couponTemplate.getCouponType().equals("0")) {
			viewHolder.tv_orig_amount.setText("");// 现金券
		} else if (couponTemplate.getCouponType().equals("1")) {
			viewHolder.tv_orig_amount.setText(Html.fromHtml("￥" + couponTemplate.getCouponOrigAmount()));//原价
			viewHolder.tv_orig_amount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		// Only a value of "3" sets a flag image; any other value clears it, so a recycled row does
		// not keep an earlier row's flag.
		String flag = couponTemplate.getIsAlreadyExpire();
		if (flag.equals("3")) {// 已过期
			// The drawable id is looked up by position, and R.drawable.guoqi is stored the first
			// time that position is shown; the id is then decoded into a bitmap.
			if (hashMap.get(position) != null) {
				viewHolder.iv_flag.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), hashMap.get(position)));
				} else {
				hashMap.put(position, R.drawable.guoqi);
				viewHolder.iv_flag.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), hashMap.get(position)));
				}
		} else {
			viewHolder.iv_flag.setImageBitmap(null);
		}
			
		return converView;
	}

	private class ViewHolder {
		private ImageView iv_coupon_image;
		private ImageView iv_flag;
		private TextView tv_coupon_name;
		private TextView tv_coupon_sold_count;
		private TextView tv_coupon_date;
		private TextView tv_orig_amount;
		private TextView tv_curr_amount;
		private TextView tv_remain_count;
	}
}
