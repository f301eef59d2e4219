/*
 * Lets the user add a new user under the current merchant by submitting a merchant name, phone and
 * password as one JSON request through the shared Volley queue. The merchant ID is read from
 * shared preferences on first creation and carried through the saved-instance bundle when the
 * activity is recreated. The add button runs addUser, which checks the input locally and sends the
 * request only when all three fields are filled and the password length is in range. The response
 * listener turns the server's "status" field into one of three toasts, and a touch outside a field
 * hides the soft keyboard.
 */
package com.braridex.member.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUserActivity extends BaseActivity implements View.OnClickListener{
    private EditText etMerchantName, etPhone, etPassword;
    private Button btnAddUser;
    private LinearLayout ibBack;
    private String merchantID;
    private InputMethodManager manager;
    private static final String TAG = FindPasswordActivity.class.getSimpleName();
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ID is read again from preferences at save time, so the bundle holds the stored value
        // rather than whatever the field currently holds.
        merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
        outState.putString("merchantID", merchantID);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);
        etMerchantName = (EditText) findViewById(R.id.et_merchant_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnAddUser = (Button) findViewById(R.id.btn_add_user);
        btnAddUser.setOnClickListener(this);

        ibBack = (LinearLayout) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // After recreation the bundle value is used; on a first launch the ID comes from
        // preferences.
        if (savedInstanceState != null) {
            merchantID = savedInstanceState.getString("merchantID");
        } else {
            merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press of a touch hides the keyboard; HIDE_NOT_ALWAYS leaves a keyboard
        // open if it was shown with SHOW_FORCED.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                    finish();
                break;
            case R.id.btn_add_user:
                addUser();
                break;
            default:
                break;
        }
    }

    public void addUser() {
        // Trimming means surrounding spaces are neither sent nor counted toward the 6 to 18
        // password length check below.
        final String phone = etPhone.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();
        final String merchantName = etMerchantName.getText().toString().trim();

        VolleySingleton.getInstance(this)
                .getRequestQueue();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("response adduser:" + response);
                try {
                    // A status of "1" means added and "2" means failed; any other value is
                    // reported as a phone number already registered. If "status" is missing,
                    // getString throws, no toast appears, and the dialog is still hidden after the
                    // catch.
                    String status = response.getString("status");
                    if (status.equals("1")) {
                        hideProgressDialog();
                        Toast.makeText(AddUserActivity.this, "添加成功", Toast.LENGTH_LONG).show();
                    } else if (status.equals("2")) {
                        hideProgressDialog();
                        Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_LONG).show();
                    } else {
                        hideProgressDialog();
                        Toast.makeText(getApplicationContext(), "号码已经注册过", Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every branch, including the JSONException path, so the dialog never
                // stays up after a response.
                hideProgressDialog();
            }

        };

        // error
        Response.ErrorListener errorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout or an HTTP error, ends here with a generic
                // poor-connection toast.
                hideProgressDialog();
                System.out.println("error");
                Toast.makeText(getApplicationContext(), "网络连接不佳",
                        Toast.LENGTH_LONG).show();
            }
        };

        try {
            // Checks run in order: empty fields first, then password length with both limits
            // inclusive. For example, 5 characters are rejected, 6 and 18 are accepted, and 19 are
            // rejected.
            if (CommonMethod.isEmpty(password) || CommonMethod.isEmpty(phone)
                    || CommonMethod.isEmpty(merchantName)) {
                Toast.makeText(getApplicationContext(), "输入不能为空",
                        Toast.LENGTH_LONG).show();
            } else if (password.length() < 6 || password.length() > 18) {

                Toast.makeText(getApplicationContext(), "密码必须是6位到18位",
                        Toast.LENGTH_LONG).show();
            } else {
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("merchantID", merchantID);
                jsonRequest.put("phone", phone);
                jsonRequest.put("password", password);
                jsonRequest.put("merchantName", merchantName);
                // The request is queued asynchronously, so addUser returns at once and the result
                // arrives later in the listeners above.
                VolleySingleton
                        .getInstance(this)
                        .addJsonObjectRequest(
                                listener,
                                errorlistener,

                                jsonRequest,
                                "https://mpos.console.example/CubeMPOSConsole/merchant/adduser.do");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
