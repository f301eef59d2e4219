/*
 * Shows Member entries as item_member3 rows with user name, cell phone, point value and a 1-based
 * number. The owner fills listData. getView reuses recycled rows through a ViewHolder tag and
 * writes all four text views each time.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.model.Member;
import com.braridex.member.utils.cache.ImageLoader;

import java.util.ArrayList;

/**
 * 描述:会员列表适配器
 *
 */
public class MemberAdapter extends BaseAdapter {

    /**
     * Public list created empty in the constructor. The owner adds members and then calls
     * notifyDataSetChanged.
     */
    public ArrayList<Member> listData;
    private Context mContext;
    private ImageLoader mImageLoader;

    public MemberAdapter(Context context) {
        listData = new ArrayList<Member>();
        mImageLoader = ImageLoader.getInstance(context);
        mContext = context;
    }
    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final and assigned exactly once in each branch, so the compiler checks that
        // every path sets it before use.
        final ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_member3, null);
            viewHolder = new ViewHolder();
            viewHolder.tvAlias = (TextView) convertView.findViewById(R.id.tv_alias1);
            viewHolder.tvPoint = (TextView) convertView.findViewById(R.id.tv_point1);
            viewHolder.tvTelephone = (TextView) convertView.findViewById(R.id.tv_telephone1);
            viewHolder.tvID = (TextView) convertView.findViewById(R.id.tv_id1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        System.out.println(position+"===============================");
            String alias=listData.get(position).getUserName();
            String telephone=listData.get(position).getCellPhone();
            String point=listData.get(position).getPoint();
            viewHolder.tvAlias.setText(alias);
            viewHolder.tvTelephone.setText(telephone);
            viewHolder.tvPoint.setText(point);
            // position + 1 is computed as an int before the string is appended, so the first
            // member is numbered "1".
            viewHolder.tvID.setText(position+1+"");
        return convertView;
    }

    static class ViewHolder {
        TextView tvAlias,tvTelephone,tvPoint,tvID;
    }


}
