/*
 * Collects a loan application from a form (name, area, phone, amount, sex), checks it, and posts
 * it as JSON through BrariDexVolleyApi.loan. The views are bound in initView, which also attaches
 * the click listeners, so every click handler runs after the fields are set. A submit click runs
 * prepareForUpload, then upload, which builds the payload in packageJsonObject. The result reaches
 * handleResponse or errorHandle, and each of these closes the progress dialog that upload opened.
 */
package com.braridex.hrtpayment.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexVolleyApi;
import com.braridex.member.utils.CommonMethod;

import org.json.JSONObject;

public class CardMasterLoanActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Form inputs, assigned in initView and read by both validation and JSON packing.
	 */
	private EditText name, address,phone,money;
	private RadioButton male,female;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_loan);
		((TextView) findViewById(R.id.tv_title)).setText("卡主贷");
		name=(EditText)findViewById(R.id.loan_et_name);
		address=(EditText)findViewById(R.id.loan_et_address);
		phone=(EditText)findViewById(R.id.loan_et_phone);
		money=(EditText)findViewById(R.id.loan_et_money);
		male=(RadioButton)findViewById(R.id.loan_rb_male);
		female=(RadioButton)findViewById(R.id.loan_rb_female);

		findViewById(R.id.loan_bt_true).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);



	}

	@Override
	protected void initData() {

	}

	/**
	 * Checks run in order, and the first failure shows its toast and returns false. The amount
	 * must parse as an int in 1..500000, so "500000" passes while "0", "500001", an empty field or
	 * a non-numeric text fail here.
	 */
	private boolean prepareForUpload(){
		int imoney;
		try {
			 imoney=Integer.valueOf(money.getText().toString());

		}catch (NumberFormatException e){
			Toast.makeText(this,"金额错误",Toast.LENGTH_SHORT).show();
			return false;
		}
		if(imoney<=0||imoney>500000){
			Toast.makeText(this,"金额必须大于0小于50W",Toast.LENGTH_SHORT).show();
			return false;
		}

		if (CommonMethod.isEmpty(name.getText().toString())){
			Toast.makeText(this,"姓名不能为空",Toast.LENGTH_SHORT).show();
			return false;
		}

		if (CommonMethod.isEmpty(address.getText().toString())){
			Toast.makeText(this,"地区不能为空",Toast.LENGTH_SHORT).show();
			return false;
		}

		// The length is counted after trimming, so " 13800000000 " passes with 11 digits.
		if (CommonMethod.isEmpty(phone.getText().toString())||phone.getText().toString().trim().length()!=11){
			Toast.makeText(this,"电话号码格式错误",Toast.LENGTH_SHORT).show();
			return false;
		}
		if (CommonMethod.isEmpty(money.getText().toString())){
			Toast.makeText(this,"额度不能为空",Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Opens the progress dialog before any work. Each path that sends no request closes it here;
	 * otherwise a Volley callback closes it.
	 */
	private void upload(){
		showProgressDialog("");
		JSONObject jsonObject=packageJsonObject();
		if(jsonObject==null){
			hideProgressDialog();
			Toast.makeText(this,"数据异常,请重试",Toast.LENGTH_SHORT).show();
		}else{
			boolean result=BrariDexVolleyApi.loan(this, jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					handleResponse(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					errorHandle(error);
				}
			});
			if(!result){
				hideProgressDialog();
				Toast.makeText(this,"数据异常,请重试",Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Sends the trimmed field values with a fixed type of "2". Sex takes the female value unless
	 * the male button is checked, so the female button is never read. Returns null if any put
	 * throws.
	 */
	private JSONObject packageJsonObject(){
		JSONObject object=new JSONObject();
		try {
			object.put("name",name.getText().toString().trim());
			object.put("type","2");
			object.put("phone",phone.getText().toString().trim());
			object.put("area",address.getText().toString().trim());
			object.put("amount",money.getText().toString().trim());
			String sex="女";
			if(male.isChecked())
				sex="男";
			object.put("sex",sex);
			return object;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			object=null;
		}catch (Exception e){
			e.printStackTrace();
		}
		return object;
	}
	/**
	 * A missing status or message key leaves that value as an empty string. Status "0" means
	 * success, so the screen closes. Otherwise the server message is shown when it is non-empty,
	 * else a generic retry toast.
	 */
	private void handleResponse(JSONObject response){
		Log.d("king",response.toString());
		String status="";
		String msg="";
		try {
			status=response.getString("status");
			msg=response.getString("message");

		} catch (Exception e) {
			e.printStackTrace();
		}
		hideProgressDialog();
		if(status.equals("0")){
			Toast.makeText(CardMasterLoanActivity.this,"信息上传成功",Toast.LENGTH_SHORT).show();
			finish();
		}else if(!msg.equals(""))
			Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(CardMasterLoanActivity.this,"上传失败,请重试",Toast.LENGTH_SHORT).show();
	}

	/**
	 * Every Volley error gets the same long network toast.
	 */
	private void errorHandle(VolleyError error){
		hideProgressDialog();
		Toast.makeText(this,R.string.poor_network,Toast.LENGTH_LONG).show();

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.loan_bt_true:
				if(prepareForUpload())
					upload();
				break;
			case R.id.btn_back:
				finish();
				break;
		}
	}
}
