/*
 * Lists redeemable goods from listBean, one row per GoodsShow with its name and its price in
 * points. Callers fill the public list and then call notifyDataSetChanged.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.GoodsShow;

import java.util.ArrayList;

/**
 * 积分兑换商品: name and the points each costs.
 */
public class IntegralAdapter extends BaseAdapter {
    private Context mContext;
    public ArrayList<GoodsShow> listBean = new ArrayList<GoodsShow>();

    public IntegralAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return listBean.size();
    }

    @Override
    public Object getItem(int position) {
        return listBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept, so the two TextViews are looked up by id on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_integral_goods, parent, false);
        }
        GoodsShow goods = listBean.get(position);
        ((TextView) convertView.findViewById(R.id.goods_name)).setText(goods.getItemName());
        ((TextView) convertView.findViewById(R.id.goods_price)).setText(goods.getPurchasePoints() + "积分");
        return convertView;
    }
}
