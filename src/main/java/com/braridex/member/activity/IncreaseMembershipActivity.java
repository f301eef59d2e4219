/*
 * Collects a new member's phone, real name, nickname, QQ and sex from a form and posts them as
 * JSON to the member-add endpoint through the shared Volley queue. The submit button drives
 * addMemberData, which requires only a nickname; a blank phone is replaced by a generated number
 * that is also written back into the phone field. The sex radio group keeps the sex field current,
 * starting from "男". Touches outside the focused text field close the soft keyboard, and a success
 * status from the server closes the screen.
 */
package com.braridex.member.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.Random;

import org.json.JSONObject;

/**
 * 新增会员Activity
 * 在这个Activity里,可以填写会员的手机号,真实姓名,昵称,QQ和性别
 */
public class IncreaseMembershipActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	// 1.返回,2.新增会员的手机号,3.新增会员的真实姓名,4.新增会员的昵称,
	// 5.新增会员的QQ,6.新增会员的性别(radiogroup)
	private LinearLayout ib_back;
	private EditText et_add_memberphone, et_add_reallyname, et_add_nickname,
			 et_add_QQname;
	private Button btn_add_member;
	/** 软键盘的管理 **/
	private InputMethodManager manager;

	/** 新增会员的手机 **/
	private String addMemberPhone;
    SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * Holds the label text of the checked sex radio button; it stays "男" until the user picks
     * another one, and it is sent as the sex field.
     */
    private String sex = "男";
    private RadioGroup addmembersax;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_increase_membership);
		et_add_memberphone = (EditText) findViewById(R.id.et_add_member_phone);
		et_add_reallyname = (EditText) findViewById(R.id.et_add_really_name);
		et_add_nickname = (EditText) findViewById(R.id.et_add_nickname);
		et_add_QQname = (EditText) findViewById(R.id.et_add_QQname);
		btn_add_member = (Button) findViewById(R.id.btn_add_member);
		btn_add_member.setOnClickListener(this);
		addmembersax = (RadioGroup) findViewById(R.id.addmembersax_type);
		addmembersax.setOnCheckedChangeListener(this);
		ib_back = (LinearLayout) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
	}

	/**
	 * 功能:分发触摸事件,按下时如果点击在当前EditText之外则隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger-down can close the keyboard; the check runs before the event is passed on,
		// so the touched view still receives the touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}

			return super.dispatchTouchEvent(ev);
		}
		// Other actions follow the usual activity path: the window's views first, then
		// onTouchEvent if none of them consumed the event.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 功能：判断用户是否要需要隐藏软键盘,看用户点击的位置是否在EditText的范围之内,是就不隐藏,不是就隐藏
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText is tested; with no focus, or with another kind of view focused,
		// the keyboard is left alone.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// Bounds are taken in window coordinates to match the touch point. Example: left 20,
			// top 100, width 300, height 50 give right 320 and bottom 150; a touch at (200,120)
			// keeps the keyboard, and one at (200,150) hides it because the edges count as
			// outside.
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {

				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回销毁此Activity
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_add_member:
			addMemberData();
			break;
		default:
			break;
		}
	}

	/**
	 * 用正则表达式来判断手机号,
	 * 规则:13、15、17或者18开头,后面再跟9位数字
	 */
	private boolean isMobileNO(String mobiles) {
		// String.matches needs the whole input to fit the pattern, so only exactly 11 digits pass
		// and any extra text fails.
		String telRegex = "[1][3578]\\d{9}";// "[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	/**
	 * 将会员的数据提交到后台,添加会员信息
	 */
	private void addMemberData() {
		// 2.获取真实姓名
		String addRellayName =  et_add_reallyname.getText().toString().trim();
		// 3.获取昵称
		String addNickName = et_add_nickname.getText().toString().trim();
			// The nickname is the only required field; a blank one stops the submission with a
			// toast and sends nothing.
			if (TextUtils.isEmpty(addNickName)){
			Toast.makeText(IncreaseMembershipActivity.this, "会员宝提示您,昵称不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			// 4.获取QQ名称
			String addQQName = et_add_QQname.getText().toString().trim();
			// 6.获取手机号码
			addMemberPhone = et_add_memberphone
					.getText().toString().trim();
			// 8.获取性别
			String radioButton = sex;

			// 将新增的会员数据发送到后台
			VolleySingleton.getInstance(this)
					.getRequestQueue();
			JSONObject goodsJson = new JSONObject();
			// The progress dialog is shown before the body is built and is hidden only by the
			// response or error listener.
			showProgressDialog(getString(R.string.uploading));
			try {
				// The merchant id saved in shared preferences under merchantID ties the new member
				// to the current merchant.
				goodsJson.put("merchantId", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
				if(!CommonMethod.isEmpty(addMemberPhone))
				{
					goodsJson.put("memPhone", addMemberPhone);
				}else {
					//新增会员时 如果手机号为空 手机号为199 加上一个八位数的随机数
					Random random = new Random();
					String result = "";
					// Each pass appends one digit from 0 to 9, so the generated phone is 199
					// followed by eight digits, eleven characters in all.
					for (int i=0;i<8;i++){
						result += random.nextInt(10);
					}
					addMemberPhone = "199"+ result;
					// The generated number is shown in the phone field so the user sees what was
					// submitted.
					et_add_memberphone.setText(addMemberPhone);
					goodsJson.put("memPhone", addMemberPhone);
				}
				goodsJson.put("realName",addRellayName);
				goodsJson.put("userAlias", addNickName);
				goodsJson.put("qq", addQQName);
				goodsJson.put("sex", radioButton);
			} catch (Exception e) {
				Toast.makeText(IncreaseMembershipActivity.this,
						getString(R.string.add_success), Toast.LENGTH_SHORT)
						.show();
			}
			// Status "1" means success: the server message is shown and the screen closes. Any
			// other status shows the message and keeps the form for another try, and a reply
			// without status or msg ends in the parse-failure toast.
			Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					hideProgressDialog();
					try {
						String status = jsonObject.getString("status");
						String message = jsonObject.getString("msg");
						if ("1".equals(status)) {
							Toast.makeText(
									IncreaseMembershipActivity.this,
									message,
									Toast.LENGTH_SHORT).show();
							IncreaseMembershipActivity.this.finish();
						} else {
							Toast.makeText(
									IncreaseMembershipActivity.this,
									message,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(IncreaseMembershipActivity.this,
								"解析返回信息失败", Toast.LENGTH_SHORT).show();
					}
				}
			};
			// Network or server failures only close the dialog and show a toast; the form keeps
			// its input.
			Response.ErrorListener error = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					hideProgressDialog();
					Toast.makeText(IncreaseMembershipActivity.this,
							getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
				}
			};
			VolleySingleton.getInstance(this)
					.addJsonObjectRequest(response, error, goodsJson,
							"https://mpos.example/CubeMPOSConsole/merAddMem/merAddMem.do");
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The button the group reports as checked is looked up by its id, and its visible label
		// becomes the value sent for sex.
		RadioButton radioButton = (RadioButton)findViewById(checkedId);
		sex = radioButton.getText().toString();
	}
}
