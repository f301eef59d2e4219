/*
 * Collects a loan request from a form titled "一键贷", checks it on the device and sends it as JSON
 * through BrariDexVolleyApi.loan. A tap on the submit button runs prepareForUpload; only when it
 * returns true does upload build the JSON with packageJsonObject and start the request. A progress
 * dialog is shown for the request and is hidden on every exit path: a failed package, a refused
 * send, a server reply or a network error. A reply with status "0" closes the screen; any other
 * reply stays on the form and shows a toast.
 */
package com.braridex.hrtpayment.activity;

import android.os.Bundle;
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

public class MortgageActivity extends BaseActivity implements View.OnClickListener {

    private EditText name, address, phone, money, age;
    private RadioButton male, female;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mortgage);
        ((TextView) findViewById(R.id.tv_title)).setText("一键贷");
        name = (EditText) findViewById(R.id.loan_et_name);
        address = (EditText) findViewById(R.id.loan_et_address);
        phone = (EditText) findViewById(R.id.loan_et_phone);
        money = (EditText) findViewById(R.id.loan_et_money);
        age = (EditText) findViewById(R.id.loan_et_age);
        male = (RadioButton) findViewById(R.id.loan_rb_male);
        female = (RadioButton) findViewById(R.id.loan_rb_female);
        findViewById(R.id.loan_bt_true).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * Returns true only when every check passes, showing a toast for the first one that fails. The
     * checks run in a fixed order: amount range, name, age, area, phone, amount.
     */
    private boolean prepareForUpload() {

        boolean rel = false;
        try {
            // An empty or non-numeric amount makes Integer.valueOf throw NumberFormatException,
            // which the catch below turns into the amount-error toast and a false result.
            Integer result = Integer.valueOf(money.getText().toString());
            // The accepted range is 1 to 500000 inclusive: "500000" passes, while "0" and "500001"
            // fail.
            if (!(result > 0 && result <= 500000)) {
                Toast.makeText(MortgageActivity.this, "金额必须大于0小于50W", Toast.LENGTH_SHORT).show();
            } else if (CommonMethod.isEmpty(name.getText().toString())) {
                Toast.makeText(MortgageActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
            } else if (CommonMethod.isEmpty(age.getText().toString())) {
                Toast.makeText(MortgageActivity.this, "年龄不能为空", Toast.LENGTH_SHORT).show();
            } else if (CommonMethod.isEmpty(address.getText().toString())) {
                Toast.makeText(MortgageActivity.this, "地区不能为空", Toast.LENGTH_SHORT).show();
            } else if (CommonMethod.isEmpty(phone.getText().toString()) || phone.getText().toString().trim().length() != 11) {
                Toast.makeText(MortgageActivity.this, "电话号码格式错误", Toast.LENGTH_SHORT).show();
            } else if (CommonMethod.isEmpty(money.getText().toString())) {
                Toast.makeText(MortgageActivity.this, "额度不能为空", Toast.LENGTH_SHORT).show();
            } else {
                rel = true;

            }
        } catch (NumberFormatException e) {
            Toast.makeText(MortgageActivity.this, "金额错误", Toast.LENGTH_SHORT).show();
            return rel;
        }
        return rel;

    }


    /**
     * The progress dialog is shown first, so each early return below must hide it again.
     */
    private void upload() {
        showProgressDialog("");
        JSONObject resData = packageJsonObject();

        if (resData == null) {
            hideProgressDialog();
            Toast.makeText(MortgageActivity.this, "数据异常,请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // A false result means the request was not sent and no listener will run, so the dialog is
        // hidden here instead of in a callback.
        boolean rel = BrariDexVolleyApi.loan(this, resData, new Response.Listener<JSONObject>() {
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
        if (!rel) {
            hideProgressDialog();
            Toast.makeText(MortgageActivity.this, "数据异常,请重试", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns null if any put throws, and upload treats null as a data error. The "type" value is
     * fixed, and all other values are the trimmed text of the fields.
     */
    private JSONObject packageJsonObject() {
        JSONObject data = new JSONObject();
        try {
            data.put("name", name.getText().toString().trim());
            data.put("type", "1");//融资类型：1一键贷
            data.put("age", age.getText().toString().trim());
            data.put("phone", phone.getText().toString().trim());
            data.put("area", address.getText().toString().trim());
            data.put("amount", money.getText().toString().trim());
            // Any state other than male checked, including neither button checked, is sent as "女".
            data.put("sex", (male.isChecked()) ? "男" : "女");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return data;
    }

    /**
     * status and msg start as empty strings so the comparisons below never see null. Because
     * status is read before message, a reply without "status" leaves both empty and falls through
     * to the generic failure toast.
     */
    private void handleResponse(JSONObject response) {
        String status = "";
        String msg = "";
        try {
            status = response.getString("status");
            msg = response.getString("message");

        } catch (Exception e) {
            e.printStackTrace();

        }
        hideProgressDialog();
        // A status of "0" is success and closes the screen. Otherwise a non-empty server message
        // is shown as is, and the fixed failure text is used only when the message is empty.
        if (status.equals("0")) {
            Toast.makeText(MortgageActivity.this, "信息上传成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (!msg.equals("")) {
            Toast.makeText(MortgageActivity.this, msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MortgageActivity.this, "上传失败,请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any Volley error gets the same long toast. The error object itself is not examined.
     */
    private void errorHandle(VolleyError error) {
        hideProgressDialog();
        Toast.makeText(MortgageActivity.this, R.string.poor_network, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.loan_bt_true://一键贷提交
                // Validation must pass before upload, because upload does not check the fields
                // again.
                if (prepareForUpload()) {
                    upload();
                }
                break;
            default:
                break;
        }
    }
}
