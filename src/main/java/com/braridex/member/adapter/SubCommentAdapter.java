/*
 * Lists the replies under a comment, each row showing the reply text and the replier's name. The
 * caller fills the public reply list. Rows are inflated once, and their views are cached in a
 * ViewHolder tag for reuse.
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
import com.braridex.member.model.Reply;

import java.util.ArrayList;

public class SubCommentAdapter extends BaseAdapter {

	/**
	 * Created empty in the constructor, so the adapter starts with zero rows until the caller adds
	 * replies.
	 */
	public ArrayList<Reply> listSubComment;
	private Context context;

	public SubCommentAdapter(Context context) {
		listSubComment = new ArrayList<Reply>();
		this.context = context;
	}

	@Override
	public int getCount() {
		return listSubComment.size();
	}

	@Override
	public Object getItem(int position) {
		return listSubComment.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		final ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			// The inflater is looked up each time a new row is created and is not kept as a field.
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = mInflater.inflate(R.layout.item_member_subcomment,
					null);
			holder.tv_item_sub_content = (TextView) contentView
					.findViewById(R.id.tv_item_member_sub_content);
			holder.tv_item_sub_name = (TextView) contentView
					.findViewById(R.id.tv_item_member_sub_name);
			holder.iv_item_sub_head = (ImageView) contentView
					.findViewById(R.id.iv_item_member_sub_head);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		// Only the content and the name are taken from the reply. Both are set on every bind, so
		// recycled rows show the current reply's text.
		Reply comment = listSubComment.get(position);
		holder.tv_item_sub_content.setText(comment.getContent());
		holder.tv_item_sub_name.setText(comment.getName());

		return contentView;
	}

	private class ViewHolder {
		private TextView tv_item_sub_name, tv_item_sub_content,
				tv_item_sub_time;
		private ImageView iv_item_sub_head, iv_item_sub_delete;
	}
	
}
