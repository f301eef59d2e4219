/*
 * Shows voucher templates for one member and lets the user issue them. getView binds each
 * Voucher's name, amount and remaining count into a recycled row. The flag given at construction
 * decides what the row's send button does. "isSingleSend" passes the Voucher to the caller's
 * Handler as message 10. An empty flag opens a quantity dialog that checks the input and calls
 * sendVoucher, which posts the request and sends empty message 1 to the same Handler on success.
 */
package com.braridex.member.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.member.model.Voucher;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherModeAdapter extends BaseAdapter {
	/**
	 * Public backing list read directly by getCount, getItem and getView, so callers fill it and
	 * then notify the adapter.
	 */
	public ArrayList<Voucher> listVoucherMode = new ArrayList<Voucher>();
	private Context context;
	private String memberID;
	/**
	 * Listeners read this field when they fire, so a handler swapped in with setHandler is the one
	 * that gets message 10 and empty message 1.
	 */
	private Handler handler;
	/**
	 * "isSingleSend" and "" pick the two click behaviours in getView; with any other value getView
	 * sets no click listener.
	 */
	private String flag;
	public VoucherModeAdapter(Context context, String memberID, Handler handler,String flag) {
		this.context = context;
		this.memberID = memberID;
		this.handler = handler;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return listVoucherMode.size();
	}

	@Override
	public Object getItem(int position) {
		return listVoucherMode.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item ID, so IDs are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per new row and kept in a ViewHolder tag; recycled rows
		// reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_voucher_setup_mode,
					null);
			
			holder.tvVoucherName = (TextView) convertView
					.findViewById(R.id.tv_voucher_name1);
			holder.tvVoucherMoney = (TextView) convertView
					.findViewById(R.id.tv_voucher_money);
			holder.tvSendVoucher = (TextView) convertView
					.findViewById(R.id.bt_send_voucher);
			holder.tvLastCount = (TextView) convertView
					.findViewById(R.id.tv_voucher_last);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String Amount = listVoucherMode.get(position).getCurrAmount();
		final Voucher cVoucher = listVoucherMode.get(position);
		// A limit flag of "1" hides the remaining-count line; "0" shows the remaining count
		// (limitCount minus soldCount, 0 when either is not a number) between the two label
		// strings; any other value leaves the recycled row's previous state untouched.
		if (cVoucher.getIsLimitGiveoutcount().equals("1")) {
			holder.tvLastCount.setVisibility(View.GONE);
		} else if (cVoucher.getIsLimitGiveoutcount().equals("0")) {
			int left;
			try {
				left = Integer.parseInt(cVoucher.getLimitCount())
						- Integer.parseInt(cVoucher.getSoldCount());
			} catch (NumberFormatException e) {
				left = 0;
			}
			holder.tvLastCount.setVisibility(View.VISIBLE);
			holder.tvLastCount.setText(context.getString(R.string.coupon_left1)
					+ left + context.getString(R.string.coupon_left2));
		}
		holder.tvVoucherMoney.setText(context.getString(R.string.points_amount)
				+ ":" + Amount);
		holder.tvVoucherName.setText(context.getString(R.string.coupon_name)
				+ ":" + cVoucher.getCouponName());
		// Single-send mode asks for no quantity here; the Handler owner decides what to do with
		// the Voucher.
		if (flag.equals("isSingleSend")) {
			holder.tvSendVoucher.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Message message = new Message();
					message.obj = cVoucher;
					message.what = 10;
					handler.sendMessage(message);
				}
			});
		}else if ("".equals(flag)) {
			holder.tvSendVoucher.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Quantity dialog: a number-only EditText whose value is checked when the
					// positive button is pressed.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("发放代金券：" + cVoucher.getCouponName()+ "\n请输入数量：");
					final EditText editText = new EditText(context);
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);
					builder.setView(editText);
					builder.setPositiveButton(
							"确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String count = editText.getText()
											.toString().trim();
									// Blank input is rejected with a toast before any parsing.
									if (CommonMethod.isEmpty(count)) {
										Toast.makeText(context, "不能为空", 0)
												.show();
									} else {
										int intCount;
										try {
											// Non-numeric or out-of-int-range text becomes 0,
											// which then fails the range check below.
											intCount = Integer.parseInt(count);
										} catch (NumberFormatException e) {
											intCount = 0;
										}
										// Accepts 1 to 5 inclusive; for example "3" passes, while
										// "0" and "6" reach the toast in the else branch.
										if (intCount > 0 && intCount <= 5) {
											if (cVoucher
													.getIsLimitGiveoutcount()
													.equals("0")) {
												// Example: limit 10 and sold 8 leave 2, so entering
												// 3 gives 3 - 2 > 0 and the "not enough" toast,
												// while entering 2 sends.
												int lastCount = Integer
														.parseInt(cVoucher
																.getLimitCount())
														- Integer.parseInt(cVoucher
																.getSoldCount());
												if (intCount - lastCount > 0) {
													Toast.makeText(context,
															"剩余张数不够！",
															Toast.LENGTH_LONG)
															.show();
												} else {
													sendVoucher(
															cVoucher.getTemplateID(), intCount
																	+ "");
												}
											} else if (cVoucher
													.getIsLimitGiveoutcount()
													.equals("1")) {
												// Unlimited templates are sent without a stock
												// check; a limit flag that is neither "0" nor "1"
												// sends nothing.
												sendVoucher(
														cVoucher.getTemplateID(), intCount
																+ "");
											}

										} else {
											Toast.makeText(context,
													"输入必须大于0小于5", 0).show();
										}
									}
								}
							}).show();
				}
			});
		}
		return convertView;
	}

	/**
	 * Issues count copies of template couponModelID to this adapter's member, using the merchant
	 * ID from shared preferences. Volley sends the request asynchronously, and the listeners
	 * report the result later through toasts. On success they also send empty message 1 so the
	 * owner can reload.
	 */
	public void sendVoucher(String couponModelID, String count) {
		String merchant_id = SharedPreferencesUtil.getInstance(context).getKey(
				"merchantID");
		VolleySingleton.getInstance(context)
				.getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					String status = response.getString("status");
					// Status "1" means success, "2" a send failure, and anything else a generic
					// error; a reply without "status" ends in the JSONException catch with no
					// toast.
					if (status.equals("1")) {
						
						Toast.makeText(context,
								R.string.send_success, Toast.LENGTH_LONG)
								.show();
						handler.sendEmptyMessage(1);
					
						
					} else if (status.equals("2")) {
						Toast.makeText(context,
								R.string.send_fail, Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(
								context,
								R.string.an_exception_occurred,
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				System.out.println("error");
				Toast.makeText(context, R.string.an_exception_occurred,
						Toast.LENGTH_LONG).show();
			}

		};
		try {
			// memberList is a one-element array holding this adapter's memberID.
			JSONObject memberJsonObject = new JSONObject();
			memberJsonObject.put("memberID", memberID);
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(memberJsonObject);
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("merchantID", merchant_id);
			jsonRequest.put("memberList", jsonArray);
			jsonRequest.put("couponTemplateID", couponModelID);
			jsonRequest.put("count", count);

			VolleySingleton.getInstance(context).addJsonObjectRequest(listener,
					errorlistener, jsonRequest,"https://mpos.example/CubeMPOSConsole/merchant/consumeManager/merAfterConsumeCoupon.do");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Caches the four row views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		TextView tvVoucherName;
		TextView tvVoucherMoney;
		TextView tvSendVoucher;
		TextView tvLastCount;
	}
}
