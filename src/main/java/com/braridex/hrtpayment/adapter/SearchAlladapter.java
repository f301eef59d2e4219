/*
 * Fills a transaction list from MposInfo records, one row per record showing a masked card number,
 * a date string, a type label and an amount in yuan. getView recycles rows through a tag holder
 * and derives every displayed value from the record on each call. getCount, getView and the
 * resource lookups depend on the two-argument constructor having set the list, context and
 * inflater.
 */
package com.braridex.hrtpayment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.hrtpayment.SQLiteDBOpenHelper.MposInfo;

import java.util.Calendar;
import java.util.List;

public class SearchAlladapter extends BaseAdapter {
	private Context mContext;
	public List<MposInfo> mposInfos;
	private  LayoutInflater inflater;

	public SearchAlladapter() {
		
	}

	public SearchAlladapter(Context mContext, List<MposInfo> mposInfos) {
		super();
		this.mContext = mContext;
		this.mposInfos = mposInfos;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mposInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mposInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		MposInfo ma = null;
		// Placeholder only; it is replaced by the record's type before it is read.
		int type = 1;
		String time = null;
		String newAmt;
		String start=null,centerString=null,endString=null;
		String new_panString="";


		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mpos_activity_searchall_item,null);
			holder = new ViewHolder();
			holder.pan = (TextView) convertView.findViewById(R.id.pan);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.account = (TextView) convertView.findViewById(R.id.account);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ma = mposInfos.get(position);
		String pan = ma.getPan();
		// Mask the card number, keeping the first six and last four digits
		start = pan.substring(0, 6);
		endString = pan.substring(pan.length()-4, pan.length());
		centerString = "******";
		new_panString =  start + centerString +endString;
		type = ma.getType();
		holder.pan.setText(new_panString);
		Calendar mCalendar = Calendar.getInstance();
		time = ma.getTime();
		// Times of ten characters or fewer keep their first four characters behind the current year,
		// so "0315..." becomes "<year>0315". Longer times keep their first eight characters.
		if(time.length() <= 10){
			time = mCalendar.get(Calendar.YEAR)+time.substring(0,4);
		}else{
			// For example, "20240315123045" is shown as "20240315".
			time = time.substring(0,8);
		}
		
		holder.date.setText(time);
		// A type other than 1, 2 or 4 leaves the label text that a recycled row already had.
		if (type == 1) {
			holder.type.setText(R.string.sale);
		} else if (type == 2) {
			holder.type.setText(R.string.revoke);
		}else if (type == 4) {
			// Unlike the other two labels, this one is a literal string rather than a string
			// resource.
			holder.type.setText("快速消费");
		}
		// Amount is stored in cents
		newAmt = String.format("%.2f", ma.amt / 100.0);
		holder.account.setText(newAmt + mContext.getString(R.string.yuan));
		return convertView;
	}

	private class ViewHolder {
		TextView pan = null;
		TextView type = null;
		TextView date = null;
		TextView account = null;
	}

}
