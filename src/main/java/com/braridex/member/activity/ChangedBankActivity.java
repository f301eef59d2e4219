/*
 * Lets the user pick a bank from a list fetched from the server and passes the choice back to the
 * activity that started this one. onCreate requests the list with the agent ID. A status of "0"
 * turns the "data" array into BankBean rows, and any other status or a network failure shows a
 * toast. Tapping a row puts the bank's name, image and payment line into the result with RESULT_OK
 * and closes the screen.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexVolleyApi;
import com.braridex.member.adapter.ChangBankAdapter;
import com.braridex.member.model.BankBean;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangedBankActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout ll_back;
	private ListView bank_listview;
	private ArrayList<BankBean> mBankBeanList;
	private ChangBankAdapter mChanedBankAdapter;
	private TextView tv_head;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changed_bank);
		tv_head=(TextView)findViewById(R.id.tv_head);
		tv_head.setText("银 行");
		ll_back=(LinearLayout)findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		bank_listview=(ListView)findViewById(R.id.bank_listview);
		FindBank();
		bank_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// This indexes mBankBeanList directly, which matches the rows because the adapter
				// was filled from this list in the same order.
				BankBean bean = mBankBeanList.get(position);
				Intent intent = new Intent();
				intent.putExtra("BankName", bean.getPaymentBank());
				intent.putExtra("BankImage", bean.getPaymentBankImg());
				intent.putExtra("paymentLine", bean.getPaymentLine());
                // The caller receives the three extras BankName, BankImage and paymentLine.
                setResult(RESULT_OK, intent);   
                finish();
				
			}
		});

	}
	/**
	 * 查询银行
	 */
	private void FindBank() {
		showProgressDialog("");
		BrariDexVolleyApi.findbank(this, UploadInformation(), new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				LogUtils.dlyj(response + "系统返回");
				// The dialog is dismissed before parsing, so it closes even if the reply cannot be
				// read.
				hideProgressDialog();
				FindBankListview(response);
				
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				hideProgressDialog();
				Toast.makeText(ChangedBankActivity.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
				
			}
		});
	
	}
	/**
	 * 封装参数
	 */
	private JSONObject UploadInformation() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Concatenating with "" sends the agent ID as a JSON string, whatever the constant's
			// type.
			jsonObject.put("agent_id", "" + Constant.AGENT_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	private void FindBankListview(JSONObject response) {
		try {
			// optString gives an empty string for a missing key instead of throwing, so a reply
			// without "status" falls into the toast branch.
			String status = response.optString("status");
			String message = response.optString("message");
			if ("0".equals(status)) {
				Gson gson = new Gson();
				// getString throws when "data" is absent. The catch below handles it and leaves
				// the list unfilled.
				mBankBeanList = gson.fromJson(response.getString("data"), new TypeToken<ArrayList<BankBean>>() {
				}.getType());
				createAdapter();
				mChanedBankAdapter.mBankList.addAll(mBankBeanList);
			} else {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createAdapter() {
		// Each successful response gets a new adapter, which replaces the one the list showed
		// before.
		mChanedBankAdapter = new ChangBankAdapter(this);
		bank_listview.setAdapter(mChanedBankAdapter);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			ChangedBankActivity.this.finish();
			break;

		default:
			break;
		}
		
	}

}
