/*
 * Binds Voucher entries to item_voucher_manage_mode rows, showing a 1-based number, coupon code,
 * amount and coupon name. The owner fills listVoucherMode, and the list widget pulls rows through
 * getView. getView inflates a row only when none is recycled and keeps the row's views in a
 * ViewHolder tag.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.Voucher;

import java.util.ArrayList;

/**
 * 描述:优惠券适配器
 *
 */
public class ManageVoucherAdapter extends BaseAdapter {
    /**
     * Created empty in the constructor, so getCount returns 0 until the owner adds vouchers and
     * calls notifyDataSetChanged.
     */
    public ArrayList<Voucher> listVoucherMode;
    private Context context;
    private Handler handler;

    public ManageVoucherAdapter(Context context) {
        listVoucherMode = new ArrayList<>();
        this.context = context;
    }
    @Override
    public int getCount() {
        return listVoucherMode.size();
    }

    @Override
    public Object getItem(int position) {
        return listVoucherMode.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The holder is built, filled and tagged onto each new row. Later calls for that recycled
        // row read it back instead of looking the views up again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_voucher_manage_mode, null);
            viewHolder.tvVoucherName = (TextView) convertView.findViewById(R.id.tv_voucher_name);
            viewHolder.tvVoucherMoney = (TextView) convertView.findViewById(R.id.tv_voucher_money);
            viewHolder.tvVoucherCode = (TextView) convertView.findViewById(R.id.tv_voucher_code);
            viewHolder.tvVoucherID = (TextView) convertView.findViewById(R.id.tv_id); 
            viewHolder.tvSendVoucher =(TextView) convertView.findViewById(R.id.bt_send_voucher);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String Amount = listVoucherMode.get(position).getAmount();
        String couponName = listVoucherMode.get(position).getCouponName();
        String couponCode = listVoucherMode.get(position).getCouponCode();
        listVoucherMode.get(position).getTv_id();
        // The addition runs before the conversion to text, so position 0 shows "1".
        viewHolder.tvVoucherID.setText((position+1)+"");
        // Code, amount and name are written on every call, so a recycled row never shows a
        // previous voucher's values.
        viewHolder.tvVoucherCode.setText(couponCode);
        viewHolder.tvVoucherMoney.setText(Amount);
        viewHolder.tvVoucherName.setText(couponName);
        return convertView;
    }

    class ViewHolder {
        TextView tvVoucherName,tvVoucherID;
        private TextView tvVoucherCode,tvVoucherMoney;
        private TextView tvSendVoucher;
}


}
