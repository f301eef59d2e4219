/*
 * Lets the user pick one coupon and a set of members, then sends that coupon to all of them in a
 * single JSON request. The coupon and the members are chosen in other activities started for a
 * result, with request codes 0 and 1. onActivityResult stores the coupon fields or replaces the
 * member selection and copies it into the adapter. The adapter and the delete-all checkbox post
 * messages to the Handler, which removes one member or clears all and refreshes the count label.
 * Confirm needs a coupon ID and at least one member before posting, and touches outside a focused
 * EditText close the keyboard.
 */
package com.braridex.member.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.adapter.AlreadySelectedMemAdapter;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.Member;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendCouponActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout ib_back;
	private TextView tv_coupon_name;//优惠券名称
	private TextView tv_coupon_amount;//优惠券面额
	private Button bt_select_coupon;//选择优惠券
	private Button bt_select_member;//选择会员
	private TextView tv_member_count;//已选择会员个数
	private CheckBox cb_all_delete;//批量删除
	private PullToRefreshListView lv_data;
	private ListView listView;
	private TextView tv_query_nodata;
	private LinearLayout loadingLayout;
	private boolean isRefreshFoot = false;
	private boolean footloading = false;
	private int currentPage = 0;
	private Button bt_cancel;
	private Button bt_confirm;
	private String couponName;
	private String couponID;
	private String couponAmount;
	private boolean isAlreadyFinishLoading = false;
	/**
	 * The selection used for the count label and the send request; a result from the member picker
	 * replaces it entirely.
	 */
	private ArrayList<Member> alreadySelectedMember = new ArrayList<Member>();
	private AlreadySelectedMemAdapter alreadySelectedMemAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Inflates the layout, binds views and listeners, and creates the member adapter through
	 * initListener.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.select_coupon_and_member);
		loadingLayout = (LinearLayout) LayoutInflater.from(SendCouponActivity.this).inflate(R.layout.loading_more_progressbar_footer, null);
		findViewById(R.id.ib_back).setOnClickListener(this);
		tv_coupon_name = (TextView) findViewById(R.id.tv_coupon_name);
		tv_coupon_amount = (TextView) findViewById(R.id.tv_coupon_amount);
		bt_select_coupon = (Button) findViewById(R.id.bt_select_coupon);
		bt_select_coupon.setOnClickListener(this);
		bt_select_member = (Button) findViewById(R.id.bt_select_member);
		bt_select_member.setOnClickListener(this);
		tv_member_count = (TextView) findViewById(R.id.tv_member_count);
		cb_all_delete = (CheckBox) findViewById(R.id.cb_all_delete);
		tv_member_count.setText(getString(R.string.selected_members_with_quote) +"0");
		// Checking the box while members are selected opens a confirm dialog. Delete posts message
		// 2 and Cancel unchecks the box. Unchecking, or checking with an empty selection, does
		// nothing.
		cb_all_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						if(alreadySelectedMember.size() > 0){
							if(arg1){
								AlertDialog.Builder  builder = new AlertDialog.Builder(SendCouponActivity.this);
								builder.setTitle(R.string.whether_delete_all_members);
								builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The Handler does the clearing and unchecks the box; that
										// uncheck calls this listener again with false, so no
										// second dialog appears.
										handler.sendEmptyMessage(2);
										dialog.dismiss();
									}
									
								});
								builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										cb_all_delete.setChecked(false);
									}
								});
								builder.create().show();
							}
						}
						
					}
				});
		lv_data = (PullToRefreshListView) findViewById(R.id.lv_data);
		tv_query_nodata = (TextView) findViewById(R.id.tv_query_nodata);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(this);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(this);
		listView = lv_data.getRefreshableView();
		initListener();
	}
	/**
	 * Created on the main thread when the activity is built, so messages from the adapter are
	 * handled on the UI thread. Message 1 carries the row index in arg1.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// arg1 is an int, so this removes by index. Example: arg1 = 2 removes the third
				// selected member.
				alreadySelectedMember.remove(msg.arg1);
				tv_member_count.setText(getString(R.string.selected_members_with_quote) +alreadySelectedMember.size());
				alreadySelectedMemAdapter.notifyDataSetChanged();
				break;
			case 2://删除所有
				// Both lists are cleared so the rows shown and the count agree at zero.
				alreadySelectedMemAdapter.memberList.clear();
				alreadySelectedMember.clear();
				tv_member_count.setText(getString(R.string.selected_members_with_quote) +alreadySelectedMember.size());
				alreadySelectedMemAdapter.notifyDataSetChanged();
				cb_all_delete.setChecked(false);
				break;
			}
		}
	};
	private void initListener() {
		// 禁用下拉刷新
		lv_data.setPullToRefreshEnabled(false);
		// Pull-to-refresh is off because the list only shows the local selection.
		createAdapter();
	}
	private void createAdapter() {
		if (alreadySelectedMemAdapter == null) {
			alreadySelectedMemAdapter = new AlreadySelectedMemAdapter(SendCouponActivity.this,handler);
			changeBottomLoading();
			listView.setAdapter(alreadySelectedMemAdapter);
		}
		lv_data.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Attaches the footer once, as a non-selectable row.
	 */
	private void addBottomLoading() {
		if (!footloading) {
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(loadingLayout, null, false);
				footloading = true;
			}
		}
		initBottomLoading();
	}

	private void initBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
		((TextView) loadingLayout.findViewById(R.id.emptyText)).setText(R.string.loading);
	}

	private void changeBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setText(R.string.all_data_loaded);
		tv.setTextColor(Color.GRAY);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_back:
			finish();
			break;
		case R.id.bt_cancel:
			finish();
			break;
		case R.id.bt_confirm:
			sendCoupon();
			break;
		case R.id.bt_select_coupon:
			Intent couponIntent = new Intent(SendCouponActivity.this,VoucherActivity.class);
			// Request code 0 sends the result to the coupon branch of onActivityResult.
			couponIntent.putExtra("sendCoupon", "isSingleSend");
			startActivityForResult(couponIntent, 0);
			break;
		case R.id.bt_select_member:
			Intent memberIntent = new Intent(SendCouponActivity.this,SelectMemberMultiActivity.class);
			// Passes the IDs of the members now in the adapter. Request code 1 sends the returned
			// list to the member branch.
			ArrayList<String> arrayList =new ArrayList<String>();
			for (int i = 0; i < alreadySelectedMemAdapter.memberList.size(); i++) {
				arrayList.add(alreadySelectedMemAdapter.memberList.get(i).getMemID());
			}
			memberIntent.putStringArrayListExtra("alreadySelectedMember", arrayList);
			startActivityForResult(memberIntent, 1);
			break;
		}
	}
	private void sendCoupon() {
		// The coupon is checked before the members, so with neither chosen only the coupon hint is
		// shown.
		if(CommonMethod.isEmpty(couponID)){
			Toast.makeText(this, R.string.send_coupon_hint, Toast.LENGTH_LONG).show();
		}else if(alreadySelectedMember.size()==0){
			Toast.makeText(this, R.string.select_members_hint, Toast.LENGTH_LONG).show();
		}else{
			showProgressDialog(getString(R.string.operating));
			VolleySingleton.getInstance(this).getRequestQueue();
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						hideProgressDialog();
						// Status "1" closes the screen after the success toast; any other status
						// shows the server's message and keeps the selection.
						if(response.getString("status").equals("1")){
							Toast.makeText(getApplicationContext(), R.string.send_success, Toast.LENGTH_LONG).show();
							finish();
						}else{
							Toast.makeText(getApplicationContext(),response.getString("message"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgressDialog();
					Toast.makeText(SendCouponActivity.this,R.string.poor_network, Toast.LENGTH_LONG).show();
				}
			};
			try {
				JSONObject jsonRequest = new JSONObject();
				// One object per member, each holding only memberID; every member receives a count
				// of "1".
				JSONArray memberArray = new JSONArray();
				for (int i = 0; i < alreadySelectedMember.size(); i++) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("memberID", alreadySelectedMember.get(i).getMemID());
					LogUtils.d("lyj", alreadySelectedMember.get(i).getMemID()+"....");
					memberArray.put(jsonObject);
				}
				jsonRequest.put("couponTemplateID", couponID);
				jsonRequest.put("count", "1");
				jsonRequest.put("memberList", memberArray);
				jsonRequest.put("merchantID", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
				VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, jsonRequest, "https://mpos.example/CubeMPOSConsole/merchant/consumeManager/merAfterConsumeCoupon.do");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the coupon and the selection unchanged.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 0:
				couponName = data.getStringExtra("couponName");
				couponID = data.getStringExtra("couponID");
				couponAmount = data.getStringExtra("couponAmount");
				tv_coupon_name.setText(getString(R.string.name)+":"+couponName);
				tv_coupon_amount.setText(getString(R.string.points_amount)+":"+couponAmount);
				LogUtils.d("zwl", "couponID:"+couponID+",couponName:"+couponName+",couponAmount:"+couponAmount);
				break;
			case 1:
				// The returned list replaces the selection, and the adapter's rows are then copied
				// from it.
				ArrayList<Member> arrayList = data.getParcelableArrayListExtra("selectMember");
				LogUtils.d("zwl", "返回的arrayList："+arrayList);
				alreadySelectedMember = arrayList;
				// An empty selection shows the no-data text instead of the list.
				if (alreadySelectedMember.size() == 0) {
					alreadySelectedMemAdapter.memberList.clear();
					lv_data.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					tv_query_nodata.setVisibility(View.VISIBLE);
				} else {
					lv_data.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					tv_query_nodata.setVisibility(View.GONE);
					alreadySelectedMemAdapter.memberList.clear();
					alreadySelectedMemAdapter.memberList.addAll(alreadySelectedMember);
				}
				tv_member_count.setText(getString(R.string.selected_members_with_quote) + alreadySelectedMember.size());
				alreadySelectedMemAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN the keyboard is closed if needed, then the event is dispatched normally.
		// Other actions go to the window first and fall back to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
	// 焦点在输入框上且触摸点落在输入框之外时返回 true
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Activity-level event coordinates are window-relative, matching getLocationInWindow.
			// The comparisons are strict, so a touch exactly on an edge counts as outside.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
