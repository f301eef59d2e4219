/*
 * Shows published value-card templates as list rows with an image, name, description, card-type
 * label and, for publish type "1", a sold count. The public list is filled by the caller and read
 * by position. Images load through the shared ImageLoader, and the bundled default is used when no
 * URL is set.
 */
package com.braridex.valuecard.adapter;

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
import java.util.HashMap;

public class ValueCardAdapter extends BaseAdapter {
    private Context mContext;
    public ArrayList<ValueCardTemplate> list = new ArrayList<ValueCardTemplate>();
    private HashMap<Integer, Integer> hashMap = new HashMap<Integer, Integer>();
    private ImageLoader mImageLoader;
    private LayoutInflater inflater;

    public ValueCardAdapter(Context context) {
        super();
        this.mContext = context;
        // Loader and inflater are obtained once here and used for every row.
        mImageLoader  = ImageLoader.getInstance(mContext);
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        ViewHolder viewHolder;
        // Views are looked up only when a row is inflated; recycled rows get them back from the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_already_publish_valuecard, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_valuecard_image = (ImageView) convertView.findViewById(R.id.iv_valuecard_image);
            viewHolder.tv_valuecard_name = (TextView) convertView.findViewById(R.id.tv_valuecard_name);
            viewHolder.tv_valuecard_sold_count = (TextView) convertView.findViewById(R.id.tv_valuecard_sold_count);
            viewHolder.tv_valuecard_content = (TextView) convertView.findViewById(R.id.tv_valuecard_content);
            viewHolder.tv_valuecard_cardType = (TextView) convertView.findViewById(R.id.tv_valuecard_cardType);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ValueCardTemplate valueCardTemplate = list.get(position);
        // Compared on the getter result, so a null publish type throws; the sold count is set only
        // for type "1" and cleared for other types.
        if (valueCardTemplate.getCardPublishtype().equals("1")) {
            // A null sold count is shown as "0" between the two resource strings; Html.fromHtml
            // lets those strings carry markup.
            if (valueCardTemplate.getSoldCount() == null) {
                viewHolder.tv_valuecard_sold_count.setText(Html.fromHtml(convertView.getContext().getString(R.string.coupon_sold1) + "0" + convertView.getContext().getString(R.string.coupon_sold2)));
            } else {
                viewHolder.tv_valuecard_sold_count.setText(Html.fromHtml(convertView.getContext().getString(R.string.coupon_sold1) + valueCardTemplate.getSoldCount() + convertView.getContext().getString(R.string.coupon_sold2)));
            }
        } else {
            viewHolder.tv_valuecard_sold_count.setText("");
        }

        // Both branches set the image, so a recycled row never keeps the previous card's picture;
        // a null or empty URL decodes the bundled default.
        if(valueCardTemplate.getCardImgUrl() == null || "".equals(valueCardTemplate.getCardImgUrl())){
            viewHolder.iv_valuecard_image.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_value_card));
        }else {
            mImageLoader.DisplayImage(valueCardTemplate.getCardImgUrl(), viewHolder.iv_valuecard_image, false);
        }
        viewHolder.tv_valuecard_name.setText(valueCardTemplate.getCardName());
        viewHolder.tv_valuecard_content.setText(valueCardTemplate.getCardDescription());
        // "1" is labelled as a times card and "0" as a cash card; any other value leaves the
        // recycled row's label, and a null card type throws.
        if (valueCardTemplate.getCardType().equals("1")) {
            viewHolder.tv_valuecard_cardType.setText(R.string.times_card);
        } else if (valueCardTemplate.getCardType().equals("0")) {
           viewHolder.tv_valuecard_cardType.setText(R.string.cash_card);
        }
        return convertView;
    }


    /**
     * Holds one row's views; it is stored in the row's tag.
     */
    private class ViewHolder {

        /**
         * 卡卷名称
         */
        private TextView tv_valuecard_name;
        /**
         * 显示卡卷类型
         */
        private TextView tv_valuecard_cardType;
        /**
         * 显示卡卷的描述内容
         */
        private TextView tv_valuecard_content;
        /**
         * 显示卡卷的售卖数量
         */
        private TextView tv_valuecard_sold_count;
        /**
         * 显示卡卷的图片
         */
        private ImageView iv_valuecard_image;

    }


}
