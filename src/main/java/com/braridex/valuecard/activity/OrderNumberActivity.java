/*
 * Lets a merchant view and change queue-calling settings: whether meal-number calling is on with a
 * from–to number range, whether table numbers are used, and whether a must-take option is allowed.
 * On start it asks the server for the saved settings and fills the checkboxes and fields from the
 * reply; the OK button checks the range and posts the current state back. Both requests pass their
 * replies to one handler through message codes, and that handler closes the progress dialog each
 * request opens. Checkbox listeners enable the range fields and the must-take box only while their
 * parent option is checked.
 */
package com.braridex.valuecard.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexVolleyApi;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 排队叫号
 */
public class OrderNumberActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private TextView tv_head;
    /**
     * take_meal_checkBox switches numbered calling and controls the two range fields; cb_table_num
     * controls whether cb_must_chance can be clicked.
     */
    private CheckBox take_meal_checkBox,cb_must_chance,cb_table_num;
    private EditText et_num_from,et_num_to;
    private TextView tv_inputmeal_num;
    private Button btnok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ordernum);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        tv_head = (TextView) findViewById(R.id.tv_head);
        take_meal_checkBox = (CheckBox) findViewById(R.id.take_meal_checkBox);
        cb_table_num = (CheckBox) findViewById(R.id.cb_table_num);
        cb_must_chance = (CheckBox) findViewById(R.id.cb_must_chance);
        et_num_from = (EditText) findViewById(R.id.et_num_from);
        // The grey background marks the field as inactive until the calling checkbox is checked;
        // the listener in initData switches it to the framed drawable and back.
        et_num_from.setBackgroundColor(0xffdcdcdc);
        et_num_to = (EditText) findViewById(R.id.et_num_to);
        et_num_to.setBackgroundColor(0xffdcdcdc);
        btnok = (Button) findViewById(R.id.btn_ok);
        btnok.setOnClickListener(this);
        tv_inputmeal_num = (TextView) findViewById(R.id.tv_inputmeal_num);

        // View.setBackground(Drawable) exists only from API 16, so older devices keep the layout's
        // background here.
        if (Build.VERSION.SDK_INT >= 16) {
            cb_must_chance.setBackground(getResources().getDrawable(R.drawable.grid_check_off_no));
        }
    }

    @Override
    protected void initData() {
        //默认不可点击
        cb_must_chance.setClickable(false);
        tv_head.setText(getString(R.string.setting));
        // The listener fires only when the checked state changes, including changes made by
        // setChecked when the query reply arrives, so a saved "on" state also enables the fields.
        take_meal_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_num_from.setEnabled(true);
                    et_num_from.setBackgroundResource(R.drawable.kuangkuang);
                    et_num_to.setEnabled(true);
                    et_num_to.setBackgroundResource(R.drawable.kuangkuang);
                } else {
                    et_num_from.setEnabled(false);
                    et_num_from.setBackgroundColor(0xffdcdcdc);
                    et_num_to.setEnabled(false);
                    et_num_to.setBackgroundColor(0xffdcdcdc);
                }
            }
        });
        cb_table_num.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching table numbers off unchecks and locks must-take; switching it on only
                // unlocks it, leaving it unchecked until the user taps it.
                if(!isChecked){
                    cb_must_chance.setClickable(false);
                    cb_must_chance.setChecked(false);
                    cb_must_chance.setBackgroundResource(R.drawable.grid_check_off_no);
                }else {
                    cb_must_chance.setClickable(true);
                    cb_must_chance.setBackgroundColor(0xfffffafa);

                }
            }
        });
        // Runs after the listeners are attached, so applying the saved state through setChecked
        // also updates which fields are enabled.
        queryOrderHandle();//查询排队叫号设置
    }

    /**
     * 创建排队叫号参数
     */
    private JSONObject orderSetting(){
        // Opening the dialog here is a side effect of building the request; the handler closes it
        // when the save reply or failure arrives.
        showProgressDialog("");
        String startTakeNo=et_num_from.getText().toString().trim();
        String endTakeNo=et_num_to.getText().toString().trim();
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("merId", SharedPreferencesUtil.getInstance( this).getKey("merchantID"));
            jsonRequest.put("isTakeNo",take_meal_checkBox.isChecked()?"0":"1"); //是否开启排队叫号0开启 1未开启
            // When calling is off, the typed range is dropped and empty strings are sent, whatever
            // the fields contain.
            if(!take_meal_checkBox.isChecked()){
                jsonRequest.put("startTakeNo", "");//当isTakeNo为"1"时传空字符串
                jsonRequest.put("endTakeNo", "");
            }else{
                // On the only path here, compare() has already rejected an empty start or end
                // while calling is on.
                if(TextUtils.isEmpty(startTakeNo)){
                    startTakeNo="";
                }
                jsonRequest.put("startTakeNo",startTakeNo);
                if(TextUtils.isEmpty(endTakeNo)){
                    endTakeNo="";
                }
                jsonRequest.put("endTakeNo",endTakeNo);
            }
            jsonRequest.put("isTableNo",cb_table_num.isChecked()?"0":"1"); //是否设置数量 0设置 1未设置
            jsonRequest.put("isSetTableNo",cb_must_chance.isChecked()?"0":"1");//isSetTableNo:是否可以必取号 0:可以 1:不可以

        }catch (Exception e){
            e.printStackTrace();
        }

        return jsonRequest;
    }

    /**
     * Message codes for the shared handler; FAILE is sent by both the save and the query request,
     * so either failure shows the same network toast.
     */
    private final  int SUCCESS=1;
    private final  int FAILE=2;
    private final  int QUERYSUCCESS=3;

    /**
     * 排队叫号设置请求
     */
    private void orderSettingOperate(){
        // orderSetting() is evaluated as an argument, so the progress dialog opens before the
        // request is queued.
        BrariDexVolleyApi.orderSetting(OrderNumberActivity.this, orderSetting(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Message message =new Message();
                message.what=SUCCESS;
                message.obj=jsonObject;
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.sendEmptyMessage(FAILE);
            }
        });
    }

    /**
     * 查询排队叫号
     */
    private JSONObject queryOrderType(){
        showProgressDialog("");
        JSONObject jsonObject =new JSONObject();
        try {
            jsonObject.put("merId",SharedPreferencesUtil.getInstance(this).getKey("merchantID"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 查询排队叫号请求
     */
    private void queryOrderHandle(){
        // Called from initData, so each time the screen is created it reloads the saved settings
        // from the server.
        BrariDexVolleyApi.queryGetTableType(this, queryOrderType(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.d("123", jsonObject.toString());
                Message message=new Message();
                message.what=QUERYSUCCESS;
                message.obj=jsonObject;
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.sendEmptyMessage(FAILE);
            }
        });
    }
    /**
     * Bound to the looper of the thread that constructs the activity, so the widget updates in
     * handleMessage run on that thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();
            // Starts from an empty object so FAILE messages, which carry no obj, yield empty
            // status and message strings.
            JSONObject jsonObject = new JSONObject();
            if (msg.obj instanceof JSONObject) {
                jsonObject = (JSONObject) msg.obj;
            }

            String status = jsonObject.optString("status");
            String message = jsonObject.optString("message");
            switch (msg.what) {
                case SUCCESS:
                    try {
                        // Both branches show the server's message, so the toast text is the only
                        // sign of whether the save worked.
                        if ("0".equals(status)) {
                            ToastUtil.shortShow(OrderNumberActivity.this, message);
                        } else {
                            ToastUtil.shortShow(OrderNumberActivity.this, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case QUERYSUCCESS:
                    // Any other status leaves the screen as initView and initData set it, with no
                    // toast.
                    if ("0".equals(status)) {
                        try {
                            // getString throws when a key is missing, and the catch then skips
                            // every field after it; a reply without isTakeNo leaves all widgets
                            // untouched.
                            String isTakeNo=jsonObject.getJSONObject("data").getString("isTakeNo");
                            // Only the exact value "0" checks the box; "1", an empty string or
                            // anything else unchecks it, and the range fields follow through the
                            // listener.
                            if(!TextUtils.isEmpty(isTakeNo)&&"0".equals(isTakeNo)){
                                take_meal_checkBox.setChecked(true);
                            }else {
                                take_meal_checkBox.setChecked(false);
                            }
                            String startTakeNo=jsonObject.getJSONObject("data").getString("startTakeNo");
                            // An empty value leaves the field's current text rather than clearing
                            // it.
                            if(!TextUtils.isEmpty(startTakeNo)){
                                et_num_from.setText(startTakeNo);
                            }
                            String endTakeNo=jsonObject.getJSONObject("data").getString("endTakeNo");
                            if(!TextUtils.isEmpty(endTakeNo)){
                                et_num_to.setText(endTakeNo);
                            }

                            // cb_table_num is set before cb_must_chance, so its listener locks or
                            // unlocks must-take before must-take's saved state is applied.
                            // Example: isTableNo "1" with isSetTableNo "0" ends with must-take
                            // checked but not clickable.
                            String isTableNo=jsonObject.getJSONObject("data").getString("isTableNo");

                            if(!TextUtils.isEmpty(isTableNo)&&"0".equals(isTableNo)){
                                cb_table_num.setChecked(true);
                            }else {
                                cb_table_num.setChecked(false);

                            }

                            String isSetTableNo=jsonObject.getJSONObject("data").getString("isSetTableNo");
                            if(!TextUtils.isEmpty(isSetTableNo)&&"0".equals(isSetTableNo)){
                                cb_must_chance.setChecked(true);
                            }else {
                                cb_must_chance.setChecked(false);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;
                // Reached when either request fails; obj is absent, so only the network toast
                // shows.
                case FAILE:
                    ToastUtil.shortShow(OrderNumberActivity.this,getString(R.string.poor_network));

                    break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                // Invalid input shows a toast inside compare() and sends nothing.
                if (compare()){
                    orderSettingOperate();
                }
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }
    /**
     * Returns false only when a range is needed but incomplete. The outer test passes when calling
     * is on or both ends are filled; inside, && binds tighter than ||, so it reads (calling on and
     * start empty) or end empty. Examples: on with "5" to "" gives false with a toast; on with "5"
     * to "20" gives true; off with one end filled skips the block, gives true, and orderSetting
     * then discards the range.
     */
    private boolean compare(){
        boolean isFromTo=true;
        String startTakeNum=et_num_from.getText().toString().trim();
        String endTakeNum=et_num_to.getText().toString().trim();
        if(take_meal_checkBox.isChecked()||(!TextUtils.isEmpty(startTakeNum)&&!TextUtils.isEmpty(endTakeNum))){//有值
            if(take_meal_checkBox.isChecked()&&TextUtils.isEmpty(startTakeNum)||TextUtils.isEmpty(endTakeNum)){//某个条件没有值
                isFromTo=false;
                ToastUtil.shortShow(this,"请输入餐号区间");
            }

        }

        return  isFromTo;
    }
}
