/*
 * Backs a list of FAQ sections. Each row shows one KFFAQSectionEntity's section title in black,
 * and tapping a row opens KFFAQActivity for that section through FAQSectionClickListener. Rows are
 * inflated once and then recycled, with an FAQViewHolder kept in the view tag so later binds skip
 * the id lookups.
 */
package com.zaltetro.lib.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltetro.lib.ui.entity.KFFAQSectionEntity;
import com.zaltetro.lib.utils.KFResUtil;

import java.util.List;

public class FAQSectionAdapter extends BaseAdapter {
	
	Context context;
	private LayoutInflater inflater;
	/**
	 * Raw list in which every element must be a KFFAQSectionEntity, since getView casts each item
	 * without a check.
	 */
	private List entities;

	public FAQSectionAdapter(Context context, List entities){
		this.context = context;
		this.entities = entities;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FAQViewHolder holder;
		
		if(convertView == null){
			// Inflated with a null parent, so the layout file's root layout_* attributes are
			// ignored and the ListView supplies the row's layout params.
			convertView = inflater.inflate(KFResUtil.getResofR(context).getLayout("zaltetro_faq_section_item_layout"), null);
			holder = new FAQViewHolder();
			holder.sectionText = (TextView) convertView.findViewById(KFResUtil.getResofR(context).getId("faq_section"));
			convertView.setTag(holder);
		}else{
			holder = (FAQViewHolder) convertView.getTag();
		}
		final KFFAQSectionEntity entity = (KFFAQSectionEntity) entities.get(position);
		
		holder.sectionText.setTextColor(Color.BLACK);
		holder.sectionText.setText(entity.getSection());

	    // Listeners are replaced on every bind, so a recycled row opens the section it now shows
	    // and not the one it first held.
	    convertView.setOnClickListener(new FAQSectionClickListener(this, entity));

	    convertView.setOnCreateContextMenuListener(new FAQSectionContextMenuListener(this));
		
		return convertView;
	}

}
