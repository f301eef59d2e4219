/*
 * Displays a list of HistertorInfo records in an Android list, one row per record. getView reuses
 * a recycled row when one is passed in. Otherwise it inflates activity_histertor_item and caches
 * its four TextViews in a ViewHolder, kept as the row's tag. It then fills the row from the record
 * at that position: masked card number, day, upload-state label and amount with the yuan suffix.
 * The list is read on every call, so the count and the rows reflect whatever it holds at that
 * moment.
 */
package com.braridex.reconciliation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.reconciliation.model.HistertorInfo;

import java.util.List;

/**
 * 历史交易明细数据适配器
 */
public class HistertorAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    public List<HistertorInfo> histertorInfos;

    public HistertorAdapter() {
    }

    /**
     * Keeps the caller's list itself rather than a copy; the inflater is built once from the same
     * context.
     */
    public HistertorAdapter(Context mContext, List<HistertorInfo> histertorInfos) {
        this.mContext = mContext;
        this.histertorInfos = histertorInfos;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return histertorInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return histertorInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id moves to another record when records are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.activity_histertor_item,
                    null
            );
            viewHolder = new ViewHolder();
            viewHolder.tv_CARDPAN = (TextView) convertView
                    .findViewById(R.id.tv_CARDPAN);
            viewHolder.tv_TXNDAY = (TextView) convertView
                    .findViewById(R.id.tv_TXNDAY);
            viewHolder.tv_TXNAMOUNT = (TextView) convertView
                    .findViewById(R.id.tv_TXNAMOUNT);
            viewHolder.tv_IFUPLOAD = (TextView) convertView
                    .findViewById(R.id.tv_IFUPLOAD);
            convertView.setTag(viewHolder);
        } else {
            // Recycled rows were built by the branch above, so their tag holds the ViewHolder
            // created there.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HistertorInfo info = histertorInfos.get(position);
        String CARDPAN = info.getCARDPAN();
        String TXNDAY = info.getTXNDAY();
        String TXNAMOUNT = info.getTXNAMOUNT();
        String IFUPLOAD = info.getIFUPLOAD();

        if (CARDPAN != null) {
            // Keeps the first six and last four characters, e.g. "1234567890123456" becomes
            // "123456******3456". A non-null value under six characters makes substring throw, and
            // a null one leaves a recycled row's old text.
            String maskedPan = CARDPAN.substring(0, 6) + "******" + CARDPAN.substring(CARDPAN.length() - 4, CARDPAN.length());
            viewHolder.tv_CARDPAN.setText(maskedPan);
        }
        viewHolder.tv_TXNDAY.setText(TXNDAY);
        // A null IFUPLOAD leaves the label text and visibility of a recycled row unchanged; any
        // value other than "0" or "2" (e.g. "1", uploaded) shows an empty label.
        if (IFUPLOAD != null) {
            if (IFUPLOAD.equals("0")) {
                viewHolder.tv_IFUPLOAD.setText(R.string.not_upload);
            } else if (IFUPLOAD.equals("2")) {
                viewHolder.tv_IFUPLOAD.setText(R.string.return_back);
            } else {
                viewHolder.tv_IFUPLOAD.setText("");
            }
            viewHolder.tv_IFUPLOAD.setVisibility(View.VISIBLE);
        }
        viewHolder.tv_TXNAMOUNT.setText(TXNAMOUNT + mContext.getString(R.string.yuan));


        return convertView;
    }

    private class ViewHolder {
        TextView tv_CARDPAN = null;
        TextView tv_TXNDAY = null;
        TextView tv_TXNAMOUNT = null;
        TextView tv_IFUPLOAD = null;
    }


}
