/*
 * Shows dishes from the public DishBean list, one row each, with the name, a yes/no discount label
 * and the present price after a yuan sign. The owner fills the list directly.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.valuecard.model.DishBean;

import java.util.ArrayList;

public class ShowDishAdapter extends BaseAdapter {
    public ArrayList<DishBean> list = new ArrayList<DishBean>();
    private LayoutInflater inflater;
    private Context context;

    public ShowDishAdapter(Context context) {
        super();
        this.context= context;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The inflater is fetched and stored only when a new row must be inflated; recycled
            // rows reuse the holder from their tag.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_dish_adapter, null);

            viewHolder.tv_dish_name = (TextView) convertView.findViewById(R.id.tv_dish_name);
            viewHolder.tv_is_discount = (TextView) convertView.findViewById(R.id.tv_is_discount);
            viewHolder.tv_dish_price = (TextView) convertView.findViewById(R.id.tv_dish_price);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DishBean dishBean = list.get(position);
        String dishName = dishBean.getDishName();
        viewHolder.tv_dish_name.setText(dishName);

        String isDiscount = dishBean.getIsDiscount();
        // Only the exact value "0" shows "yes". Any other value, including null, shows "no", and
        // calling equals on the literal avoids an exception for null.
        if ("0".equals(isDiscount)) {
            viewHolder.tv_is_discount.setText(R.string.yes);
        } else {
            viewHolder.tv_is_discount.setText(R.string.no);
        }
        String dishPrice = dishBean.getPresentPrice();
        // The price is shown exactly as stored, so "12.5" reads "￥12.5" and a null price reads
        // "￥null".
        viewHolder.tv_dish_price.setText("￥" + dishPrice);
        return convertView;
    }
    class ViewHolder {
        TextView tv_dish_name;
        TextView tv_is_discount;
        TextView tv_dish_price;
    }

}
