/*
 * Binds TodaySettleAccountInfo records to numbered list rows, each showing a one-based row number
 * plus the CARDPAN, TXNAMOUNT, PRFITS and TXNDAY strings of its record. The list view calls
 * getCount for the row total and getView for each visible position. A row is inflated only when no
 * recycled view is passed in; its text views are then found once and kept in a ViewHolder set as
 * the tag. The row number comes from the position rather than from the record, so it always counts
 * rows in list order.
 */
package com.braridex.reconciliation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.reconciliation.model.TodaySettleAccountInfo;

import java.util.List;

public class TodaySettleAccountAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    public List<TodaySettleAccountInfo> mTodaySettleAccountInfos;

    public TodaySettleAccountAdapter() {
    }

    /**
     * The inflater is made once here and reused for every row.
     */
    public TodaySettleAccountAdapter(Context mContext, List<TodaySettleAccountInfo> mTodaySettleAccountInfos) {
        this.mContext = mContext;
        this.mTodaySettleAccountInfos = mTodaySettleAccountInfos;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mTodaySettleAccountInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mTodaySettleAccountInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id, so ids are not tied to particular records.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_today_settle_item, null);
            holder = new ViewHolder();
            holder.tv_CARDPAN = (TextView) convertView.findViewById(R.id.tv_CARDPAN);
            holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
            holder.tv_PRFITS = (TextView) convertView.findViewById(R.id.tv_PRFITS);
            holder.tv_TXNAMOUNT = (TextView) convertView.findViewById(R.id.tv_TXNAMOUNT);
            holder.tv_TXNDAY = (TextView) convertView.findViewById(R.id.tv_TXNDAY);
            convertView.setTag(holder);
        } else

        {
            holder = (ViewHolder) convertView.getTag();
        }
        TodaySettleAccountInfo todaySettleAccountInfo = mTodaySettleAccountInfos.get(position);
        String CARDPAN = todaySettleAccountInfo.getCARDPAN();
        String TXNAMOUNT = todaySettleAccountInfo.getTXNAMOUNT();
        String PRFITS = todaySettleAccountInfo.getPRFITS();
        String TXNDAY = todaySettleAccountInfo.getTXNDAY();

        // Java evaluates left to right, so the integer sum is done before the string join:
        // position 4 gives 5 and then "5", not "41".
        holder.tv_id.setText(position + 1 + "");
        holder.tv_CARDPAN.setText(CARDPAN);
        holder.tv_PRFITS.setText(PRFITS);
        holder.tv_TXNAMOUNT.setText(TXNAMOUNT);
        holder.tv_TXNDAY.setText(TXNDAY);
        return convertView;
    }

    /**
     * Holds the five text views of one row so a recycled row needs no further findViewById calls.
     */
    public class ViewHolder {
        TextView tv_id = null;
        TextView tv_CARDPAN = null;
        TextView tv_TXNAMOUNT = null;
        TextView tv_PRFITS = null;
        TextView tv_TXNDAY = null;
    }
}
