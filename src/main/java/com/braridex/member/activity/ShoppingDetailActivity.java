/*
 * Shows one goods item passed in through the launching intent under "data", lets the user change
 * its price and point-purchase settings, and sends either a modify or a shelf request through the
 * shared Volley queue. onCreate fills the fields and the radio state from the item, and onClick
 * routes the back, update and delete buttons. save and delete each build a JSON body, and on a
 * reply with status "0" they set RESULT_OK and finish so the calling screen can react. Touches
 * outside a focused EditText close the soft keyboard before normal dispatch.
 */
package com.braridex.member.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.model.AddGoodsInfor;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONObject;

public class ShoppingDetailActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout btn_back;
    private EditText detailName,detailPrice,detailInfor,detailIntegral;
    private Button btnUpdate,btnDetele;
    private AddGoodsInfor info;
    private RadioGroup radioGroup;
    private RadioButton rb_yes,rb_no;
    /**
     * Read by the back button: while true, leaving goes through a yes/no confirmation dialog
     * instead of closing at once.
     */
    private Boolean onclick=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoping_detail);

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        detailName= (EditText) findViewById(R.id.et_goodsdetail_name);
        // Name and description are display-only; the price and points fields stay editable.
        detailName.setEnabled(false);
        detailPrice= (EditText) findViewById(R.id.et_goodsdetail_price);
        detailInfor= (EditText) findViewById(R.id.et_goodsdetail_integral);
        detailInfor.setEnabled(false);
        detailIntegral= (EditText) findViewById(R.id.et_exchangedetail_integral);
        btnUpdate= (Button) findViewById(R.id.btn_goodsupdate);
        btnUpdate.setOnClickListener(this);
        btnDetele= (Button) findViewById(R.id.btn_goodsdetele);
        btnDetele.setOnClickListener(this);
        radioGroup= (RadioGroup) findViewById(R.id.rg_integral);

        rb_yes= (RadioButton) findViewById(R.id.rb_yes);
        // Checking "yes" re-enables the points field and checking "no" disables it, so points can
        // be typed only while point purchase is chosen.
        rb_yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    detailIntegral.setEnabled(true);
                }
            }
        });
        rb_no= (RadioButton) findViewById(R.id.rb_no);
        rb_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    detailIntegral.setEnabled(false);
                }
            }
        });


        // The launching intent must carry the item under "data"; without it info is null and the
        // next line throws.
        info= (AddGoodsInfor) getIntent().getSerializableExtra("data");
        detailName.setText(info.getItemName());
        detailPrice.setText(info.getItemPrice());
        detailInfor.setText(info.getItemDesc());

        // A flag of 0 means the item can be bought with points (save writes "0" for the yes
        // button), so its point price is shown. Any other value checks "no", which fires the
        // listener that disables the field, and then clears the text.
        if(info.getWhetherPointPurchase()==0) {
            detailIntegral.setText(info.getPurchasePoints());
        }else{
            rb_no.setChecked(true);
            detailIntegral.setText("");
            detailIntegral.setEnabled(false);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Only the dialog's "yes" button finishes; "no" just dismisses it and keeps the
                // unsaved edits on screen.
                if(onclick) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.hint);
                    builder.setMessage(R.string.not_update_submit);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }

                    });

                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }else{
                    finish();
                }
                break;
            case R.id.btn_goodsupdate:
                save();
                break;
            case R.id.btn_goodsdetele:
                delete();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the trimmed field values, maps the radio choice to the same 0/1 flag that onCreate
     * reads, and posts the item id with price, description, flag and points to the modify
     * endpoint.
     */
    private void save(){
        String name=detailName.getText().toString().trim();
        String price=detailPrice.getText().toString().trim();
        String infor=detailInfor.getText().toString().trim();
        String integral=detailIntegral.getText().toString().trim();
        VolleySingleton requestQueue = VolleySingleton.getInstance(this);
        requestQueue.getRequestQueue();
        JSONObject body=new JSONObject();
        try {
            body.put("itemId",info.getItemId());
            body.put("itemPrice", price);
            body.put("itemDesc", infor);
            String whetherPointPurchase = "";
            // Example: with "yes" checked the body carries whetherPointPurchase "0"; with "no", or
            // with neither button checked, it carries "1".
            if (radioGroup.getCheckedRadioButtonId() == R.id.rb_yes) {
                whetherPointPurchase = "0";
            } else {
                whetherPointPurchase = "1";
            }
            body.put("whetherPointPurchase", whetherPointPurchase);
            body.put("purchasePoints",integral);

        } catch (Exception e) {
            // JSONObject.put can throw JSONException; in that case nothing is sent and only a
            // toast reports it.
            Toast.makeText(this, R.string.update_information_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                CommonMethod.log("tag", response + "修改返回信息");
                hideProgressDialog();
                try {
                    String status = response.getString("status");
                    CommonMethod.log("tag", status + "返回状态");
                    String msg = response.getString("msg");
                    CommonMethod.log("tag", msg + "返回信息");
                    // Status "0" is success: the caller gets RESULT_OK before this screen closes.
                    // Any other status shows the server's msg text. A reply missing either key
                    // throws JSONException and ends in the generic failure toast.
                    if ("0".equals(status)) {
                        Toast.makeText(ShoppingDetailActivity.this, R.string.update_success, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(ShoppingDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(ShoppingDetailActivity.this, R.string.returned_information_failed, Toast.LENGTH_SHORT).show();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                // Network and HTTP failures arrive here; the edits stay on screen so the user can
                // try again.
                Toast.makeText(ShoppingDetailActivity.this, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
            }
        };

        requestQueue.addJsonObjectRequest(listener, errorListener, body,
                "https://mpos.console.example/CubeMPOSConsole/mer/item/modifyGoods.do");

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, if focus is in an EditText and the touch lands outside it, the keyboard
        // is hidden, and the event then goes through the normal Activity dispatch. Other actions
        // go to the window first and fall back to onTouchEvent.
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
    /**
     * Compares the touch point with the focused view's rectangle in window coordinates. Example:
     * an EditText at (40,200) sized 300x60 spans x 40 to 340 and y 200 to 260, so a tap at
     * (100,230) returns false and a tap at (100,300) returns true. Because the comparisons are
     * strict, a touch exactly on an edge counts as outside. A null or non-EditText focus returns
     * false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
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
        return false;
    }
    /**
     * Sends the item id and the merchant id stored in preferences under "merchantID" to the shelf
     * endpoint. One tap issues the request with no confirmation. The reply handling matches save.
     */
    private void delete(){
        VolleySingleton requestQueue = VolleySingleton.getInstance(this);
        requestQueue.getRequestQueue();
        JSONObject body=new JSONObject();
        try {
            body.put("itemId",info.getItemId());
            body.put("merId", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
        } catch (Exception e) {
            Toast.makeText(this, R.string.detele_ifor_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    String status = response.getString("status");
                    String msg = response.getString("msg");
                    if ("0".equals(status)) {
                        Toast.makeText(ShoppingDetailActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(ShoppingDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(ShoppingDetailActivity.this, R.string.returned_information_failed, Toast.LENGTH_SHORT).show();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                Toast.makeText(ShoppingDetailActivity.this, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
            }
        };

        requestQueue.addJsonObjectRequest(listener, errorListener, body,
                "https://mpos.console.example/CubeMPOSConsole/mer/item/shelfGoods.do");

    }
}
