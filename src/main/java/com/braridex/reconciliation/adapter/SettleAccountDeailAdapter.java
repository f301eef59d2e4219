/*
 * Fills list rows from SettleAccountDealInfo records, each row showing five strings taken from one
 * record. The list view sizes itself with getCount and calls getView per visible position. A row
 * is inflated from activity_settle_deal_item only when no recycled view is supplied; its five text
 * views are then looked up once and kept in a ViewHolder set as the view's tag, and later binds
 * read that holder back. The record list is a public field held by reference, so callers that
 * modify it should call notifyDataSetChanged.
 */
package com.braridex.reconciliation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.reconciliation.model.SettleAccountDealInfo;

import java.util.List;

public class SettleAccountDeailAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    public List<SettleAccountDealInfo> mSettleAccountDealInfos;

    public SettleAccountDeailAdapter() {
    }

    /**
     * The inflater is created once from the given context and reused for all rows.
     */
    public SettleAccountDeailAdapter(Context mContext, List<SettleAccountDealInfo> mSettleAccountDealInfos) {
        this.mContext = mContext;
        this.mSettleAccountDealInfos = mSettleAccountDealInfos;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mSettleAccountDealInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mSettleAccountDealInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_settle_deal_item, null);
            holder = new ViewHolder();
            holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
            holder.settle_data = (TextView) convertView.findViewById(R.id.settle_data);
            holder.settle_point = (TextView) convertView.findViewById(R.id.settle_point);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Record fields map to views as follows: CARDPAN to tv_phone, TXNAMOUNT to tv_point, MNAMT
        // to settle_point, TXNDAY to tv_data and SCHEDULESETTLEDATE to settle_data.
        SettleAccountDealInfo settleinfo = mSettleAccountDealInfos.get(position);
        String tv_phone = settleinfo.getCARDPAN();
        String tv_point = settleinfo.getTXNAMOUNT();
        String settel_point = settleinfo.getMNAMT();
        String tv_data = settleinfo.getTXNDAY();
        String settel_data = settleinfo.getSCHEDULESETTLEDATE();
        holder.tv_phone.setText(tv_phone);
        holder.tv_point.setText(tv_point);
        holder.tv_data.setText(tv_data);
        holder.settle_data.setText(settel_data);
        holder.settle_point.setText(settel_point);
        return convertView;
    }

    /**
     * Caches the five text views of one row; it is stored as the row's tag and read back when the
     * row is recycled.
     */
    private class ViewHolder {
        TextView tv_phone = null;
        TextView tv_point = null;
        TextView settle_point = null;
        TextView tv_data = null;
        TextView settle_data = null;
    }
}
