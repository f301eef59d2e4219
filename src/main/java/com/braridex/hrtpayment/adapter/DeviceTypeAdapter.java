/*
 * Supplies a list view with thirteen selectable device rows, each pairing a name from
 * PubString.type with the icon resource at the same index. The constructor builds the whole list
 * once and marks one row checked: the requested index, or the first row when that index cannot be
 * read. getView then draws every row from the stored objects, so each radio button shows whatever
 * checked flag its item object holds at the time the row is drawn.
 */
package com.braridex.hrtpayment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.model.DeviceTypeObject;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeAdapter extends BaseAdapter{
	
	/**
	 * Index of the row marked checked when the list is built; it is only read once, inside
	 * createData.
	 */
	private int currentCheckedItem;
	private final LayoutInflater inflater;
	private Context mContext;
	private List<DeviceTypeObject> data;
	
	public DeviceTypeAdapter(Context context, int currentCheck) {
		
		this.mContext = context;
		this.currentCheckedItem = currentCheck;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		createData();
	}
	
	private void createData(){
		
		data = new ArrayList<DeviceTypeObject>();
		
		// Icon order must match the name order in PubString.type, because both arrays are read
		// with the same index.
		int[] getType = new int[]{
				R.drawable.i21,
        		R.drawable.m35,
        		R.drawable.i1210,
        		R.drawable.m368,
        		R.drawable.i21b,
        		R.drawable.me15,
        		R.drawable.m18,
        		R.drawable.anfu,
        		R.drawable.a80_pos,
        		R.drawable.m60_pos,
        		R.drawable.p27_pos,
        		R.drawable.mofang_pos,
        		R.drawable.m7a_pos
		};
		
		// The icon array sets the row count, so PubString.type needs at least thirteen names for
		// the loop to finish.
		int len = getType.length;
		
        for (int i = 0; i < len; i++) {
            data.add(new DeviceTypeObject(PubString.type[i], getType[i]));
        }
        
        // Fall back to the first device when the stored index is out of range
        try {
        	// For example, a stored index of 20 or -1 lands in the catch block, and the first
        	// device is checked instead.
        	data.get(currentCheckedItem).setChecked(true);
		} catch (Exception e) {
			data.get(0).setChecked(true);
		}
        
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		// Checked flags are read from the item objects on each call, so changes made to objects
		// returned by getItem show up once the rows are drawn again.
		DeviceTypeObject object = data.get(position);
		
		// Rows are recycled through the tag holder. Name, icon and checked state are set on every
		// call so a reused row never keeps the previous device's values.
		if(convertView == null){
			viewHolder = new ViewHolder();
			// Passing the parent with false applies the parent's layout parameters without
			// attaching the row, since the list attaches it itself.
			convertView = inflater.inflate(R.layout.device_type_item,
                    parent, false);
			
			viewHolder.name = (TextView) convertView.findViewById(R.id.device_type_item_name);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.device_type_item_text_icon);
			viewHolder.button = (RadioButton) convertView.findViewById(R.id.device_type_item_button);
			
			convertView.setTag(viewHolder);
		}else{	
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.name.setText(object.getName());
		viewHolder.icon.setImageResource(object.getIcon());
		viewHolder.button.setChecked(object.isChecked());
		
		return convertView;
	}
	
	private class ViewHolder{
		
		TextView name;
		RadioButton button;
		ImageView icon;
	}

}
