/*
 * Backs a list of recharge rules held in a JSONArray, where each rule object has a rechargeAmount
 * string and a giftList array of gifts. The host changes the rules through addItem, replace and
 * setRuleList. getView renders each rule as its amount plus one line per gift, with a delete
 * button that drops that row. remove and replace build a new array rather than editing the old
 * one, so an array taken earlier from getRuleList stops tracking the adapter after either call.
 */
package com.braridex.valuecard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValueCardRuleAdapter extends BaseAdapter {

	private JSONArray ruleList;
	private Context context;
	
	public ValueCardRuleAdapter(Context context) {
		this.context = context;
		this.ruleList = new JSONArray();
	}
	
	public JSONArray getRuleList() {
		return ruleList;
	}

	public void setRuleList(JSONArray ruleList) {
		this.ruleList = ruleList;
	}

	/**
	 * Appends in place without notifying, so the caller must call notifyDataSetChanged.
	 */
	public void addItem(JSONObject obj){
		this.ruleList.put(obj);
	}

	/**
	 * Copies every element except the one at position into a new array, so a position with no
	 * matching index yields an unchanged copy. If a read throws, a toast shows the message and the
	 * original array is kept.
	 */
	public void remove(int position) {
		if(ruleList.length() >= position){
			JSONArray array = new JSONArray();
			for (int i = 0; i < ruleList.length(); i++) {
				if(i != position){
					try {
						array.put(ruleList.get(i));
					} catch (JSONException e) {
						Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
						array = ruleList;
						break;
					}
				}
			}
			this.ruleList = array;
		}
	}

	/**
	 * Works like remove, but the slot at position gets jsonObject instead of being skipped. It
	 * does not notify the list.
	 */
	public void replace(JSONObject jsonObject, int position) {
		if(ruleList.length() >= position){
			JSONArray array = new JSONArray();
			for (int i = 0; i < ruleList.length(); i++) {
				if(i != position){
					try {
						array.put(ruleList.get(i));
					} catch (JSONException e) {
						Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
						array = ruleList;
						break;
					}
				}else{
					array.put(jsonObject);
				}
			}
			this.ruleList = array;
		}
	}
	
	@Override
	public int getCount() {
        return ruleList.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			// An index out of range throws JSONException, which is swallowed, so getItem returns
			// null.
			obj = ruleList.get(position);
		} catch (JSONException e) {
			
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_valuecard_rule, null);
		}
		try {
			String rechargeAmount;
			JSONArray giftList;
			
			JSONObject jobj = (JSONObject) ruleList.get(position);
			TextView rechargeAmountView = (TextView) convertView.findViewById(R.id.vc_recharge_amount);
			TextView giftListView = (TextView) convertView.findViewById(R.id.vc_gift_list);
			 rechargeAmount = jobj.getString("rechargeAmount");
			 giftList = jobj.getJSONArray("giftList");
			 StringBuffer sb = new StringBuffer();
			 for(int i = 0;i < giftList.length();i++) {
                 JSONObject object = giftList.getJSONObject(i);
                 String str_amount = object.getString("giftAmount");
                 String str_cardName = object.getString("cardName");
                 String str_cardType = object.getString("cardType");
                 // A cardType of "0" gets 元 and any other value gets 次. For gifts {A,10,"0"} and
                 // {B,3,"1"} the buffer is "A + 10元\nB + 3次\n" until the last newline is cut
                 // below.
                 sb.append(str_cardName).append(" + ").append(str_amount).append("0".equals(str_cardType)?"元":"次")
                         .append("\n");

             }
			if(sb.length() > 0) {
				sb.deleteCharAt(sb.length()-1);
			}
			// The views are set only after all parsing succeeds, so a missing key keeps the row's
			// previous text and shows a toast instead.
			rechargeAmountView.setText(rechargeAmount);
			giftListView.setText(sb.toString());
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		TextView btnDelete = (TextView) convertView.findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is the index captured when the row was bound, and notifyDataSetChanged
				// rebinds the later rows with their shifted indexes.
				remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
}
