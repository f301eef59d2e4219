/*
 * Binds each ScoreRecord in the public listRecord to a row of point amount, date and type text.
 * The owner of the adapter fills the list directly, and the row position serves as the item ID.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.ScoreRecord;

import java.util.ArrayList;

public class ScoreRecordAdapter extends BaseAdapter{
    private Context context ;
    public ArrayList<ScoreRecord> listRecord = new ArrayList<ScoreRecord>();

    public  ScoreRecordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return listRecord.size();
    }

    @Override
    public Object getItem(int position) {
        return listRecord.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null ;
        // The layout is inflated and its three text views looked up only when no recycled row is
        // offered. The holder is kept in the view's tag so that later binds skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
            convertView = inflater.inflate(R.layout.item_score_record,null) ;
            viewHolder = new ViewHolder();
            viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money_item_score_record);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time_item_score_record);
            viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type_item_score_record);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag() ;
        }
        // Each getter's value is shown as returned, without formatting.
        ScoreRecord r = listRecord.get(position) ;
        viewHolder.tv_money.setText(r.getPointAmount());
        viewHolder.tv_time.setText(r.getDate());
        viewHolder.tv_type.setText(r.getType());
        return convertView;
    }

    private class ViewHolder {
        TextView tv_money, tv_time, tv_type;
    }
}
