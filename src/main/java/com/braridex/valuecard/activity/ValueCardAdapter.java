/*
 * List adapter that turns ValueCard entries into rows showing an image, the card name, the balance
 * with a unit, the member name and the card code. Rows reuse convertView when one is given. Each
 * row's image starts as a default drawable, and ImageLoader is asked to display the card's own
 * image when it has a usable URL.
 */
package com.braridex.valuecard.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.utils.cache.ImageLoader;

import java.util.ArrayList;

class ValueCardAdapter extends BaseAdapter {

        /**
         * Public; getCount and getView read it directly, so whatever callers put here defines the
         * rows and their order.
         */
        public  ArrayList<ValueCard> list;
        private Context mContext;
        private ImageLoader mImageLoader;
        private LayoutInflater inflater ;
        public ValueCardAdapter(Context context) {
            list = new ArrayList<ValueCard>();
            mContext = context;
            mImageLoader = ImageLoader.getInstance(context);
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

        /**
         * Every row reports id 0, whatever its position.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }


        /**
         * A recycled view still holds the previous row's content, so every field below is set
         * again for each position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_value_card_recharge, null, false);
            }
            ValueCard vc =list.get(position);

            ImageView iv = ((ImageView) convertView.findViewById(R.id.vc_img));
            // Reset to the default first, so a recycled row without a usable URL does not keep the
            // previous card's image.
            iv.setImageResource(R.drawable.default_value_card);
            // A null URL, an empty one and the literal text "null" all count as no image.
            if(vc.cardImgeUrl!=null&&!"".equals(vc.cardImgeUrl)&&!"null".equals(vc.cardImgeUrl)){
                mImageLoader.DisplayImage(vc.cardImgeUrl, (ImageView) convertView.findViewById(R.id.vc_img),false);
            }

            ((TextView) convertView.findViewById(R.id.vc_name)).setText(vc.cardName);
            StringBuilder sb = new StringBuilder();
            sb.append(vc.balance);
            // cardType "0" appends the money unit, "1" the times unit, and any other value leaves
            // the bare balance. For example, balance "5" with type "1" shows "5" followed by the
            // times string.
            if ("0".equals(vc.cardType)) {
                sb.append(convertView.getContext().getString(R.string.yuan));
            } else if ("1".equals(vc.cardType)) {
                sb.append(convertView.getContext().getString(R.string.times_unit));
            }
            ((TextView) convertView.findViewById(R.id.vc_balance)).setText(sb);
            ((TextView) convertView.findViewById(R.id.tv_member_name)).setText(vc.memberName);
            ((TextView) convertView.findViewById(R.id.vc_code)).setText(vc.cardCode);
            return convertView;
        }


    }
