/*
 * Lets the user look up a bank branch and return it to the calling activity. On create it loads
 * bank names into a spinner. The search button sends the chosen bank, city and county to a query
 * service and lists the matching branches. Tapping a branch returns its name and code, plus the
 * selected bank name, with RESULT_OK and closes the screen. The list field holds the latest
 * query's PayNum results in row order, which lets the item click find the tapped entry by
 * position.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.model.PayNum;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择银行支行的activity
 */
public class SelectBankHHActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Spinner spinner_bank;
    private EditText et_city,et_county;
    private ListView lv_data;
    private TextView tv_nodata;
    private Button btn_check_out;
    private LinearLayout ib_back;
    /**
     * Results of the latest branch query; row i of lv_data shows list.get(i).getBankName(), so
     * onItemClick indexes into it by position.
     */
    private List<PayNum> list = new ArrayList<>();
    /**
     * Bank names backing the spinner adapter; each successful bank-list response appends to this
     * list rather than replacing it.
     */
    private List<String> banks = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_bank);
        spinner_bank = (Spinner) findViewById(R.id.spinner_bank);
        et_city =  (EditText) findViewById(R.id.et_city);
        et_county =  (EditText) findViewById(R.id.et_county);
        lv_data = (ListView) findViewById(R.id.lv_data);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        btn_check_out = (Button) findViewById(R.id.btn_check_out);
        ib_back = (LinearLayout) findViewById(R.id.ib_back);

        ib_back.setOnClickListener(this);
        lv_data.setOnItemClickListener(this);
        btn_check_out.setOnClickListener(this);

        // The spinner stays empty until this response arrives, and the check-out button's spinner
        // test blocks branch queries until then.
        queryBanks();
    }
    /**
     * 查询银行列表并填充到银行下拉框
     */
    private void queryBanks() {
        showProgressDialog("");
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    // For this endpoint a status of "0" marks success; any other status only shows
                    // a toast and leaves the spinner as it was.
                    if (response.getString("status").equals("0")) {
                        JSONArray jsonArray = response.getJSONArray("bank");
                        for(int i=0;i<jsonArray.length();i++){
                            // Each element of the "bank" array is cast to String, so a non-string
                            // element throws into the catch below and keeps only the names added
                            // before it.
                            banks.add((String)jsonArray.get(i));
                        }


                        ArrayAdapter<String> adapter=new ArrayAdapter<String>(SelectBankHHActivity.this,android.R.layout.simple_list_item_1,banks);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_bank.setAdapter(adapter);
                    } else {
                        Toast.makeText(SelectBankHHActivity.this, "查询银行异常", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Missing keys or bad casts are only printed; the progress dialog was already
                    // hidden at the top of onResponse.
                    e.printStackTrace();
                }

            }

        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SelectBankHHActivity.this, "网络连接不佳", Toast.LENGTH_LONG).show();
                hideProgressDialog();
            }
        };

        try {
            JSONObject jsonRequest = new JSONObject();

            // The request body is an empty JSON object; Volley later calls listener on success or
            // errorListener on failure.
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, jsonRequest,
                    "https://mpos.example/CubeMPOSConsole/parameterQuery/getCityProvince.do");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;

            case R.id.btn_check_out:
                // Validation order is city first, then bank; the county is optional and is sent as
                // typed, possibly empty.
                if ("".equals(et_city.getText().toString().trim())){
                    Toast.makeText(this, "请填写城市", Toast.LENGTH_LONG).show();
                }else if (spinner_bank.getSelectedItem() == null || TextUtils.isEmpty(spinner_bank.getSelectedItem().toString().trim())) {
                    Toast.makeText(this, "请选择银行", Toast.LENGTH_LONG).show();
                } else {
                    queryData();
                }
                break;
        }
    }

    private void queryData() {
        showProgressDialog("正在查询，请稍等……");
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    Log.d("zwl", "返回的数据:" + response.toString());
                    // Unlike the bank-list call, success here is status "1"; any other status
                    // leaves the previous rows in place with no message.
                    if ( response.getString("status").equals("1")){
                        Gson gson = new Gson();
                        // Replaces list as a whole so that row positions stay aligned with the
                        // adapter built from it below.
                        list = gson.fromJson(response.getString("data"), new TypeToken<ArrayList<PayNum>>() {}.getType());
                        if (list.size() > 0){
                            lv_data.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);

                            List<String> data = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++){
                                data.add(list.get(i).getBankName());
                            }

                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(SelectBankHHActivity.this,
                                    android.R.layout.simple_list_item_1, data);
                            lv_data.setAdapter(arrayAdapter);
                        }else if (list.size() <= 0){
                            lv_data.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                        }
                    }
                }catch (JsonSyntaxException e) {
                    // Parsing errors are printed only; the dialog is already hidden and the screen
                    // keeps its previous state.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SelectBankHHActivity.this,"网络连接不佳", Toast.LENGTH_LONG).show();
                hideProgressDialog();
            }
        };

        try {
            JSONObject jsonRequest = new JSONObject();
            String city = et_city.getText().toString().trim();
            // Every "市" character is removed, not just a trailing one: "广州市" is sent as "广州".
            if (city.contains("市")){
                city = city.replace("市", "");
            }

            // The spinner's display text is sent as bankType; onItemClick returns the same text as
            // "bankName".
            jsonRequest.put("bankType", spinner_bank.getSelectedItem().toString().trim());
            jsonRequest.put("bankCity", city);
            jsonRequest.put("bankCounty", et_county.getText().toString().trim());
            Log.d("zwl", "请求参数：" + jsonRequest.toString());

            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, jsonRequest,
                    "https://mpos.example/CubeMPOSConsole/parameterQuery/queryBankInfo.do");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes list directly, which holds because the adapter was built from list in
        // the same order and the list view has no header rows.
        PayNum payNum = list.get(position);
        Intent intent = new Intent();
        intent.putExtra("payName", payNum.getBankName());
        // "payName" carries the branch name and "payNum" carries its bank code.
        intent.putExtra("payNum", payNum.getBankCode());
        intent.putExtra("bankName", spinner_bank.getSelectedItem().toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
