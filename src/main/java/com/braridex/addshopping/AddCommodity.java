/*
 * Screen for a merchant to enter a product name and price and submit them to the server as a new
 * item. Clicking save builds a JSON body from the two inputs and the merchant ID and name stored
 * in shared preferences. It posts that body through the shared Volley queue, and the response
 * callback reports the outcome with a toast. The inputs are cleared as soon as the request is
 * queued, before any reply arrives.
 */
package com.braridex.addshopping;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.braridex.R;
import com.braridex.member.activity.BaseActivity;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONObject;

public class AddCommodity extends BaseActivity implements View.OnClickListener{

    private LinearLayout btn_back;
    private EditText goods_Name,goods_Price;
    private Button btn_addgoods;
    private Context context;
    //初始化组件
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the anonymous Volley callbacks can build toasts against this activity.
        context=this;
        setContentView(R.layout.activity_add_commodity);
        goods_Name=(EditText)findViewById(R.id.et_goods_name);
        goods_Price=(EditText)findViewById(R.id.et_goods_price);
        btn_back=(LinearLayout)findViewById(R.id.btn_back);
        btn_addgoods=(Button)findViewById(R.id.btn_addgoods_save);
        btn_back.setOnClickListener(this);
        btn_addgoods.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_addgoods_save:
                // save() only queues the request and returns at once, so both fields below are
                // emptied whether or not the upload later succeeds.
                save();
                //请求发出后把输入框设为空
                goods_Name.setText("");
                goods_Price.setText("");
                break;
        }

    }

    //把添加的商品信息上传给后台
    private void save() {
        //获取EditText里的值
        String goodsName = goods_Name.getText().toString().trim();
        // Both values are sent as trimmed strings exactly as typed; an empty field becomes an
        // empty string in the JSON, and the price is not parsed into a number here.
        String goodsPrice = goods_Price.getText().toString().trim();
        // 执行异步请求
        RequestQueue mRequestQueue = VolleySingleton.getInstance(this).getRequestQueue();

        //准备商品信息的JSON
        JSONObject goodsJson = new JSONObject();
        try {
            goodsJson.put("itemName",goodsName);
            goodsJson.put("itemPrice",goodsPrice);
            // Any exception while building the body shows a toast and returns before anything is
            // sent.
            goodsJson.put("merId", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
            goodsJson.put("merName", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantName"));
        } catch (Exception e1) {
            Toast.makeText(context,"获取商品信息失败",Toast.LENGTH_SHORT).show();
            return;
        }

        // 添加商品的请求
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "http://203.0.113.10:8080/CubeCoreConsole/mer/item/addItem.do"
                , goodsJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                hideProgressDialog();
                try {
                	// A missing status or message key throws and lands in the catch below, so a
                	// reply without a message shows the parse-failure toast even when status is 1.
                	String status = jsonObject.getString("status");
                	String message = jsonObject.getString("message");
                    // Only the exact string "1" counts as success; any other status shows the
                    // server's own message text.
                    if("1".equals(status)){
                    	//商品信息添加成功了
                        Toast.makeText(context,"添加成功",Toast.LENGTH_SHORT).show();
                    }else {
                    	//商品信息添加失败了
                        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context,"解析返回信息失败",Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                Toast.makeText(context,"发送请求失败或无返回信息",Toast.LENGTH_SHORT).show();
                return;
            }
        });
        // 设置超时，不重试
        request.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queuing is the last step; the callbacks above run later, once Volley gets a reply or
        // gives up after the 20 second timeout with zero retries.
        mRequestQueue.add(request);
    }

}
