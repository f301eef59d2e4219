/*
 * Lists plain strings, one per row, reusing the city_list_item row layout.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;

import java.util.List;

/**
 * 商圈列表
 */
public class LandmarkAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> list;

    public LandmarkAdapter(Context context, List<String> list) {
        this.mContext = context;
        // The list is kept by reference, not copied, so the caller's later edits show after
        // notifyDataSetChanged.
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. With a count of 0 the list view never calls getItem or
        // getView, so those two do not need their own null checks.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.city_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.city_item_title)).setText(list.get(position));
        return convertView;
    }
}
