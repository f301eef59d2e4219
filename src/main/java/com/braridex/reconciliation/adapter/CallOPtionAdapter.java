/*
 * Binds a list of CallOptionInfo records to rows of an Android list view, one row per record, each
 * row showing the MER_NAME, TODAYTRAING, YESTERDAYTRADING and GAINS strings of its record. The
 * list view asks getCount for the row total and then calls getView for each visible position.
 * getView inflates a row only when the framework has no recycled view to offer, caches the row's
 * text views in a ViewHolder stored as the view tag, and reads that holder back on reuse. The list
 * is kept by reference in a public field, so callers that change it should call
 * notifyDataSetChanged.
 */
package com.braridex.reconciliation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.reconciliation.model.CallOptionInfo;

import java.util.List;

/**
 * 商户交易
 */
public class CallOPtionAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    public List<CallOptionInfo> mcCallOptionInfos;

    /**
     * Leaves the context, inflater and list unset.
     */
    public CallOPtionAdapter() {
    }

    /**
     * The inflater is built once from the given context and reused for every row.
     */
    public CallOPtionAdapter(Context mContext, List<CallOptionInfo> mcCallOptionInfos) {
        this.mContext = mContext;
        this.mcCallOptionInfos = mcCallOptionInfos;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mcCallOptionInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mcCallOptionInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when items before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_call_option, null);
            holder = new ViewHolder();
            holder.tv_MER_NAME = (TextView) convertView.findViewById(R.id.tv_MER_NAME);
            holder.tv_TODAYTRAING = (TextView) convertView.findViewById(R.id.tv_TODAYTRAING);
            holder.tv_YESTERDAYTRADING = (TextView) convertView.findViewById(R.id.tv_YESTERDAYTRADING);
            holder.tv_GAINS = (TextView) convertView.findViewById(R.id.tv_GAINS);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CallOptionInfo callOptionInfo = mcCallOptionInfos.get(position);
        String MER_NAME = callOptionInfo.getMER_NAME();
        String TODAYTRAING = callOptionInfo.getTODAYTRAING();
        String YESTERDAYTRADING = callOptionInfo.getYESTERDAYTRADING();
        String GAINS = callOptionInfo.getGAINS();
        holder.tv_MER_NAME.setText(MER_NAME);
        holder.tv_TODAYTRAING.setText(TODAYTRAING);
        holder.tv_YESTERDAYTRADING.setText(YESTERDAYTRADING);
        // A percent sign is appended to the raw string, e.g. "3.5" is shown as "3.5%".
        holder.tv_GAINS.setText(GAINS + "%");
        return convertView;
    }

    public class ViewHolder {
        TextView tv_MER_NAME = null;
        TextView tv_TODAYTRAING = null;
        TextView tv_YESTERDAYTRADING = null;
        TextView tv_GAINS = null;
    }
}
