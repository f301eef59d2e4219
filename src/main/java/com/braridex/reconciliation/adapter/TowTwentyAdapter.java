/*
 * Binds TowTwentyInfo records to numbered list rows that show a one-based row number and the
 * TXNAMOUNT, MID and RNAME strings of each record. The list view drives it by calling getCount and
 * then getView per visible position. A row is inflated from tow_twenty_item only when no recycled
 * view is given; its four text views are cached in a ViewHolder stored as the tag and reused
 * afterwards. The number shown reflects list order, not any value in the record.
 */
package com.braridex.reconciliation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.reconciliation.model.TowTwentyInfo;

import java.util.List;

public class TowTwentyAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    public List<TowTwentyInfo> towTwentyInfos;

    public TowTwentyAdapter() {
    }

    /**
     * The inflater is created once from the context and used for every row.
     */
    public TowTwentyAdapter(Context mContext, List<TowTwentyInfo> towTwentyInfos) {
        this.mContext = mContext;
        this.towTwentyInfos = towTwentyInfos;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return towTwentyInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return towTwentyInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tow_twenty_item, null);
            holder = new ViewHolder();
            holder.tv_txnamount = (TextView) convertView.findViewById(R.id.tv_txnamount);
            holder.tv_mid = (TextView) convertView.findViewById(R.id.tv_mid);
            holder.tv_rname = (TextView) convertView.findViewById(R.id.tv_rname);
            holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TowTwentyInfo towTwentyInfo = towTwentyInfos.get(position);
        // Integer addition runs before the string join: position 0 is shown as "1", position 9 as
        // "10".
        holder.tv_id.setText(position + 1+"");
        String txnamount = towTwentyInfo.getTXNAMOUNT();
        String mid = towTwentyInfo.getMID();
        String rname = towTwentyInfo.getRNAME();
        holder.tv_txnamount.setText(txnamount);
        holder.tv_mid.setText(mid);
        holder.tv_rname.setText(rname);
        return convertView;
    }

    public class ViewHolder {
        TextView tv_id = null;
        TextView tv_txnamount = null;
        TextView tv_mid = null;
        TextView tv_rname = null;
    }
}
