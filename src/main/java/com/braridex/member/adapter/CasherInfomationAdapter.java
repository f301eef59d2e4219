/*
 * Shows exchange records as rows of item name, points spent and points left, read from
 * ExchangeInfor objects in a public list. Callers add, trim or clear items, then let the list view
 * call getView, which reuses rows through a ViewHolder kept in each row's tag. None of the
 * mutators notifies the list view of a change.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.ExchangeInfor;

import java.util.ArrayList;

public class CasherInfomationAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    public ArrayList<ExchangeInfor> mExchangeInfo=new ArrayList<>();
    public CasherInfomationAdapter(Context context) {
        this.mContext = context;
    }
    @Override
    public int getCount() {
        return mExchangeInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return mExchangeInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public void addItem(ExchangeInfor infor){
        mExchangeInfo.add(infor);

    }
    public void clear(){
        mExchangeInfo.clear();
    }
    /**
     * Truncates the list to its first i entries by removing from the end; with 4 entries and i = 1
     * three removals leave one entry, and an i not below the size removes nothing.
     */
    public void remove(int i){
        int size=mExchangeInfo.size();
        for(int j=i;j<size;j++){
            mExchangeInfo.remove(mExchangeInfo.size()-1);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh row is inflated and wired to its TextViews; recycled rows reuse the holder
        // stored with setTag.
        if (convertView == null) {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_goods, null);
            holder = new ViewHolder();
            // The layout ids differ from the field names: tv_goods_exchange feeds the name field
            // and tv_cost_integral the spent-points field.
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_exchange);
            holder.tv_cast_integral = (TextView) convertView.findViewById(R.id.tv_cost_integral);
            holder.tv_final_integral = (TextView) convertView.findViewById(R.id.tv_final_integral);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String goodname=mExchangeInfo.get(position).getItemName();
        String goodPoints=mExchangeInfo.get(position).getPurchasePoints();
        String finalIntegral=mExchangeInfo.get(position).getSurplusPoint();
        holder.tv_goods_name.setText(goodname);
        // Concatenating with "" makes a null point value display as "null".
        holder.tv_cast_integral.setText(goodPoints+"");
        holder.tv_final_integral.setText(finalIntegral+"");
        return convertView;

    }
    static class ViewHolder {         // 自定义控件集合
        TextView tv_goods_name;        // 商品名称
        TextView tv_cast_integral;              // 消耗积分
        TextView tv_final_integral;             //剩余积分
    }
}
