/*
 * Builds a form for a new item (name, price, description, plus a unit spinner and a status
 * spinner) and posts it to the server as JSON when the user saves. onCreate finds the views, fills
 * both spinners and installs listeners that copy the selected position into itemUnit and status.
 * save() reads the three text fields and the stored merchant id and checks that none is empty. It
 * then packs all values into a NewObjectInfo, serializes it with Gson and queues it through
 * VolleySingleton. The response listeners hide the progress dialog and report the outcome with a
 * toast.
 */
package com.braridex.member.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.model.NewObjectInfo;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout btn_back;
	private String itemName;
	private EditText et_name;
	private EditText et_object_price;
	private EditText et_object_see;
	private Spinner sn_object;
	private Spinner sn_object_status;
	/**
	 * Unit labels for sn_object. Only the selected index is sent as itemUnit, never the label
	 * text.
	 */
	private ArrayList<String> mprice;
	private ArrayList<String> mstatus;
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> statusadapter;
	/**
	 * itemUnit and status hold spinner positions, 0 for the first entry and 1 for the second. As
	 * int fields they are 0 until a selection callback runs.
	 */
	private int itemUnit;
	private int status;
	private String itemDesc;
	/**
	 * The native price is the one price typed on the form (set on save); the screen has no field
	 * for a profile, so it is sent empty.
	 */
	private String itmeNativePrice;
	private String itemProfile = "";
	private String itemPrice;
	private Button bt_object_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_object);
		et_name = (EditText) findViewById(R.id.et_name);
		et_object_price = (EditText) findViewById(R.id.et_object_price);
		et_object_see = (EditText) findViewById(R.id.et_object_see);
		sn_object = (Spinner) this.findViewById(R.id.sn_object);
		sn_object_status = (Spinner) this.findViewById(R.id.sn_object_status);
		bt_object_save = (Button) findViewById(R.id.bt_object_save);
		bt_object_save.setOnClickListener(this);
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		// The order of these add calls fixes the numeric codes sent to the server. Reordering
		// either list changes what a given label means on the server side.
		mprice = new ArrayList<String>();
		mprice.add("金额");
		mprice.add("次");
		mstatus = new ArrayList<String>();
		mstatus.add("可用");

		mstatus.add("未生效");
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mprice);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sn_object.setAdapter(adapter);
		sn_object.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is stored as is. Picking the second unit entry sends itemUnit 1.
				itemUnit = position;
				LogUtils.d("lyj", itemUnit + "zheshi duoshao");

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		statusadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mstatus);
		statusadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sn_object_status.setAdapter(statusadapter);
		sn_object_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same scheme as the unit spinner: the first status entry gives 0 and the second
				// gives 1.
				status = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.bt_object_save:
			save();
			break;
		default:
			break;
		}
	}

	private void save() {
		SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil
				.getInstance(this);
		// merchantId and creator are both read from the same "merchantID" key, so the request
		// carries the same value in both fields.
		String merchantId = sharedPreferencesUtil.getKey("merchantID");
		SharedPreferencesUtil sharedPreferencesUtils = SharedPreferencesUtil
				.getInstance(this);
		String creator = sharedPreferencesUtils.getKey("merchantID");
		itemName = et_name.getText().toString().trim();
		itemPrice = et_object_price.getText().toString().trim();
		// The native price is a copy of the trimmed typed price, so both price fields in the
		// request are equal.
		itmeNativePrice = itemPrice;
		itemDesc = et_object_see.getText().toString().trim();
		// If any check fails, nothing is sent and the else branch shows a single input-empty
		// toast.
		if (!CommonMethod.isEmpty(merchantId) && !CommonMethod.isEmpty(itemName)
				&& !CommonMethod.isEmpty(itemPrice)
				&& !CommonMethod.isEmpty(itemDesc)
				&& !CommonMethod.isEmpty("" + itemUnit)
				&& !CommonMethod.isEmpty("" + status)) {
			VolleySingleton.getInstance(this).getRequestQueue();
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					LogUtils.d("lyj", "response addInfo:" + response);
					try {
						// A "status" of "1" is treated as saved, and any other value shows the
						// failure toast. Both branches hide the dialog.
						if (response.getString("status").equals("1")) {
							hideProgressDialog();
							Toast.makeText(getApplicationContext(), "保存成功",
									Toast.LENGTH_SHORT).show();
						} else {
							hideProgressDialog();
							Toast.makeText(getApplicationContext(), "保存失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};
			Response.ErrorListener errorlistener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					// Runs on network or HTTP failure. It hides the dialog and shows a long toast.
					hideProgressDialog();
					System.out.println("error");
					Toast.makeText(getApplicationContext(), "网络连接不佳",
							Toast.LENGTH_LONG).show();
				}
			};
			// Gson serializes this object's fields, so the JSON keys in the request come from
			// NewObjectInfo's field names.
			NewObjectInfo info = new NewObjectInfo(itmeNativePrice, itemDesc,
					itemName, itemPrice, itemUnit, status, creator, merchantId,
					itemProfile);
			LogUtils.d("lyj", itmeNativePrice + "原始价格" + itemDesc + "描述"
					+ itemName + "名称" + itemPrice + "单价" + itemUnit + "单位"
					+ status + "状态" + creator + "id" + merchantId + "商户id"
					+ itemProfile + "忘记是什么了");
			Gson gson = new Gson();

			String strInfo = gson.toJson(info);
			JSONObject jsonRequest = null;
			try {
				// The Gson string is parsed back into a JSONObject because addJsonObjectRequest
				// takes a JSONObject body.
				jsonRequest = new JSONObject(strInfo);

				VolleySingleton.getInstance(this).addJsonObjectRequest(
						listener,
						errorlistener,
						jsonRequest,
						"https://mpos.server.example/CubeMPOSConsole/vcItemManager/insertVCItem.do");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
		}
	}
}
