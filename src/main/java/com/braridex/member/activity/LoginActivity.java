/*
 * Shows the login screen, checks the phone number and password on the device, and posts them with
 * an agent id as JSON to the merchant login endpoint through the shared Volley queue. On a success
 * status it stores the returned merchant fields in the application and in shared preferences, then
 * opens MainActivity. A background thread waits until Utils.jsonObject is set, then sends it with
 * the merchant id through Utils.sendDeviceToServer. The static isExit flag and mHandler together
 * let two back presses within two seconds route to SplashActivity with an exit extra.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.braridex.HRTApplication;
import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.model.LoginResult;
import com.braridex.member.model.User;
import com.braridex.member.splash.SplashActivity;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.Utils;
import com.braridex.member.volley.VolleySingleton;
import com.braridex.reconciliation.view.SharedPreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private EditText etLoginNumber,etLoginPassword;
    /**
     * Fetched once in onCreate and reused by onTouchEvent to hide the soft keyboard.
     */
    private InputMethodManager manager;
    private Button btnLogin,btnRegister;
    private TextView tvForgetPassword;

    private static final String TAG = LoginActivity.class.getSimpleName();
    private LinearLayout ibBack;//返回
    
    //定义是否退出的标记
    private static boolean isExit = false;
    private boolean flag = true;

    /**
     * Runs when the delayed message from exit arrives, two seconds after the first back press, and
     * clears isExit so that a later press counts as a first press again. Because isExit is static,
     * the flag is shared by every instance of this activity.
     */
    Handler mHandler = new Handler(){
        @Override                                                                                                   
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        HRTApplication hrtApp=(HRTApplication)getApplication();
        // Adds this activity to the application's activies list; onDestroy removes it, so the two
        // calls must stay paired.
        hrtApp.activies.add(this);
        etLoginNumber = (EditText) findViewById(R.id.et_login_number);
        etLoginPassword = (EditText) findViewById(R.id.et_login_password);

        manager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);

        btnLogin = (Button) findViewById(R.id.btn_login);
        btnRegister= (Button) findViewById(R.id.btn_register);
        tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        tvForgetPassword.setClickable(true);
        tvForgetPassword.setFocusable(true);
        // setFlags replaces all existing paint flags with the underline flag only, so the text is
        // drawn underlined like a link.
        tvForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        
        // 首次进程序默认显示最近登录的手机号码
        String loginNumber=SharedPreferencesUtil.getInstance(this).getKey("loginNumber");
        // Pre-fills the number saved by the last successful login and puts the cursor at its end,
        // so typing appends to it.
        if(!loginNumber.equals("")){
        	etLoginNumber.setText(loginNumber);
        	etLoginNumber.setSelection(loginNumber.length());
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super.onKeyDown, so the default finish does not run; exit()
        // decides what happens instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
    private void exit(){
        // The first press sets isExit and schedules message 0 for 2000 ms later. A second press
        // before that message arrives starts SplashActivity with FLAG_ACTIVITY_CLEAR_TOP and
        // exit=true. Presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms only show the
        // toast twice.
        if(!isExit){
            isExit = true;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_again_to_quit), Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        }else{
            Intent intent = new Intent(this,SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("exit", true);
            startActivity(intent);
        }
    }
    /**
     * 屏幕触屏事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 隐藏软键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // getCurrentFocus can be null when no view holds focus, so it is checked before its
            // window token is read.
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                                InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // This handler only receives touches that no child view consumed, such as taps on the
        // empty background.
        return super.onTouchEvent(event);
    }

    /**
     * 用户登录
     */
    private void userLogin()
    {
        // Both inputs are trimmed, so a password of only spaces counts as empty, and the length
        // rule applies to the trimmed text.
        final String loginName = etLoginNumber.getText().toString().trim();
        final String userPassword = etLoginPassword.getText().toString().trim();

        if (CommonMethod.isEmpty(loginName))
        {
            Toast.makeText(this, getResources().getString(R.string.null_phone_number), Toast.LENGTH_LONG).show();
            return;
        }
        else if(TextUtils.isEmpty(userPassword))
        {
            Toast.makeText(this, getResources().getString(R.string.null_pwd), Toast.LENGTH_LONG).show();
            return;
        }
        else if(userPassword.length()<6||userPassword.length()>18){
            Toast.makeText(this, getResources().getString(R.string.pwd_len_limit), Toast.LENGTH_LONG).show();
            return;
        }

        // The dialog stays up until a failure branch, the error listener or onResume hides it; the
        // success branch finishes the activity without hiding it here.
        showProgressDialog(getResources().getString(R.string.logging_in));
        RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                Log.d("devlog","response login:"+response);
                Gson gson = new Gson();
                // Gson maps the response fields onto LoginResult, and the status is then compared
                // as a string, not a number.
                LoginResult loginResult = gson.fromJson(response.toString(),
                                                        LoginResult.class);
                String status = loginResult.getStatus();
                try

                {
                    // Status "1" is the only branch that stores the login and navigates on; "2"
                    // and "3" have their own messages, and any other value gets the generic
                    // failure toast.
                    if (status.equals("1"))
                    {
                    	Log.d(TAG,"登录成功");
                        HRTApplication.getInstance().setLoginResult(loginResult);
                        final SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(LoginActivity.this);
                        String merchantID=sharedPreferencesUtil.getKey("merchantID");
                        // When a previously stored merchant differs from the one just returned,
                        // the saved total count, the Mpos parameters, the Bluetooth name and the
                        // first-connect flag are reset before the new id overwrites the old one.
                        // Stored "A" with returned "B" resets them; a first login with nothing
                        // stored, or the same id again, keeps them.
                        if(!merchantID.equals("")&&!loginResult.getMerchantID().equals(merchantID)){
                        	SharedPreferencesManager.setInt(LoginActivity.this,"get_total",0);
                        	PubString.savaParamValue(LoginActivity.this,0, 0, "");
                        	sharedPreferencesUtil.putKey("bluetoothName", "");
                        	sharedPreferencesUtil.putKey("is_first_connect", "");
                        }
                        sharedPreferencesUtil.putKey("merchantID",loginResult.getMerchantID());
                        sharedPreferencesUtil.putKey("merchantName",loginResult.getMerchantName());
                        sharedPreferencesUtil.putKey("permission",loginResult.getPermmisionValue());
                        sharedPreferencesUtil.putKey("parentID",loginResult.getParentID());
                        // This saved number is what onCreate pre-fills the next time the screen
                        // opens.
                        sharedPreferencesUtil.putKey("loginNumber",loginName);
                        sharedPreferencesUtil.putKey("mid",loginResult.getMid());
                        sharedPreferencesUtil.putKey("password",userPassword);
                        
                        // Polls once a second off the main thread until Utils.jsonObject is
                        // non-null. It then puts the merchantID read back from preferences into
                        // that object and sends it. The loop's only exit is jsonObject becoming
                        // set.
                        new Thread(new Runnable() {                                                 
							@Override                                                               
							public void run() {                                                     
								while(Utils.jsonObject == null)                                     
								{                                                                   
									try {                                                           
										Thread.currentThread();                                                                    
										Thread.sleep(1000 * 1);                                     
									} catch (InterruptedException e) {                              
										e.printStackTrace();                                        
									}                                                               
								}                                                                   
								try {                                                               
									String merchantID = sharedPreferencesUtil.getKey("merchantID");         
									Utils.sendDeviceToServer(Utils.jsonObject.put("merchantID", merchantID),getApplicationContext());
								} catch (JSONException e) {                                           
									e.printStackTrace();                                             
								}                                                                   
							}                                                                       
						}).start();                                                                 
                        
                        //获取Mpos相关参数
						PubString.updateMposParam(LoginActivity.this);
                        
                        // This activity finishes before MainActivity starts. sysDate is forwarded
                        // from the intent that opened this screen, and isAgree is read straight
                        // from the raw response rather than from LoginResult.
                        finish();
                        Intent intent = new Intent(LoginActivity.this,
                                                   MainActivity.class);
                        intent.putExtra("sysDate", getIntent().getStringExtra("sysDate"));
                        intent.putExtra("isAgree", response.optString("isAgree"));
                        startActivity(intent);
                    }
                    else if (status.equals("2"))
                    {
                        hideProgressDialog();
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.incorrect_username_or_pwd), Toast.LENGTH_LONG).show();
                    }
                    else if (status.equals("3"))
                    {
                        hideProgressDialog();
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.name_not_found), Toast.LENGTH_LONG).show();
                    }
                    else {
                        hideProgressDialog();
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    // An exception from any status branch is printed and otherwise dropped; no
                    // toast is shown for it.
                    e.printStackTrace();
                }

            }
        };

        Response.ErrorListener errorlistener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Every Volley failure, including the 10 s timeout set below, shows the same
                // poor-network message.
                hideProgressDialog();
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.poor_network), Toast.LENGTH_LONG).show();
                // 请求失败
                System.out.println("error");
            }
        };

        // User is serialized by Gson and re-parsed into a JSONObject so that agentId can be added.
        // The body is the fields Gson writes for User plus agentId.
        User user = new User();
        user.loginName=loginName;
        user.userPassword=userPassword;
        Gson gson = new Gson();
        String json = gson.toJson(user);
        try
        {
            JSONObject jsonRequest = new JSONObject(json);
            // Concatenating with "" sends agentId as a JSON string rather than a number.
            jsonRequest.put("agentId",  "" + Constant.AGENT_ID);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                                                              "http://www.merchant-portal.example/CubeCoreConsole/merchant/merlogin.do",jsonRequest, listener, errorlistener);
            Log.d(TAG, "request login:"+loginName);
            // A 10000 ms timeout with 0 retries and a 1.0 backoff multiplier gives one attempt,
            // which fails after 10 seconds without a reply.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0/*don't retry*/, 1.0f));
            requestQueue.add(request);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // 忘记密码
            case R.id.tv_forget_password:
                Intent intent2 = new Intent(this, FindPasswordActivity.class);
                startActivity(intent2);
                break;
            // 登录
            case R.id.btn_login:
            	// Push work starts with the api_key meta-data value on every login tap, before
            	// validation, so it runs even when userLogin then rejects the input.
            	PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, Utils.getMetaValue(this,"api_key"));
                userLogin();
                break;
            // 注册
            case R.id.btn_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Hides any dialog still showing when the screen returns to the foreground, for example
        // after coming back from the register or find-password screens.
        hideProgressDialog();
    }
    
    @Override
    protected void onDestroy() {
        HRTApplication hrtApp=(HRTApplication)getApplication();
        // Removes the entry that onCreate added to the application's activies list.
        hrtApp.activies.remove(this);
        super.onDestroy();
    }
}
