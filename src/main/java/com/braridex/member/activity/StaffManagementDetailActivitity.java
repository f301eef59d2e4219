/*
 * Lets a merchant add, edit or delete one staff entry and posts the chosen operation as JSON to
 * the employee management service. onCreate picks the mode. With no "type" extra the form starts
 * empty and only the add button shows; otherwise the fields are filled from intent extras and the
 * edit/delete row is shown. A button click sets the shared flag and msg fields. compareData then
 * checks name and position before opening the confirmation dialog, while delete opens it directly.
 * The dialog's OK runs addStaffInfor, which builds the header/body request from flag and handles
 * the reply. dispatchTouchEvent hides the soft keyboard when a press lands outside the focused
 * EditText.
 */
package com.braridex.member.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.model.DisplayGoods;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONObject;

/**
 * 员工管理员工详情界面
 */
public class StaffManagementDetailActivitity extends BaseActivity implements View.OnClickListener{
	private LinearLayout ib_back;
	private EditText et_staff_name,et_staff_station,et_staff_phone;
	private Button btn_submit_addstaff,btn_submit_solvestaff,btn_submit_delete_staff;
	private RelativeLayout rl_solve_staff;
	private TextView tv_title_name;
	private DisplayGoods infor;
	private String type,prePhone;
	private String kindTitle;
	/**
	 * addStaffInfor reads this field both when building the body and again inside the response
	 * callback, so it must be set before showHintDialog runs; the callback sees whatever value it
	 * holds when the reply arrives.
	 */
	private int flag = 0;//3种状态，添加flag=0，修改flag=1，删除flag=2
	/**
	 * Confirmation text picked in onClick and shown by showHintDialog, either directly or through
	 * compareData.
	 */
	private String msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addstaff_management_detail);
		ib_back = (LinearLayout) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		et_staff_name = (EditText) findViewById(R.id.et_staff_name);
		et_staff_station = (EditText) findViewById(R.id.et_staff_station);
		et_staff_phone = (EditText) findViewById(R.id.et_staff_phone);
		btn_submit_addstaff = (Button) findViewById(R.id.btn_submit_addstaff);
		btn_submit_addstaff.setOnClickListener(this);
		btn_submit_solvestaff = (Button) findViewById(R.id.btn_submit_solvestaff);
		btn_submit_solvestaff.setOnClickListener(this);
		btn_submit_delete_staff = (Button) findViewById(R.id.btn_submit_delete_staff);
		btn_submit_delete_staff.setOnClickListener(this);
		rl_solve_staff = (RelativeLayout) findViewById(R.id.rl_solve_staff);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		type = getIntent().getStringExtra("type");
		// An absent or empty "type" keeps the layout's default visibility, which is add mode; any
		// other value switches to edit mode.
		if (type == null || type.equals("")) {
		} else {
			btn_submit_addstaff.setVisibility(View.GONE);
			rl_solve_staff.setVisibility(View.VISIBLE);
			tv_title_name.setText(kindTitle);
			et_staff_name.setText(getIntent().getStringExtra("name"));
			et_staff_station.setText(getIntent().getStringExtra("position"));
			// This replaces the title set two lines above, so edit mode shows 员工详情.
			tv_title_name.setText("员工详情");
			// The phone number as it was before editing; the edit request sends it as "prePhone"
			// next to the possibly changed "phone".
			prePhone = getIntent().getStringExtra("prePhone");
			et_staff_phone.setText(prePhone+"");
		}
	}

	/**
	 *@描述：检测是否为空
	 */
	private boolean compareData(){
		// This local shadows the field flag; both callers ignore the return value, so the dialog
		// is the method's only effect on success.
		boolean flag = false;
		String staff_name = et_staff_name.getText().toString().trim();
		String staff_station = et_staff_station.getText().toString().trim();
		// Only name and position are required, and the text is trimmed first, so input of only
		// spaces counts as empty; phone may stay blank.
		if (TextUtils.isEmpty(staff_name) || TextUtils.isEmpty(staff_station)) {
			Toast.makeText(this, R.string.not_null, Toast.LENGTH_SHORT).show();
			flag = false;
		} else {
			flag = true;
			showHintDialog(msg);
		}
		return flag;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.btn_submit_addstaff://添加按钮
				flag = 0;
				msg = "是否确定添加员工?";
				compareData();
				break;
			case R.id.btn_submit_solvestaff://修改按钮
				flag = 1;
				msg = "是否确定修改员工信息?";
				compareData();
				break;
			case R.id.btn_submit_delete_staff://删除按钮
				flag = 2;
				msg = "是否确定删除员工信息?";
				// Delete skips validation because its request body carries only type "3" and
				// empId.
				showHintDialog(msg);
				break;
			default:
				break;
		}
	}

	/**
	 * 功能:显示提示框
	 */
	private void showHintDialog(String msg) {
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setMessage(msg);
		dialog.setTitle(getResources().getString(R.string.hint));
		// OK reads the current field contents at the moment it is pressed, not when the dialog was
		// opened.
		dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog_, int which) {
				addStaffInfor();
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog_, int which) {
				dialog_.dismiss();
			}
		});

		dialog.create().show();
	}
	private void addStaffInfor(){
		String staff_name = et_staff_name.getText().toString().trim();
		String staff_station = et_staff_station.getText().toString().trim();
		String staff_phone = et_staff_phone.getText().toString().trim();
		VolleySingleton volleySingleton = VolleySingleton.getInstance(this);
		RequestQueue requestQueue = volleySingleton.getRequestQueue();
		JSONObject jsonObject1 = new JSONObject();
		// Stays null unless every put succeeds; on an exception a toast is shown and no request is
		// queued.
		JSONObject jsonObject = null;
		try {
			JSONObject jsonObject2 = new JSONObject();
			// The header is the same for all three operations; only the body depends on flag.
			jsonObject2.put("channel", "android");
			jsonObject2.put("agent_id", Constant.AGENT_ID);
			jsonObject2.put("version_no", HRTApplication.versionName);
			JSONObject jsonObject3 = new JSONObject();
			// Body by flag: 0 sends type "1" with name, position, phone and merId; 1 sends type
			// "2" plus prePhone and empId; 2 sends type "3" with empId only. Example: changing a
			// phone from A to B sends prePhone A and phone B.
			if(flag == 0){
				jsonObject3.put("name", staff_name);
				jsonObject3.put("position", staff_station);
				jsonObject3.put("type", "1");//增加用1
				if (TextUtils.isEmpty(staff_phone)) {
					staff_phone = "";
				}
				jsonObject3.put("phone", staff_phone);
				jsonObject3.put("merId", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
			}else if(flag == 1){
				// In edit mode a blank name or position is sent as a single space rather than an
				// empty string.
				if (TextUtils.isEmpty(staff_name)) {
					staff_name = " ";
				}
				jsonObject3.put("name", staff_name);
				if (TextUtils.isEmpty(staff_station)) {
					staff_station = " ";
				}
				jsonObject3.put("position", staff_station);
				jsonObject3.put("type", "2");//修改
				jsonObject3.put("prePhone", TextUtils.isEmpty(prePhone) ? "" : prePhone);
				if (TextUtils.isEmpty(staff_phone)) {
					staff_phone = "";
				}
				jsonObject3.put("phone", staff_phone);
				jsonObject3.put("empId", getIntent().getStringExtra("empId"));
				jsonObject3.put("merId", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
			}else if(flag == 2){
				jsonObject3.put("type", "3");//删除
				jsonObject3.put("empId", getIntent().getStringExtra("empId"));
			}
			jsonObject = new JSONObject();
			jsonObject.put("header", jsonObject2);
			jsonObject.put("body", jsonObject3);
		}catch (Exception e){
			Toast.makeText(this,"操作异常",Toast.LENGTH_SHORT).show();
			return;
		}
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject arg0) {
				LogUtils.d("123",arg0.toString());
				hideProgressDialog();
				String msg = "";
				try {
					String status = arg0.getString("status");
					msg = arg0.getString("message");
					// Status "0" is success; every other status, including "2", only toasts the
					// server's message. A missing "status" or "message" key lands in the catch
					// below.
					if("0".equals(status)){
						switch (flag){
							case 0:
								Toast.makeText(StaffManagementDetailActivitity.this, "添加成功",Toast.LENGTH_SHORT).show();
								// After an add the fields are cleared and the screen stays open
								// for the next entry.
								et_staff_name.setText("");
								et_staff_station.setText("");
								et_staff_phone.setText("");
								break;
							case 1:
								Toast.makeText(StaffManagementDetailActivitity.this, "修改成功",Toast.LENGTH_SHORT).show();
								// RESULT_OK tells the caller to reload the list after an edit or
								// delete.
								setResult(RESULT_OK);
								finish();
								break;
							case 2:
								Toast.makeText(StaffManagementDetailActivitity.this, "删除成功",Toast.LENGTH_SHORT).show();
								setResult(RESULT_OK);
								finish();
								break;
						}
					}else if("2".equals(status)){
						Toast.makeText(StaffManagementDetailActivitity.this, msg,Toast.LENGTH_SHORT).show();

					}else{
						Toast.makeText(StaffManagementDetailActivitity.this, msg,Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(StaffManagementDetailActivitity.this, R.string.returned_information_failed, Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A network failure leaves the inputs untouched, so the user can confirm again.
				hideProgressDialog();
				Toast.makeText(StaffManagementDetailActivitity.this, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();

			}
		};
		volleySingleton.addJsonObjectRequest(successListener,errorListener,jsonObject, "https://api.example/CubeMPOSConsole/employee/manage.do");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Only ACTION_DOWN checks the keyboard; other actions go to the window and then
		// onTouchEvent, the same order the default Activity dispatch uses.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();

			// getCurrentFocus can return null; isShouldHideInput returns false then, so the window
			// token is only read from a real view.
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
	public  boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			// The field's box comes from getLocationInWindow plus its size. Example: left 40, top
			// 200, width 300, height 60 gives x 40–340 and y 200–260. A press at (100, 230) keeps
			// the keyboard, and (100, 300) hides it. The comparisons are strict, so a press
			// exactly on an edge counts as outside.
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		// Returns false when no EditText has focus, since no keyboard needs closing.
		return false;
	}
}
