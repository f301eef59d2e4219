/*
 * Shows the details of one order passed in the launching Intent: a MemberHuiorder under the key
 * "data" fills the header fields, and its orderDetail list feeds an OrderDetailsAdaper for the
 * line items. A "type" extra picks which pair of amount fields is displayed. Views are looked up
 * in initView and filled in initData, so initView has to run first; the back button finishes the
 * activity.
 */
package com.braridex.valuecard.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.valuecard.adapter.OrderDetailsAdaper;
import com.braridex.valuecard.model.MemberHuiorder;
import com.braridex.valuecard.view.Utility;

import java.util.List;

/**
 * 菜单详情
 *
 */
public class MenuDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_order_number;// 订单号
	private TextView tv_buy_bill;// 购买时间
	private TextView tv_consume_amount;// 应付金额
	private TextView tv_no_discount_amount;// 不能打折金额
	private TextView tv_discount_rate;// 折扣比率
	private TextView tv_pay_amount;// 已付金额
	private TextView tv_order_state;// 订单状态
	private TextView tv_contact_type;// 联系方式
	private TextView tv_table_num;// 餐单号
	private TextView tv_room_num;// 餐桌号
	private ListView listView;
	private TextView tv_dish;// 菜名
	private TextView tv_num;// 数量
	private TextView tv_price;// 金额
	private TextView tv_head;
	private LinearLayout ll_back;// 返回按钮

	/**
	 * Line items taken from the order and shared with the adapter.
	 */
	private List<MemberHuiorder.orderDetailEntity> list;
	private MemberHuiorder memberHuiorder;
	private OrderDetailsAdaper orderDetailsAdaper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Adds nothing to the superclass setup; the layout and views are bound in initView.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_menudetail);
		tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		tv_buy_bill = (TextView) findViewById(R.id.tv_buy_bill);
		tv_consume_amount = (TextView) findViewById(R.id.tv_consume_amount);
		tv_no_discount_amount = (TextView) findViewById(R.id.tv_no_discount_amount);
		tv_discount_rate = (TextView) findViewById(R.id.tv_discount_rate);
		tv_pay_amount = (TextView) findViewById(R.id.tv_pay_amount);
		tv_order_state = (TextView) findViewById(R.id.tv_order_state);
		tv_contact_type = (TextView) findViewById(R.id.tv_contact_type);
		tv_table_num = (TextView) findViewById(R.id.tv_table_num);
		tv_room_num = (TextView) findViewById(R.id.tv_room_num);
		tv_dish = (TextView) findViewById(R.id.tv_dish);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_head = (TextView) findViewById(R.id.tv_head);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_order_list);

	}

	/**
	 * 显示订单详情数据
	 */
	@Override
	protected void initData() {
		tv_head.setText("菜单详情");

		// The order must be present under "data", since every getter below is called on it.
		memberHuiorder = (MemberHuiorder) getIntent().getSerializableExtra("data");
		// An empty or null take number is shown as "无"; the table number below follows the same
		// rule.
		if (TextUtils.isEmpty(memberHuiorder.getTakeNo())) {
			tv_table_num.setText("无");
		} else {
			tv_table_num.setText(memberHuiorder.getTakeNo() + "");
		}
		if (TextUtils.isEmpty(memberHuiorder.getTableNo())) {
			tv_room_num.setText("无");
		} else {
			tv_room_num.setText(memberHuiorder.getTableNo());
		}
		// A type of "1" shows transAmount and payAmount; any other value, or no value, shows
		// payableAmount and paidAmount.
		String type = getIntent().getExtras().getString("type");
		if (!TextUtils.isEmpty(type) && "1".equals(type)) {
			tv_consume_amount.setText(memberHuiorder.getTransAmount());
			tv_pay_amount.setText(memberHuiorder.getPayAmount());
		} else {
			tv_consume_amount.setText(memberHuiorder.getPayableAmount());
			tv_pay_amount.setText(memberHuiorder.getPaidAmount());
		}
		String orderNo = memberHuiorder.getOrderNo();
		tv_buy_bill.setText(memberHuiorder.getTransDate());
		tv_no_discount_amount.setText(memberHuiorder.getNotDiscountAmount());
		tv_discount_rate.setText(memberHuiorder.getDiscount());
		tv_order_state.setText(memberHuiorder.getStatus());
		tv_contact_type.setText(memberHuiorder.getMemCellphone());
		list = memberHuiorder.getOrderDetail();
		orderDetailsAdaper = new OrderDetailsAdaper(this, list);
		listView.setAdapter(orderDetailsAdaper);
		// Called after setAdapter so the order rows are already attached to the list.
		Utility.setListViewHeightBasedOnChildren(listView);

		SpannableString ss = new SpannableString(orderNo);
		// Colours characters 16 to 19 of the order number in #FF6633, since the end index 20 is
		// exclusive; the order number must be at least 20 characters long, or setSpan throws.
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6633")), 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_order_number.setText(ss);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		}
	}
}
