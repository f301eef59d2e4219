/*
 * Shows the banks in mBankList as rows of logo and name. Row views are recycled with a ViewHolder
 * so a reused row skips the findViewById lookups. Callers fill the public list directly and then
 * need to call notifyDataSetChanged, since the adapter never notifies itself.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.BankBean;
import com.braridex.member.utils.cache.ImageLoader;

import java.util.ArrayList;

/**
 * 银行列表: logo and name of each bank.
 */
public class ChangBankAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * getCount, getItem and getView all read this list, so its contents and order define the rows.
     */
    public ArrayList<BankBean> mBankList = new ArrayList<BankBean>();

    public ChangBankAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mBankList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_changed_bank, parent, false);
            holder = new ViewHolder();
            holder.bankImg = (ImageView) convertView.findViewById(R.id.bank_img);
            holder.bankName = (TextView) convertView.findViewById(R.id.tv_bank);
            // Keeping the holder in the tag lets a recycled convertView bring its child references
            // along.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BankBean bean = mBankList.get(position);
        holder.bankName.setText(bean.getPaymentBank());
        // Runs on every bind, not only after inflation, because a recycled row arrives still
        // showing another bank's name and logo.
        ImageLoader.getInstance(mContext).DisplayImage(bean.getPaymentBankImg(), holder.bankImg, false);
        return convertView;
    }

    static class ViewHolder {
        ImageView bankImg;
        TextView bankName;
    }
}
