/*
 * Lists district names, copied from the constructor's list, with at most one highlighted row.
 * setPos stores the selected index and redraws. getView paints that row white with orange text and
 * every other row grey with dark text. pos starts at -1, which matches no row, so nothing is
 * highlighted until setPos is called.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 城区列表; the row at setPos() is highlighted.
 */
public class DistrictAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This is a copy, so later changes to the list passed to the constructor do not appear here.
     */
    public ArrayList<String> list_msg = new ArrayList<String>();
    private int pos = -1;

    public DistrictAdapter(Context context, List<String> list) {
        this.mContext = context;
        // A null list gives an empty adapter instead of an exception.
        if (list != null) {
            list_msg.addAll(list);
        }
    }

    public void setPos(int pos) {
        this.pos = pos;
        // The redraw is needed so that both the old and the new selected rows are rebound with
        // their new colours.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list_msg.size();
    }

    @Override
    public Object getItem(int position) {
        return list_msg.get(position);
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
        TextView title = (TextView) convertView.findViewById(R.id.city_item_title);
        title.setText(list_msg.get(position));
        // Both branches are applied on every bind because a recycled row may still carry the
        // highlight from its previous position.
        convertView.setBackgroundColor(position == pos ? Color.WHITE : Color.parseColor("#F0F0F0"));
        title.setTextColor(position == pos ? Color.parseColor("#FF6633") : Color.parseColor("#333333"));
        return convertView;
    }
}
