/*
 * List adapter that shows each FAQ entry's question in black text, with one inflated row layout
 * per item. Rows are recycled through FaqViewHolder, so the question view is looked up only when a
 * row is first inflated. Each bind attaches a click listener that opens the detail screen for that
 * entry, and a context-menu listener.
 */
package com.zaltetro.lib.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltetro.lib.ui.entity.KFFAQEntity;
import com.zaltetro.lib.utils.KFResUtil;

import java.util.List;

public class FaqAdapter extends BaseAdapter {

	/**
	 * Package-visible so FaqClickListener can start the detail activity with it.
	 */
	Context context;
	private LayoutInflater inflater;
	/**
	 * Each element is cast to KFFAQEntity in getView.
	 */
	private List items;

	public FaqAdapter(Context context, List list) {
		super();
		this.context = context;
		this.items = list;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

        FaqViewHolder holder = null;
        
		if (convertView == null) {
			convertView = inflater.inflate(KFResUtil.getResofR(context).getLayout("zaltetro_faq_item_layout"), null);
			holder = new FaqViewHolder();

            holder.questionView = (TextView) convertView.findViewById(KFResUtil.getResofR(context).getId("faq_question"));

			convertView.setTag(holder);
		} else {
			holder = (FaqViewHolder) convertView.getTag();
		}

		KFFAQEntity entity = (KFFAQEntity) items.get(position);
		// The color is set on every bind, so a recycled row always shows black text.
		holder.questionView.setTextColor(Color.BLACK);
		holder.questionView.setText(entity.getQuestion());

		// Listeners are replaced on every bind because a recycled row may now show another entry.
		convertView.setOnClickListener(new FaqClickListener(this, entity));
		convertView.setOnCreateContextMenuListener(new FaqMenuListener(this));

		return convertView;
	}
}
