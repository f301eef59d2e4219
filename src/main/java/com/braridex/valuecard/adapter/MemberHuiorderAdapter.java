/*
 * Binds member order records to list rows in one of two modes, chosen by the constructor's type
 * argument. Type 1 shows order status with payable and paid amounts, and sends button taps as
 * Messages to the supplied Handler. Any other type shows the transaction amount, pay amount and
 * balance, and offers a receipt print button. Callers fill the public listBean, and getView reads
 * each row from it by position. A print tap stores the row's order number in orderNoPrint and
 * calls executePrint, which builds the body through printTicket, sends it through the shared
 * Volley API and reports the outcome in a toast.
 */
package com.braridex.valuecard.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.common.net.BrariDexVolleyApi;
import com.braridex.valuecard.model.MemberHuiorder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHuiorderAdapter extends BaseAdapter {
	/**
	 * Public so the owning screen can fill it directly; getCount and getView index into it by
	 * position, so callers must call notifyDataSetChanged after changing it.
	 */
	public ArrayList<MemberHuiorder> listBean = new ArrayList<MemberHuiorder>();
	private LayoutInflater inflater;
	/**
	 * 1 selects the order-status mode in getView; every other value selects the balance-and-print
	 * mode.
	 */
	private int type;
	private Context mContext;
	private Handler handler;
	/**
	 * orderNo is overwritten by each row as it is drawn; orderNoPrint is set only on a print tap
	 * and read by printTicket right after.
	 */
	private String orderNo,orderNoPrint;
	private String url;
	
	/**
	 * Leaves handler null; the menu button in the non-1 mode checks for that before sending.
	 */
	public MemberHuiorderAdapter(Context context, int type) {
		super();
		this.mContext = context;
		this.type = type;
	}

	
	
	/**
	 * The handler receives Messages whose obj is the row position and whose what is 1000, 1001 or
	 * 1002, depending on which button was tapped.
	 */
	public MemberHuiorderAdapter(Context context,int type, Handler handler) {
		super();
		this.mContext = context;
		this.type = type;
		this.handler = handler;
	}



	@Override
	public int getCount() {
		return listBean.size();
	}

	@Override
	public Object getItem(int position) {
		return listBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Row views are looked up once per inflated row; the ViewHolder kept in the tag lets
		// recycled rows skip findViewById.
		if (convertView == null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.activity_valuecard_hui_bill, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_order_number = (TextView) convertView
					.findViewById(R.id.tv_order_number);
			viewHolder.tv_buy_bill = (TextView) convertView
					.findViewById(R.id.tv_buy_bill);
			viewHolder.tv_consume_amount = (TextView) convertView
					.findViewById(R.id.tv_consume_amount);
			viewHolder.tv_pay_amount = (TextView) convertView
					.findViewById(R.id.tv_pay_amount);
			viewHolder.tv_no_discount_amount = (TextView) convertView
					.findViewById(R.id.tv_no_discount_amount);
			viewHolder.tv_contact_type = (TextView) convertView
					.findViewById(R.id.tv_contact_type);
			viewHolder.tv_discount_rate = (TextView) convertView
					.findViewById(R.id.tv_discount_rate);
			viewHolder.tv_order_state = (TextView) convertView
					.findViewById(R.id.tv_order_state);
			viewHolder.tv_huiBalance = (TextView) convertView
					.findViewById(R.id.tv_huiBalance);
			viewHolder.tv_printTicket = (TextView) convertView
					.findViewById(R.id.tv_printTicket);
			viewHolder.tv_apply_rebate = (TextView) convertView
					.findViewById(R.id.tv_apply_rebate);
			viewHolder.tv_buy_time = (TextView) convertView.findViewById(R.id.tv_buy_time);
			viewHolder.tv_view_menu1 = (TextView) convertView.findViewById(R.id.tv_view_menu1);
			viewHolder.tv_view_menu = (TextView) convertView.findViewById(R.id.tv_view_menu);
			viewHolder.iv_order_picture = (ImageView) convertView.findViewById(R.id.iv_order_picture);
			viewHolder.ll_contact_type = (LinearLayout) convertView.findViewById(R.id.ll_contact_type);
			viewHolder.ll_huiBalance = (LinearLayout) convertView.findViewById(R.id.ll_huiBalance);			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Kept in a field rather than a local; the span code at the end of this method reads it
		// for the current row.
		orderNo = listBean.get(position).getOrderNo();
		String tv_buy_bill = listBean.get(position).getTransDate();
		String tv_no_discount_amount = listBean.get(position)
				.getNotDiscountAmount();
		String tv_contact_type = listBean.get(position).getMemCellphone();
		String tv_discount_rate = listBean.get(position).getDiscount();
		String tv_order_state = listBean.get(position).getStatus();
		
		// The status picks the action button label and the time caption; a status outside the four
		// known strings falls to the last branch and is captioned as a cancel time.
		if (type == 1) {
			final String status = listBean.get(position).getStatus();
			if("已付款".equals(status)){
				viewHolder.tv_apply_rebate.setVisibility(View.VISIBLE);
				viewHolder.tv_apply_rebate.setText("申请退款");
				viewHolder.tv_apply_rebate.setTextColor(Color.parseColor("#666666"));
				viewHolder.tv_buy_time.setText("买单时间");
			}
			else if("待付款".equals(status) ||"已退款".equals(status)){
				viewHolder.tv_apply_rebate.setVisibility(View.INVISIBLE);
				viewHolder.tv_buy_time.setText("下单时间");
				
			}
			
			else if("退款中".equals(status)){
				viewHolder.tv_apply_rebate.setVisibility(View.VISIBLE);
				viewHolder.tv_apply_rebate.setText("取消退款");
				viewHolder.tv_apply_rebate.setTextColor(Color.parseColor("#FF6633"));
			}
			else{
				viewHolder.tv_apply_rebate.setVisibility(View.INVISIBLE);
				viewHolder.tv_buy_time.setText("取消时间");
			}
			
			viewHolder.ll_huiBalance.setVisibility(View.GONE);
			String tv_consume_amount = listBean.get(position).getPayableAmount();
			viewHolder.tv_consume_amount.setText(tv_consume_amount);
			String tv_pay_amount = listBean.get(position).getPaidAmount();
			viewHolder.tv_pay_amount.setText(tv_pay_amount);
			
			// 申请退款、查看菜单
			viewHolder.tv_apply_rebate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// what is 1000 for a paid order (request refund) and 1001 for a refunding
					// order (cancel refund); status is this row's captured final value, so it
					// matches the row that was tapped.
					Message msg = new Message();
					msg.obj = position;
					if("已付款".equals(status)){
						msg.what = 1000;
					}
					else if("退款中".equals(status)){
						msg.what = 1001;
					}
					handler.sendMessage(msg);
					
				}
			});
			
			// The menu link posts 1002 with the row position; whether it is visible depends on
			// isFoodOrder below.
			viewHolder.tv_view_menu1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Message msg = new Message();
					msg.obj = position;
					msg.what = 1002;
					handler.sendMessage(msg);
					
				}
			});
			
			String isFoodOrder = listBean.get(position).getIsFoodOrder();
			// "0" shows the order picture and menu link; any other value, including null, hides
			// them.
			if("0".equals(isFoodOrder)){
				viewHolder.iv_order_picture.setVisibility(View.VISIBLE);
				viewHolder.tv_view_menu1.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.iv_order_picture.setVisibility(View.INVISIBLE);				
				viewHolder.tv_view_menu1.setVisibility(View.INVISIBLE);				
			}			
		} else {
			// In the non-1 mode the balance row is shown, the refund and type-1 menu controls are
			// hidden, and the button is labelled as print.
			viewHolder.ll_huiBalance.setVisibility(View.VISIBLE);
			viewHolder.tv_apply_rebate.setVisibility(View.INVISIBLE);
			viewHolder.tv_view_menu1.setVisibility(View.INVISIBLE);
			viewHolder.tv_printTicket.setText("打印小票");
			String hybConsumeOrder = listBean.get(position).getTransAmount();
			viewHolder.tv_consume_amount.setText(hybConsumeOrder);
			
			String hybAmount = listBean.get(position).getPayAmount();
			viewHolder.tv_pay_amount.setText(hybAmount);
			String tv_huiBalance = listBean.get(position).getHuiBalance();
			viewHolder.tv_huiBalance.setText(tv_huiBalance);
			// 打印小票
			viewHolder.tv_printTicket
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {						
							// The order number is read at tap time through the captured position,
							// then kept in a field for printTicket, which executePrint calls next.
							orderNoPrint = listBean.get(position).getOrderNo();
							url = "https://mpos.payservice.example/CubeMPOSConsole/huimaidan/merchant/printTicket.do";

							executePrint(url);
							
						}
					});

			String isFoodOrder = listBean.get(position).getIsFoodOrder();
			// Same isFoodOrder rule as type 1, but here the menu listener is attached only when
			// the menu is shown.
			if("0".equals(isFoodOrder)){
				viewHolder.iv_order_picture.setVisibility(View.VISIBLE);
				viewHolder.tv_view_menu.setVisibility(View.VISIBLE);
				//查看菜单
				viewHolder.tv_view_menu.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Message msg = new Message();
						msg.obj = position;
						msg.what = 1002;
						if (handler != null) {
							handler.sendMessage(msg);
						}
						
					}
				});
			}
			else{
				viewHolder.iv_order_picture.setVisibility(View.INVISIBLE);				
				viewHolder.tv_view_menu.setVisibility(View.INVISIBLE);				
			}
			
		}
		// Emphasises characters 16 to 19 (end 20 is exclusive) of the order number at 20dp, in the
		// highlight colour and in italic. For example, in a 24-character number the 17th to 20th
		// characters are styled. setSpan throws IndexOutOfBoundsException if the number is shorter
		// than 20 characters.
		SpannableString spannableString = new SpannableString(orderNo);
		spannableString.setSpan(
				new AbsoluteSizeSpan(20, true), 16, 20,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(
				new ForegroundColorSpan(Color.parseColor("#FF6633")), 16,
				20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 16,
				20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.tv_order_number.setText(spannableString);
	
		// These fields are set the same way in both modes.
		viewHolder.tv_buy_bill.setText(tv_buy_bill);
		viewHolder.tv_no_discount_amount.setText(tv_no_discount_amount);
		viewHolder.tv_contact_type.setText(tv_contact_type);
		viewHolder.tv_discount_rate.setText(tv_discount_rate);
		viewHolder.tv_order_state.setText(tv_order_state);		
		return convertView;
	}
	
	// 打印小票接口
	private JSONObject printTicket // 惠买单打印小票
	() {
		// Builds {"orderNo": orderNoPrint}; on a JSONException it returns null, which executePrint
		// turns into a retry toast.
		JSONObject printTicketJson = new JSONObject();
		try {
			printTicketJson.put("orderNo", orderNoPrint);
		} catch (JSONException e) {
			e.printStackTrace();
			printTicketJson = null;
		}
		return printTicketJson;
	}

	/**
	 * The url argument is the print endpoint passed in from the print listener; nothing is sent
	 * when the body could not be built.
	 */
	private void executePrint(String url) {
		JSONObject executeJson = printTicket();
		if (executeJson == null) {
			Toast.makeText(mContext, "数据异常,请重试", Toast.LENGTH_SHORT).show();
		} else {
			// Volley delivers both callbacks on the main thread, so the handlers can show toasts
			// directly.
			BrariDexVolleyApi.isPrintTicket(mContext, executeJson,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							printTicketInfo(response);

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

							PrintTicketErrorHandler();
						}
					}, url);

		}

	}

	/** 打印小票返回信息 **/
	private void printTicketInfo(JSONObject json) {
		try {
			// The server's message is toasted whatever the status is, so "0" and other statuses
			// look the same to the user; a missing status or message key throws, which is only
			// logged, and no toast appears.
			String status = json.getString("status");
			String message = json.getString("message");
			if ("0".equals(status)) {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any Volley error, such as a timeout or an HTTP failure, shows the same poor-connection
	 * toast.
	 */
	private void PrintTicketErrorHandler() {

		Toast.makeText(mContext, "网络连接不佳", Toast.LENGTH_SHORT).show();

	}

	/**
	 * Holds one row's looked-up views; it is stored in the row's tag and reused when the row is
	 * recycled.
	 */
	static class ViewHolder {
		TextView tv_order_number,tv_buy_bill, tv_consume_amount, tv_pay_amount,
				tv_no_discount_amount, tv_contact_type, tv_discount_rate,
				tv_order_state,tv_huiBalance,tv_printTicket,tv_apply_rebate,tv_buy_time,
				tv_view_menu1,tv_view_menu;
		ImageView iv_order_picture;
		LinearLayout ll_contact_type,ll_huiBalance;
	}
}
