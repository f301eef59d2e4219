/*
 * Shows a list of goods rows, each with a name, a point cost and a price, taken from AddGoodsInfor
 * items in a public list. Callers fill the list with addItem, trim it with remove or empty it with
 * clear, and the list view then reads getCount and getView. None of these methods calls
 * notifyDataSetChanged, so the caller has to refresh the list view after changing the data.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.AddGoodsInfor;

import java.util.ArrayList;

public class AddGoodsInfoAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Backing list for every row; it is public, so outside code may also change it directly, and
     * getView reads from it by position.
     */
    public ArrayList<AddGoodsInfor> mSreachCasherInfo=new ArrayList<>();
    public AddGoodsInfoAdapter(Context context) {
        this.mContext = context;
    }
    @Override
    public int getCount() {
        return mSreachCasherInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return mSreachCasherInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public void addItem(AddGoodsInfor infor){
        mSreachCasherInfo.add(infor);

    }
    public void clear(){
        mSreachCasherInfo.clear();
    }
    /**
     * Keeps only the first i items by dropping the last item size minus i times; for example with
     * 5 items and i = 2 the loop runs for j = 2, 3, 4 and leaves 2 items, while any i at or above
     * the size removes nothing.
     */
    public void remove(int i){
        int size=mSreachCasherInfo.size();
        for(int j=i;j<size;j++){
            mSreachCasherInfo.remove(mSreachCasherInfo.size()-1);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when the list view offers no recycled one; otherwise the
        // holder stored in the tag supplies the cached TextViews.
        if (convertView == null) {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.activity_add_goods_integral, null);
            holder = new ViewHolder();
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tv_goods_integral = (TextView) convertView.findViewById(R.id.tv_goods_integral);
            holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String goodname=mSreachCasherInfo.get(position).getItemName();

        String goodsprice=mSreachCasherInfo.get(position).getItemPrice();
        String goodsintegral=mSreachCasherInfo.get(position).getPurchasePoints();
        holder.tv_goods_name.setText(goodname);
        // Appending an empty string shows a null value as the text "null" instead of passing null
        // to setText.
        holder.tv_goods_integral.setText(goodsintegral+"");
        holder.tv_goods_price.setText(goodsprice+"");
        return convertView;

    }
    static class ViewHolder {         // 自定义控件集合
        TextView tv_goods_name;
        TextView tv_goods_price;
        TextView tv_goods_integral;
    }
}
