/*
 * Binds RealTimeInfo records to list rows showing CARDPAN, TXNDATE, TXNAMOUNT and a
 * transaction-type label derived from PROCCODE. As with the other adapters, the list view drives
 * it through getCount and getView. A row is inflated only when no recycled view is passed in, its
 * text views are cached in a ViewHolder kept as the view tag, and recycled rows reuse that holder.
 * getView also uses the stored context to look up string resources and to show a toast, so the
 * context must be able to show one.
 */
package com.braridex.reconciliation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.reconciliation.model.RealTimeInfo;

import java.util.List;

public class RealTimeAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    public List<RealTimeInfo> realTimeInfos;

    public RealTimeAdapter() {
    }

    /**
     * The inflater is built once here and shared by every row this adapter inflates.
     */
    public RealTimeAdapter(Context mContext, List<RealTimeInfo> realTimeInfos) {
        this.mContext = mContext;
        this.realTimeInfos = realTimeInfos;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return realTimeInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return realTimeInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.real_time_item, null);
            holder = new ViewHolder();
            holder.tv_CARDPAN = (TextView) convertView.findViewById(R.id.tv_CARDPAN);
            holder.tv_TXNDATE = (TextView) convertView.findViewById(R.id.tv_TXNDATE);
            holder.tv_TXNAMOUNT = (TextView) convertView.findViewById(R.id.tv_TXNAMOUNT);
            holder.tv_PROCCODE = (TextView) convertView.findViewById(R.id.tv_PROCCODE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RealTimeInfo realTimeInfo = realTimeInfos.get(position);
        String CARDPAN = realTimeInfo.getCARDPAN();
        String TXNDATE = realTimeInfo.getTXNDATE();
        String TXNAMOUNT = realTimeInfo.getTXNAMOUNT();
        String PROCCODE = realTimeInfo.getPROCCODE();
        holder.tv_CARDPAN.setText(CARDPAN);
        holder.tv_TXNDATE.setText(TXNDATE);
        // The amount is the raw string followed by the R.string.yuan resource, read from the
        // context on every bind.
        holder.tv_TXNAMOUNT.setText(TXNAMOUNT + mContext.getString(R.string.yuan));
        if (PROCCODE != null) {
            // Code "000000" selects the sale label and "200000" selects the revoke label; the
            // label is set by resource id.
            if (PROCCODE.equals("000000")) {
                holder.tv_PROCCODE.setText(R.string.sale);
            } else if (PROCCODE.equals("200000")) {
                holder.tv_PROCCODE.setText(R.string.revoke);
            }
        } else {
            // The toast fires on each bind of such a row, so scrolling it out of view and back
            // shows it again.
            Toast.makeText(mContext, R.string.null_sale_type, Toast.LENGTH_SHORT).show();
        }
        return convertView;
    }

    /**
     * Holds the four text views found once per inflated row, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView tv_CARDPAN = null;
        TextView tv_TXNDATE = null;
        TextView tv_TXNAMOUNT = null;
        TextView tv_PROCCODE = null;
    }
}
