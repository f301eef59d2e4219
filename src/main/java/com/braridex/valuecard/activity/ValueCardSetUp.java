/*
 * Shows the value-card settings screen: three rows open other screens, the back button closes it
 * with a slide-out animation, and a switch mirrors the server's push-notification flag for the
 * merchant. On creation the flag is queried once, and each toggle of the switch sends an update
 * request. Both requests read the merchant ID saved under "merchantID" in shared preferences. Both
 * treat status "0" as success and otherwise toast the server's message. The switch is checked
 * whenever the server flag is anything but "1".
 */
package com.braridex.valuecard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.common.net.BrariDexVolleyApi;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优卡设置页面
 */
public class ValueCardSetUp extends Activity implements View.OnClickListener {
    private TextView tv_title;
    /**
     * Bound to the server's notification flag: checked means on, which the update request sends as
     * "0".
     */
    private SwitchCompat switch_notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.valuecard_activit_setting);
        initializeView();
        initializeData();
    }

    private void initializeView(){
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.setting));
        findViewById(R.id.rl_hui_recharge).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_hui_dishes_upload).setOnClickListener(this);
        findViewById(R.id.rl_hui_order_num).setOnClickListener(this);
        switch_notification = (SwitchCompat) findViewById(R.id.switch_notification);
        // Checked sends "0" and unchecked sends "1". The listener also fires when the response
        // handlers call setChecked and the state actually changes, so a query result that moves
        // the switch sends an update as well.
        switch_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                hmdConsumeCallUpdate(b ? "0" : "1");
            }
        });
    }

    /**
     * The query's response writes to switch_notification, which initializeView has already
     * assigned by the time this runs in onCreate.
     */
    private void initializeData(){
        hmdConsumeCallUQuery();
    }

    @Override
    public void onClick(View v) {
        // One Intent is built up front, and only the navigation cases give it a target class.
        Intent intent = new Intent();
        switch(v.getId()){
            //返回
            case R.id.btn_back:
                finish();
                // A zero enter animation means only the slide-out of this screen plays.
                overridePendingTransition(0, R.anim.base_slide_right_out);
                break;
            case R.id.rl_hui_recharge:
                intent.setClass(this, UpdateHuiBalance.class);
                startActivity(intent);
                break;
            //惠收单菜品上传
            case R.id.rl_hui_dishes_upload:
                intent.setClass(this, HuiDishesUploadActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
                break;
            //优卡单号查询
            case R.id.rl_hui_order_num:
                intent.setClass(this, OrderNumberActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
                break;
            default:
                break;
        }
    }

    //修改推送消息状态信息
    private void hmdConsumeCallUpdate(final String warmIsOn){
        // Builds {merId, warmIsOn} and posts it. On a network error only a poor-network toast is
        // shown, and the switch keeps the position the user gave it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("merId", SharedPreferencesUtil.getInstance(this).getKey("merchantID"));
            jsonObject.put("warmIsOn", warmIsOn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BrariDexVolleyApi.hmdConsumeCallUpdate(this, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Success re-applies the requested state: "0" checks the switch and
                            // "1" unchecks it. A refused update only shows the server's message
                            // and leaves the switch as the user set it.
                            if("0".equals(response.getString("status"))){
                                switch_notification.setChecked(!"1".equals(warmIsOn));
                            }else{
                                String message = response.getString("message");
                                ToastUtil.shortShow(ValueCardSetUp.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.shortShow(ValueCardSetUp.this, ValueCardSetUp.this.getString(R.string.poor_network));
                    }
                });
    }

    //查询推送消息状态
    private void hmdConsumeCallUQuery(){
        // Only merId is sent; the answer carries the flag in "notifyIsOn".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("merId", SharedPreferencesUtil.getInstance(this).getKey("merchantID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BrariDexVolleyApi.hmdConsumeCallUQuery(this, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if("0".equals(response.getString("status"))){
                                String notifyIsOn = response.getString("notifyIsOn");
                                // Example: notifyIsOn "1" unchecks the switch, while "0" or any
                                // other value checks it.
                                switch_notification.setChecked(!"1".equals(notifyIsOn));
                            }else{
                                String message = response.getString("message");
                                ToastUtil.shortShow(ValueCardSetUp.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }
}
