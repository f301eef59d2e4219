/*
 * Lists value cards parsed from JSON, one JSONObject per row, and lets the user start activation
 * through a caller's Handler. getView binds the card name and picks the active or already-active
 * button from cardID. It then builds a rules text from the cardRules array under a card-type
 * label. Pressing the active button posts a Message whose arg1 is the row position, an index into
 * the list given to the constructor.
 */
package com.braridex.member.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.braridex.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyAdaper extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<JSONObject> list = new ArrayList<>();
	private Context context;
	private Handler handler;

	/**
	 * The caller's list is kept by reference, so changes the caller makes to it are what getCount
	 * and getView read.
	 */
	public MyAdaper(Context context, ArrayList<JSONObject> list, Handler handler) {
		this.handler = handler;
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_valuecard_list, null);
			viewHolder.tv_valuecard_name = (TextView) convertView
					.findViewById(R.id.tv_valuecard_name);
			viewHolder.tv_rules = (TextView) convertView
					.findViewById(R.id.tv_valuecard_rules);
			viewHolder.btn_active = (Button) convertView
					.findViewById(R.id.btn_active);
			viewHolder.btn_already_active = (Button) convertView
					.findViewById(R.id.btn_already_active);

			viewHolder.position = position;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		// The listener is replaced on every bind, because a recycled row would otherwise send the
		// position it was first built for.
		viewHolder.btn_active.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.arg1 = position;
				handler.sendMessage(message);
			}
		});

		// A JSONException from any missing key is caught below, leaving the row filled only up to
		// the field that failed.
		try {
			JSONObject jsonObject = list.get(position);
			viewHolder.tv_valuecard_name.setText(jsonObject
					.getString("cardName"));

			// cardID "0" means no card yet, so only the activate button shows. Any other id shows
			// the already-active button instead.
			if (!"0".equals(jsonObject.getString("cardID"))) {
				viewHolder.btn_already_active.setVisibility(View.VISIBLE);
				viewHolder.btn_active.setVisibility(View.GONE);
			} else {
				viewHolder.btn_already_active.setVisibility(View.GONE);
				viewHolder.btn_active.setVisibility(View.VISIBLE);
			}

			StringBuffer stringBuffer = new StringBuffer();
			String unit = null;
			// Each rule adds one line. Gift type "1" counts in 次, and any other or missing type
			// counts in 元. For example, baseAmt "100", giftCardName "A", giftAmt "10" and no type
			// give "充值 100元 ，赠送A10元" and a newline.
			for (int i = 0; i < jsonObject.getJSONArray("cardRules").length(); i++) {
				JSONObject rulesJsonObject = jsonObject
						.getJSONArray("cardRules").getJSONObject(i);
				if (rulesJsonObject.has("giftCardType")) {
					if (rulesJsonObject.getString("giftCardType").equals("1")) {
						unit = "次";
					} else {
						unit = "元";
					}
				}else {
					unit = "元";
				}


				stringBuffer.append("充值 ")
						.append(rulesJsonObject.getString("baseAmt")+"元" + " ，赠送")
						.append(rulesJsonObject.getString("giftCardName"))
						.append(rulesJsonObject.getString("giftAmt")+unit + "\n");

			}

			// "0" labels the card "金额卡" and "1" labels it "次卡"; other values leave the text
			// unchanged. The rules built above follow the label on the next line.
			if (jsonObject.getString("cardType") != null) {
				if (jsonObject.getString("cardType").equals("0")) {
					viewHolder.tv_rules.setText("金额卡");
				}else if (jsonObject.getString("cardType").equals("1")) {
					viewHolder.tv_rules.setText("次卡");
				}
			}
			viewHolder.tv_rules.append("\n" + stringBuffer);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView tv_valuecard_name;
		private TextView tv_rules;
		private Button btn_active;
		private Button btn_already_active;
		private int position;

	}
}
