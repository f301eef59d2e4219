/*
 * Backs an Android list of Bluetooth device entries with an in-memory list of strings, one row per
 * string. Callers fill it through clear, addDevice or addList, each of which refreshes attached
 * views; getView then binds the string at each position into a row's name label.
 */
package com.braridex.hrtpayment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;

import java.util.ArrayList;
import java.util.List;

public class BluetoothAdapter extends BaseAdapter {
    private Context context;
    /**
     * Display strings in row order; created empty by the constructor and never replaced.
     */
    private List<String> deviceInfos;

    public BluetoothAdapter(Context context) {
        this.context = context;
        deviceInfos = new ArrayList<>();
    }

    public void clear() {
        deviceInfos.clear();
        notifyDataSetChanged();
    }

    public void addDevice(String deviceInfo) {
        this.deviceInfos.add(deviceInfo);
        notifyDataSetChanged();
    }

    /**
     * Replaces rather than appends: the old entries are dropped, then mlist's elements are copied,
     * so later changes to mlist don't reach the adapter.
     */
    public void addList(List<String> mlist) {
        if (deviceInfos != null) {
            deviceInfos.clear();
            this.deviceInfos.addAll(mlist);
            notifyDataSetChanged();
        }
    }

    public String getDeviceInfo(int position) {
        return deviceInfos.get(position);
    }

    @Override
    public int getCount() {
        return deviceInfos.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mpos_choose_bluetooth_item, null);
            TextView tvPosName = (TextView) convertView.findViewById(R.id.tv_qpos_name);
            tvPosName.setText(deviceInfos.get(position));
            TextView tvBondStatus = (TextView) convertView.findViewById(R.id.tv_bond_status);
        } else {
            // A recycled row may still show another position's text, so the label is rebound every
            // time.
            TextView tvPosName = (TextView) convertView.findViewById(R.id.tv_qpos_name);
            tvPosName.setText(deviceInfos.get(position));
            TextView tvBondStatus = (TextView) convertView.findViewById(R.id.tv_bond_status);
        }


        return convertView;
    }

}
