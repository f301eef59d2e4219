/*
 * Binds a list of CouponTemplate objects to recycled rows of item_aready_publish_coupon. The owner
 * fills the public list, and the list widget then pulls rows through getCount and getView. For
 * each row, getView loads the picture through the shared ImageLoader or falls back to
 * img_coupon_default. It then writes the name, date range, sold count, prices, remaining count and
 * status flag. A view that a branch leaves unset keeps whatever the recycled row last showed.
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

public class CouponAreadyPublishAdapter extends BaseAdapter {

	private Context mContext;

	private ImageLoader mImageLoader;
	
	/**
	 * Public backing list read by getCount, getItem and getView. After changing it, the owner
	 * calls notifyDataSetChanged so that rows are rebuilt.
	 */
	public ArrayList<CouponTemplate> list = new ArrayList<CouponTemplate>();
	private LayoutInflater inflater;
	
	/**
	 * Maps a row position to the drawable id shown in iv_flag. Entries are added in getView when a
	 * status "3" coupon is first drawn at a position, so the map is keyed by position, not by
	 * coupon.
	 */
	private HashMap<Integer, Integer> hashMap = new HashMap<>();

	public CouponAreadyPublishAdapter(Context context) {
		mContext = context;
		mImageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder groupViewHolder = null;

		// A new row is inflated, and its children looked up, only when no recycled view is passed
		// in. A recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_aready_publish_coupon, null);

			groupViewHolder = new ViewHolder();
			groupViewHolder.iv_coupon_image = (ImageView) convertView
					.findViewById(R.id.iv_coupon_image);

			groupViewHolder.iv_flag = (ImageView) convertView
					.findViewById(R.id.iv_flag);

			groupViewHolder.tv_coupon_name = (TextView) convertView
					.findViewById(R.id.tv_coupon_name);
			groupViewHolder.tv_coupon_sold_count = (TextView) convertView
					.findViewById(R.id.tv_coupon_sold_count);
			groupViewHolder.tv_coupon_date = (TextView) convertView
					.findViewById(R.id.tv_coupon_date);
			groupViewHolder.tv_orig_amount = (TextView) convertView
					.findViewById(R.id.tv_orig_amount);
			groupViewHolder.tv_curr_amount = (TextView) convertView
					.findViewById(R.id.tv_curr_amount);
			groupViewHolder.tv_remain_count = (TextView) convertView
					.findViewById(R.id.tv_remain_count);

			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (ViewHolder) convertView.getTag();
		}
		CouponTemplate coupon = list.get(position);

		// A null or empty URL takes the default-image branch, so the image view is written on
		// every call.
		if (coupon.getCouponURL() != null
				&& !"".equals(coupon.getCouponURL())) {// 优惠券图片
			mImageLoader.DisplayImage(coupon.getCouponURL(), groupViewHolder.iv_coupon_image, false);
		} else {// 图片为空时，替换为默认图片
			groupViewHolder.iv_coupon_image.setImageBitmap(BitmapFactory
					.decodeResource(mContext.getResources(),
							R.drawable.img_coupon_default));
		}
		groupViewHolder.tv_coupon_name.setText(coupon.getCouponName());// 优惠券名称
		groupViewHolder.tv_coupon_date.setText(coupon.getCouponStartDate()
				+ mContext.getString(R.string.to) + coupon.getCouponEndDate());// 优惠券时间日期

		// A null sold count prints 0. The text passes through Html.fromHtml, so markup in
		// coupon_sold1 or coupon_sold2 is rendered rather than shown literally.
		if (coupon.getAlreadySoldCount() == null) {// 已售数量
			groupViewHolder.tv_coupon_sold_count.setText(Html
					.fromHtml(mContext.getString(R.string.coupon_sold1) + "0"
							+ mContext.getString(R.string.coupon_sold2)));
		} else {
			groupViewHolder.tv_coupon_sold_count.setText(Html.fromHtml(mContext
					.getString(R.string.coupon_sold1)
					+ coupon.getAlreadySoldCount()
					+ mContext.getString(R.string.coupon_sold2)));
		}

		groupViewHolder.tv_curr_amount.setText(Html
				.fromHtml("<font color='#ff6633'>￥"
						+ coupon.getCouponCurrAmount() + "</font>"));

		// Types "0" and "2" clear the original price. Type "1" shows it with a strike-through by
		// replacing the paint flags with STRIKE_THRU_TEXT_FLAG. Other types leave the view as it
		// was.
		if ("0".equals(coupon.getCouponType())) {
			groupViewHolder.tv_orig_amount.setText("");
		} else if ("1".equals(coupon.getCouponType())) {// 显示划线原价
			groupViewHolder.tv_orig_amount.setText(Html.fromHtml("￥"
					+ coupon.getCouponOrigAmount()));

			groupViewHolder.tv_orig_amount.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
		} else if ("2".equals(coupon.getCouponType())) {
			groupViewHolder.tv_orig_amount.setText("");
		}
		// An islimit of "1" clears the count. An islimit of "0" shows coupon_left1, then the
		// count, then coupon_left2, and a null count prints 0.
		if (coupon.getIslimit().equals("1")) {// 不限量
			groupViewHolder.tv_remain_count.setText("");
		} else if (coupon.getIslimit().equals("0")) {// 限量
			if (coupon.getRemainCount() != null) {
				groupViewHolder.tv_remain_count.setText(mContext
						.getString(R.string.coupon_left1)
						+ coupon.getRemainCount()
						+ mContext.getString(R.string.coupon_left2));
			} else {
				groupViewHolder.tv_remain_count.setText(mContext
						.getString(R.string.coupon_left1)
						+ "0"
						+ mContext.getString(R.string.coupon_left2));
			}

		}
		String flag = coupon.getStatus();
		// A null status also clears iv_flag, so a recycled row does not show a previous flag.
		if(flag!=null){
			if (flag.equals("3")) {
				
				// The first draw of a status "3" row stores R.drawable.guoqi under its position.
				// Later draws decode the stored id, which is the only id ever written.
				if(hashMap.get(position)!=null){
					groupViewHolder.iv_flag.setImageBitmap(BitmapFactory
							.decodeResource(mContext.getResources(),(hashMap.get(position))));
				}else{
					hashMap.put(position, R.drawable.guoqi);
					groupViewHolder.iv_flag.setImageBitmap(BitmapFactory
							.decodeResource(mContext.getResources(),(hashMap.get(position))));
				}
			}else{
				groupViewHolder.iv_flag.setImageBitmap(null);
			}
		}else{
			groupViewHolder.iv_flag.setImageBitmap(null);
		}

		return convertView;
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
