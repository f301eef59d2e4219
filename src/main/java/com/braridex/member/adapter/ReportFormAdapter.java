/*
 * Shows one row per ReporFormBean from listBean: member alias, phone, consumption amount and
 * consumption count. Callers fill the public list and then call notifyDataSetChanged. Row views
 * are reused, but each bind looks all four TextViews up by id again.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.utils.ReporFormBean;

import java.util.ArrayList;

/**
 * 会员报表: member, phone, amount and number of consumptions.
 */
public class ReportFormAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This is the only data source: getCount, getItem and getView all index into it, so positions
     * must stay within its size.
     */
    public ArrayList<ReporFormBean> listBean = new ArrayList<ReporFormBean>();

    public ReportFormAdapter(Context context) {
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
        if (convertView == null) {
            // A row layout is inflated only when the list offers no recycled view.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.report_form_item, parent, false);
        }
        // Every field is set on each bind, so no text is left over from the row's previous
        // position.
        ReporFormBean bean = listBean.get(position);
        ((TextView) convertView.findViewById(R.id.tv_mem_name)).setText(bean.getUserAlias());
        ((TextView) convertView.findViewById(R.id.tv_telephone)).setText(bean.getCellPhone());
        ((TextView) convertView.findViewById(R.id.tv_cosume_amount)).setText(bean.getConsumeAmount());
        ((TextView) convertView.findViewById(R.id.tv_number)).setText(bean.getConsumeCount());
        return convertView;
    }
}
