package com.braridex.valuecard.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.valuecard.model.HuiDishesUploadBean;

import java.util.ArrayList;

/**
 * 菜品分类列表适配器: 每行分类名、菜品数, "上传菜品" 和 "删除" 按钮交给 solveItemOperate 处理。
 */
public class HuiDishesUploadAdapter extends BaseAdapter {

	/** 行内按钮的处理 */
	public interface solveItemOperate {
		void deleteDish(String dishCategoryId, int position);

		void upLoadDish(int position);
	}

	/**
	 * Public: callers fill this list and then call notifyDataSetChanged.
	 */
	public ArrayList<HuiDishesUploadBean> listBean = new ArrayList<HuiDishesUploadBean>();
	private LayoutInflater inflater;
	private Handler handler;
	private solveItemOperate operate;

	public HuiDishesUploadAdapter(Context context, Handler handler, solveItemOperate operate) {
		this.inflater = LayoutInflater.from(context);
		this.handler = handler;
		this.operate = operate;
	}

	@Override
	public int getCount() {
		return listBean.size();
	}

	@Override
	public HuiDishesUploadBean getItem(int position) {
		return listBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Holder pattern: rows are inflated once and reused, with the child views kept in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_hui_dishes_upload, null);
			holder = new ViewHolder();
			holder.dishClass = (TextView) convertView.findViewById(R.id.tv_dish_class);
			holder.count = (TextView) convertView.findViewById(R.id.tv_dish_count);
			holder.upload = (Button) convertView.findViewById(R.id.btn_upload_dish);
			holder.delete = (Button) convertView.findViewById(R.id.btn_delete_dish);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HuiDishesUploadBean bean = listBean.get(position);
		holder.dishClass.setText(bean.getDishClass());
		// A null count shows blank, not "null道菜".
		holder.count.setText(bean.getCount() == null ? "" : bean.getCount() + "道菜");
		// Listeners are set again on every bind, because a recycled row would otherwise keep the
		// position of its earlier item.
		holder.upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operate.upLoadDish(position);
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the category id for the request and the position so the caller can drop
				// the row.
				operate.deleteDish(bean.getId(), position);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView dishClass, count;
		Button upload, delete;
	}
}
