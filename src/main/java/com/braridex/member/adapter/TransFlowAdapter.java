/*
 * Shows transaction records from the public flowInfos list, one row each. Every row has a masked
 * card code, an amount whose unit depends on the card type, the date, and readable transaction and
 * payment types. getView turns the code strings into labels through getTransType and getPayType,
 * which use the context passed to the constructor.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.TransFlowInfo;

import java.util.ArrayList;

public class TransFlowAdapter extends BaseAdapter {

    public ArrayList<TransFlowInfo> flowInfos = new ArrayList<TransFlowInfo>();
    private LayoutInflater inflater;
    private Context mContext;

    public TransFlowAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return flowInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return flowInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The inflater is fetched only when a new row must be built; a recycled row brings its
            // holder back from the tag.
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.trans_flow_item, null);
            holder = new ViewHolder();
            holder.cardcode = (TextView) convertView.findViewById(R.id.cardcode);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.transdate = (TextView) convertView.findViewById(R.id.transdate);
            holder.transtype = (TextView) convertView.findViewById(R.id.transtype);
            holder.paytype = (TextView) convertView.findViewById(R.id.paytype);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String cardcode = flowInfos.get(position).getCardCode();
        String amount = flowInfos.get(position).getAmount();
        String transdate = flowInfos.get(position).getTransDate();
        String transtype = flowInfos.get(position).getTransType();
        String paytype = flowInfos.get(position).getPayType();


        // Card type "0" gives the amount a count unit (次) and any other type gives yuan (元), so
        // "5" reads "5次" or "5元". Both branches set the same colour. A null card type throws
        // NullPointerException.
        if (flowInfos.get(position).getCardType().equals("0")) {
            holder.amount.setText(amount+"次");
            holder.amount.setTextColor(-39373);
        }else {
            holder.amount.setText(amount + "元");
            holder.amount.setTextColor(-39373);
        }
        // The code keeps its first six and last four characters around "****", so
        // "6222021234567890" becomes "622202****7890". It needs at least six characters; a shorter
        // code makes substring throw.
        String bankCard = cardcode.substring(0,6) + "****" +
                cardcode.substring(cardcode.length() - 4, cardcode.length());
        holder.cardcode.setText(bankCard);
        holder.transdate.setText(transdate);
        holder.transtype.setText(getTransType(transtype));
        holder.paytype.setText(getPayType(paytype));

        return convertView;
    }

    static class ViewHolder {
        TextView cardcode, amount,
                transdate, transtype, paytype;
    }


    /**
     * Maps codes "0" to "4" to consumption, recharge, refund, coupon return (退券) and activation
     * (激活). Codes "3" and "4" use inline text rather than resources. Any other code returns null,
     * and a null code throws NullPointerException.
     */
    private String getTransType(String type) {
        String setType = null;
        if (type.equals("0")) {
            setType = mContext.getString(R.string.consumption);
        } else if (type.equals("1")) {
            setType = mContext.getString(R.string.recharge);
        } else if (type.equals("2")) {
            setType = mContext.getString(R.string.refund);
        } else if (type.equals("3")) {
            setType = "退券";
        } else if (type.equals("4")) {
            setType = "激活";
        }
        return setType;
    }

    /**
     * Maps payment codes "0" to "4" onto the matching pay_type string resources. Any other code
     * returns null, which setText shows as an empty label, and a null code throws
     * NullPointerException.
     */
    private String getPayType(String type) {
        String setpayType = null;
        if (type.equals("0")) {
            setpayType = mContext.getString(R.string.pay_type01);
        } else if (type.equals("1")) {
            setpayType = mContext.getString(R.string.pay_type11);
        } else if (type.equals("2")) {
            setpayType = mContext.getString(R.string.pay_type21);
        } else if (type.equals("3")) {
            setpayType = mContext.getString(R.string.pay_type31);
        } else if (type.equals("4")) {
            setpayType = mContext.getString(R.string.pay_type41);
        }
        return setpayType;
    }


}
