/*
 * Shows and edits a merchant's point-earning rules: on creation it posts the stored merchant ID
 * and fills the count, amount and birthday inputs from the returned rule list, and on save it
 * posts the edited values back. The rule list fetched by queryPointRules is the state that
 * updatePointRules walks, so a save sends one entry per rule the last successful query returned.
 * The amount and count checkboxes act as a pair: checking one unchecks the other and swaps which
 * input fields are enabled, while the birthday rule stands alone. A touch outside a field hides
 * the soft keyboard.
 */
package com.braridex.member.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.model.Rule;
import com.braridex.member.model.UpdateRule;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PointRulesActivity extends BaseActivity implements View.OnClickListener {
	private EditText etBirthday;
	private LinearLayout ibBack;
	private Button btnSave, btnCancel;
	private CheckBox cbAmount, cbCount, cbBirthday;
	private EditText etAmount, etCount;
	private EditText etAmountPoint, etCountPoint;

	/**
	 * Rules from the last successful query, replaced wholesale by each one; both loops check it
	 * for null before use.
	 */
	private ArrayList<Rule> listRule;
	/**
	 * Rebuilt on every save from listRule plus the current widget state, then serialized into the
	 * request.
	 */
	private ArrayList<UpdateRule> listUpdateRule;
	private static final String TAG = PointRulesActivity.class.getSimpleName();
	/**
	 * Used only by onTouchEvent to hide the keyboard.
	 */
	private InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_rules);

		etBirthday = (EditText) findViewById(R.id.et_birthday);

		ibBack = (LinearLayout)findViewById(R.id.ib_back);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		cbAmount = (CheckBox) findViewById(R.id.cb_amount);
		cbCount = (CheckBox) findViewById(R.id.cb_count);
		cbBirthday = (CheckBox) findViewById(R.id.cb_birthday);

		etAmount = (EditText) findViewById(R.id.et_amount);
		etCount = (EditText) findViewById(R.id.et_count);

		etAmountPoint = (EditText) findViewById(R.id.et_amount_point);
		etCountPoint = (EditText) findViewById(R.id.et_count_point);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Empty until the query response replaces it, so a save pressed before then builds an
		// empty update list.
		listRule = new ArrayList<Rule>();
		
		
		btnCancel.setOnClickListener(this);
		ibBack.setOnClickListener(this);
		// Checking the amount rule turns off the count rule and its inputs; the setChecked(false)
		// call fires the count listener with isChecked false, which does nothing, so the two
		// listeners never loop.
		cbAmount.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cbCount.setChecked(false);
					etCount.setEnabled(false);
					etCountPoint.setEnabled(false);

					etAmount.setEnabled(true);
					etAmountPoint.setEnabled(true);
				}

			}
		});
		cbCount.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cbAmount.setChecked(false);
					etAmount.setEnabled(false);
					etAmountPoint.setEnabled(false);

					etCount.setEnabled(true);
					etCountPoint.setEnabled(true);
				}

			}
		});
		cbBirthday.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Runs after the checkbox listeners are attached, so checkboxes set from the response also
		// apply the enable/disable pairing.
		queryPointRules();
	}

	/**
	 * Hides the keyboard on a press that reaches the activity itself, only when a focused view
	 * with a window token exists; the event still goes on to the base handler.
	 */
	public  boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()== MotionEvent.ACTION_DOWN){
			if(PointRulesActivity.this.getCurrentFocus() != null){
				if(PointRulesActivity.this.getCurrentFocus().getWindowToken()!= null){
					manager.hideSoftInputFromWindow(PointRulesActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}


	@Override
	public void onClick(View v) {
		// Back and cancel both close the screen without saving; only the save button sends
		// anything.
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_save:
			updatePointRules();
			break;
		default:
			break;
		}

	}

	private void queryPointRules() {
		
		// Hidden by either listener below, so every reply or network error closes it.
		showProgressDialog(null);
		String merchantId = SharedPreferencesUtil.getInstance(this)
				.getKey("merchantID");
		VolleySingleton volleySingleton = VolleySingleton.getInstance(this);
		volleySingleton.getRequestQueue();

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				LogUtils.d(TAG, "response queryPointRules:" + response);
				
				String result = null;
				try {
					result = response.getString("status");
					// Only status "1" counts as success; any other status leaves the form and
					// listRule unchanged.
					if (result.equals("1")) {
						String staff = response.getString("ruleList");
						Gson gson = new Gson();
						// ruleList arrives as a string holding JSON, parsed here into Rule objects
						// that later drive updatePointRules.
						listRule = gson.fromJson(staff,
                                new TypeToken<ArrayList<Rule>>() {
                                }.getType());
						// Each rule fills the widgets for its arithType: "1" the count pair, "2"
						// the amount pair, "3" the birthday field; other types are ignored. For
						// example, a rule with arithType "2", enabled "1", pointPara "100" and
						// point "5" checks cbAmount and puts 100 into etAmount and 5 into
						// etAmountPoint.
						for (int i = 0; listRule != null && listRule.size() > 0 && i < listRule.size(); i++) {
							Rule rule = listRule.get(i);
							
							String arithType = rule.getArithType();
							if (arithType.equals("1")) {
								if (rule.getEnabled().equals("1")) {
									// Setting the checkbox runs its listener, so a checked count
									// rule also unchecks amount and disables its inputs; if both
									// come back enabled, the one processed last stays checked.
									cbCount.setChecked(true);
								} else {
									cbCount.setChecked(false);
								}

								String point = rule.getPoint();
								String pointPara = rule.getPointPara();

								etCount.setText(pointPara);
								etCountPoint.setText(point);
							} else if (arithType.equals("2")) {
								if (rule.getEnabled().equals("1")) {
									cbAmount.setChecked(true);
								} else {
									cbAmount.setChecked(false);
								}

								String pointPara = rule.getPointPara();
								String point = rule.getPoint();
								
								etAmount.setText(pointPara);
								etAmountPoint.setText(point);
							} else if (arithType.equals("3")) {
								if (rule.getEnabled().equals("1")) {
									cbBirthday.setChecked(true);
								} else {
									cbBirthday.setChecked(false);
								}

								String pointPara = rule.getPointPara();
								etBirthday.setText(pointPara);
							}
						}
						hideProgressDialog();
						LogUtils.d(TAG, "规则查询成功");
					} else {
						LogUtils.d(TAG, "规则查询失败");
						hideProgressDialog();
					}
				} catch (JSONException e) { 
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), R.string.poor_network, Toast.LENGTH_LONG).show();
				}

			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				System.out.println("error");

			}

		};

		try {
			LogUtils.d(TAG, merchantId);
			final JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("merchantId", merchantId);

			volleySingleton.addJsonObjectRequest(listener, errorlistener,
					jsonRequest, "https://mpos.pointsconsole.example/CubeMPOSConsole/pointRules/queryPointRules.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one UpdateRule per queried rule from the matching widgets and posts the list; it
	 * shows no progress dialog itself, though both its listeners call hideProgressDialog.
	 */
	public void updatePointRules() {

		VolleySingleton volleySingleton = VolleySingleton.getInstance(this);
		volleySingleton.getRequestQueue();

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(TAG, "response updatePointRules:" + response);
				String result = null;
				try {
					result = response.getString("status");
					if (result.equals("1")) {
						hideProgressDialog();
						Toast.makeText(getApplicationContext(), R.string.save_rules_success, Toast.LENGTH_LONG).show();

					} else {
						hideProgressDialog();
						Toast.makeText(getApplicationContext(), R.string.save_rules_fail, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}

			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				System.out.println("error");
				LogUtils.d(TAG, error.toString());
				Toast.makeText(getApplicationContext(), R.string.poor_network, Toast.LENGTH_LONG).show();

			}

		};
		listUpdateRule = new ArrayList<UpdateRule>();
		try {
			// Each entry keeps the queried rule's id, while pointPara, point and enabled come from
			// the screen; enabled is "1" when the matching checkbox is checked, else "0".
			for (int i = 0; listRule != null && listRule.size() > 0 && i < listRule.size(); i++) {
				String arithType = listRule.get(i).getArithType();
				if (arithType.equals("1")) {
					String pointPara = etCount.getText().toString().trim();
					String point = etCountPoint.getText().toString().trim();
					String id = listRule.get(i).getId();
					String enabled;
					
					if (cbCount.isChecked()) {
						enabled = "1";
					} else {
						enabled = "0";
					}
					UpdateRule updateRule = new UpdateRule(pointPara, id,
							point, enabled);
					listUpdateRule.add(updateRule);
					

				} else if (arithType.equals("2")) {
					String pointPara = etAmount.getText().toString().trim();
					String point = etAmountPoint.getText().toString().trim();
					String id = listRule.get(i).getId();
					String enabled;
					
					if (cbAmount.isChecked()) {
						enabled = "1";
					} else {
						enabled = "0";
					}
					UpdateRule updateRule = new UpdateRule(pointPara, id,
							point, enabled);
					listUpdateRule.add(updateRule);

				} else {
					String pointPara = etBirthday.getText().toString().trim();
					String id = listRule.get(i).getId();

					String point = "1";
					String enabled;
					
					if (cbBirthday.isChecked()) {
						enabled = "1";
					} else {
						enabled = "0";
					}
					UpdateRule updateRule = new UpdateRule(pointPara, id,
							point, enabled);
					listUpdateRule.add(updateRule);
				}
			}

			// The list is put under dateUpdate as a string, so the posted body holds a quoted
			// array such as {"dateUpdate":"[{...}]"} rather than a nested JSON array.
			JSONObject jsonRequest = new JSONObject();
			Gson gson = new Gson();
			String dateUpdate = gson.toJson(listUpdateRule).toString();
			jsonRequest.put("dateUpdate", dateUpdate);
			String str = jsonRequest.toString();
			int indexstart = str.indexOf("[");
			int indextEnd = str.indexOf("]");
			str.substring(0, indexstart);
			StringBuffer sb = new StringBuffer();
			sb.append(str.substring(0, indexstart - 1));
			sb.append(str.substring(indexstart, indextEnd + 1));
			sb.append(str.substring(indextEnd + 2, str.length()));

			volleySingleton.addJsonObjectRequest(listener, errorlistener,
					jsonRequest, "https://mpos.pointsconsole.example/CubeMPOSConsole/pointRules/updatePointRules.do");
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
