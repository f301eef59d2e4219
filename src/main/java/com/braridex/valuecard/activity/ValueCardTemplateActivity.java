/*
 * Loads one value-card template from the server and shows its name, image, type, initial value,
 * description and recharge rules. The merchant can edit the description and rules and save them
 * back. The server returns a flat gift list, which getValueCardTemplate groups by recharge amount
 * into ruleList, an ascending list of {rechargeAmount, giftList} that showRules renders as text.
 * Tapping the rules field sends ruleList as a string to ValueCardRulesActivity, and the edited
 * list replaces it on return. save flattens ruleList back into one entry per gift and posts it
 * with the description, template ID and merchant name.
 */
package com.braridex.valuecard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.activity.AlreadyPublishValueCardActivity;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.cache.ImageLoader;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 储值卡模板信息<br/>
 * 修改储值卡的充值规则
 */
public class ValueCardTemplateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Captured at construction so the Volley listeners have the Activity, because inside them
     * "this" is the listener.
     */
    private Context context = this;
    private TextView vcName;
    private ImageView vcImg;
    private TextView vcType;
    private TextView vcDescription;
    private EditText rules;
    private String templateID;
    /**
     * Each entry is {rechargeAmount, giftList}, and each gift is {giftAmount, cardName, cardType,
     * cardImg, templateID}; showRules, save and the rules editor all rely on these keys. It starts
     * empty, so a save before the load response sends no rules.
     */
    private JSONArray ruleList = new JSONArray();
    private TextView tvDefaultValue;
    private TextView tvDefaultValueLabel;

    /**
     * The request code that onActivityResult checks for; results with any other code are ignored.
     */
    private static final int GET_RULES = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_card_template);

        View btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        Button btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        vcName = (TextView) findViewById(R.id.vc_name);
        vcImg = (ImageView) findViewById(R.id.vc_img);
        vcType = (TextView) findViewById(R.id.vc_type);
        vcDescription = (EditText) findViewById(R.id.vc_description);
        tvDefaultValue = (TextView) findViewById(R.id.tv_default_value);
        tvDefaultValueLabel = (TextView) findViewById(R.id.tv_default_value_label);
        rules = (EditText) findViewById(R.id.vc_recharge_rules);
        rules.setOnClickListener(this);
        // getExtras() must be non-null and carry cardTemplateID, or this line throws. The ID is
        // kept for save.
        templateID = getIntent().getExtras().getString("cardTemplateID");
        getValueCardTemplate(templateID);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.btn_back:
                finish();
                break;
            //保存
            case R.id.btn_save:
                save();
                break;
            case R.id.vc_recharge_rules: {
                Intent getRules = new Intent(this, ValueCardRulesActivity.class);
                // The current rules go out as a JSON string and are expected back the same way, in
                // the ruleList format.
                getRules.putExtra("ruleList", ruleList.toString());
                startActivityForResult(getRules, GET_RULES);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GET_RULES:
                // A result other than OK leaves ruleList and the text unchanged. A parse error is
                // caught and only its message is toasted; if it happens after ruleList is
                // reassigned, the list changes but the text does not.
                if (RESULT_OK == resultCode) {
                    try {
                        ruleList = new JSONArray(data.getStringExtra("ruleList"));
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < ruleList.length(); i++) {
                            JSONObject jsonObject = ruleList.getJSONObject(i);
                            sb.append("充").append(jsonObject.getString("rechargeAmount")).append("元:\n");
                            JSONArray gifts = jsonObject.getJSONArray("giftList");
                            for (int j = 0; j < gifts.length(); j++) {
                                JSONObject gift = gifts.getJSONObject(j);
                                String name = gift.getString("cardName");
                                String type = gift.getString("cardType");
                                String amount = gift.getString("giftAmount");
                                sb.append("\t").append(name).append(" + ").append(amount).append("0".equals(type) ? "元" : "次").append("\n");
                            }
                        }
                        // Drops the trailing newline of the last gift line; an empty list gives
                        // empty text.
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        rules.setText(sb.toString());
                    } catch (Exception e) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private void save() {
        // The merchant name stored in shared preferences is sent as the editor.
        final SharedPreferencesUtil spf = SharedPreferencesUtil.getInstance(getApplicationContext());
        String merchantId = spf.getKey("merchantID");
        String merchantName = spf.getKey("merchantName");
        JSONObject rqJson = new JSONObject();
        try {
            rqJson.put("cardDesc", vcDescription.getText());
            // accumulate on a key not yet present stores the value just as put would.
            rqJson.accumulate("templateID", templateID).accumulate("editor", merchantName);
            JSONArray rechargeRules = new JSONArray();
            // Each gift becomes its own rule that repeats its tier's rechargeAmount. For example,
            // the tier {100, [A 5, B 2]} sends {100, A's templateID, 5} and {100, B's templateID,
            // 2}. A tier with an empty giftList sends nothing.
            for (int i = 0; i < ruleList.length(); i++) {
                JSONObject temp = ruleList.getJSONObject(i);
                String _rechargeAmt = temp.getString("rechargeAmount");
                JSONArray _giftList_ = temp.getJSONArray("giftList");
                JSONArray gift_rules = new JSONArray();
                for (int j = 0; j < _giftList_.length(); j++) {
                    JSONObject a_temp = _giftList_.getJSONObject(j);
                    String a_temp_id = a_temp.getString("templateID");
                    String a_temp_num = a_temp.getString("giftAmount");
                    JSONObject rule = new JSONObject();
                    rule.put("rechargeAmount", _rechargeAmt);
                    rule.put("giftTemplateId", a_temp_id);
                    rule.put("giftAmount", a_temp_num);
                    rechargeRules.put(rule);
                }
            }
            rqJson.accumulate("rechargeRules", rechargeRules);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> rp_listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject rt) {
                hideProgressDialog();
                try {
                    String status = rt.getString("status");
                    // This endpoint reports success as status "1".
                    if ("1".equals(status)) {
                        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                        // CLEAR_TOP together with SINGLE_TOP brings back an existing
                        // published-cards screen in the task and closes the screens above it,
                        // instead of stacking a new one.
                        Intent intent = new Intent(context, AlreadyPublishValueCardActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, rt.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // This runs after either branch, so a refused save also closes the editor;
                    // only a malformed response keeps it open.
                    finish();
                } catch (JSONException e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        Response.ErrorListener error_listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                Toast.makeText(context, "网络访问错误:" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        VolleySingleton.getInstance(this).addJsonObjectRequest(
                rp_listener, error_listener, rqJson,
                "https://pay-console.example/CubeMPOSConsole/merchant/vcType/modifyCardRule.do");
        // The dialog is shown after the request is queued. Volley calls back later on the main
        // thread, so the callbacks still find the dialog open and can hide it.
        showProgressDialog("上传储值卡信息中...");
    }

    /**
     * Posts the template ID and, on a response, rebuilds ruleList from the gift list before
     * filling the views.
     */
    private void getValueCardTemplate(String templateID) {
        showProgressDialog("获取储值卡信息中...");
        JSONObject rq_param = new JSONObject();
        try {
            rq_param.put("templateID", templateID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject rs_json) {
                try {
                    JSONArray giftLists = rs_json.getJSONArray("giftLists");
                    ruleList = new JSONArray();
                    // accumulate keeps the first gift for an amount as a JSONObject and turns the
                    // value into a JSONArray on the second gift, which is why both types are
                    // checked below. For example, gifts at "100", "50" and "100" give {"100": [g1,
                    // g3], "50": g2}.
                    JSONObject giftsByAmount = new JSONObject();
                    for (int i = 0; i < giftLists.length(); i++) {
                        JSONObject gift = giftLists.getJSONObject(i);
                        giftsByAmount.accumulate(gift.getString("rechargeAmount"), gift);//充值金额
                    }
                    ArrayList<String> array = new ArrayList<String>();
                    Iterator<String> iterator = giftsByAmount.keys();
                    while (iterator.hasNext()) {
                        array.add(iterator.next());
                    }
                    // The keys come back in no set order, so they are sorted by numeric value.
                    // "50" against "100" compares as -50, which gives ["50", "100"], whereas
                    // string order would put "100" first.
                    Object[] arrays = array.toArray();
                    Arrays.sort(arrays, new Comparator<Object>() {
                        public int compare(Object lhs, Object rhs) {
                            Integer left = Integer.valueOf((String) lhs);
                            Integer right = Integer.valueOf((String) rhs);
                            // The keys must be integer strings; "50.5" throws and the catch closes
                            // the dialog. The difference of two large values can overflow.
                            return left - right;
                        }
                    });
                    for (int i = 0; i < arrays.length; i++) {
                        JSONObject object = new JSONObject();
                        // The amount is stored as the original string key.
                        object.put("rechargeAmount", arrays[i]);
                        // Every key was created by accumulate, so its value is one of these two
                        // types and giftList is set for each tier.
                        if (giftsByAmount.get((String) arrays[i]) instanceof JSONObject) {
                            JSONArray ar = new JSONArray();
                            ar.put(getGiftJSONObject((JSONObject) giftsByAmount.get((String) arrays[i])));
                            object.put("giftList", ar);
                        } else if (giftsByAmount.get((String) arrays[i]) instanceof JSONArray) {
                            JSONArray temp = (JSONArray) giftsByAmount.get((String) arrays[i]);
                            JSONArray t = new JSONArray();
                            for (int j = 0; j < temp.length(); j++) {
                                t.put(getGiftJSONObject((JSONObject) temp.get(j)));
                            }
                            object.put("giftList", t);
                        }
                        ruleList.put(object);
                    }
                    // Any other cardType value leaves the type and label text as laid out.
                    if ("1".equals(rs_json.getString("cardType"))) {
                        vcType.setText("次卡");
                        tvDefaultValueLabel.setText("初始次数");
                    } else if ("0".equals(rs_json.getString("cardType"))) {
                        vcType.setText("金额卡");
                        tvDefaultValueLabel.setText("初始金额");
                    }
                    // defaultValue is optional. The fields read after it are required, and a
                    // missing one jumps to the catch with some views already filled.
                    if (rs_json.has("defaultValue")) {
                        tvDefaultValue.setText(rs_json.getString("defaultValue"));
                    }
                    vcName.setText(rs_json.getString("cardName"));
                    ImageLoader imageLoader = ImageLoader.getInstance(context);
                    imageLoader.DisplayImage(rs_json.getString("cardImgURL"), vcImg, false);
                    vcDescription.setText(rs_json.getString("cardDescription"));
                    showRules();
                    // The dialog closes here after a full parse; an exception or a network error
                    // closes it in the catch or the error listener.
                    hideProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    Toast.makeText(context, R.string.get_fail, Toast.LENGTH_SHORT).show();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                Toast.makeText(context, "网络访问错误:" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                "https://pay-console.example/CubeMPOSConsole/merchant/published/queryValueCardDetail.do",
                rq_param, listener, errorListener);
        // The first argument is Volley's initial timeout in milliseconds: 2000000, about 33
        // minutes.
        request.setRetryPolicy(new DefaultRetryPolicy(2000000, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Renames the server's gift keys to the ruleList keys: giftName to cardName, giftCardType to
     * cardType, giftCardImgURL to cardImg and giftCardID to templateID. A missing key stops the
     * copy, and the gift is returned with only the fields set before it.
     */
    private JSONObject getGiftJSONObject(JSONObject obj) {
        JSONObject gift = new JSONObject();
        try {
            gift.put("giftAmount", obj.getString("giftAmount"));
            gift.put("cardName", obj.getString("giftName"));
            gift.put("cardType", obj.getString("giftCardType"));
            gift.put("cardImg", obj.getString("giftCardImgURL"));
            gift.put("templateID", obj.getString("giftCardID"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gift;
    }

    /**
     * Renders ruleList as one line per tier, followed by one tab-indented line for each of its
     * gifts. cardType "0" shows the gift amount in 元 and any other type in 次. For example, {100,
     * [A, type 1, 5]} gives "充100元:" and then "\tA + 5次".
     */
    private void showRules() {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < ruleList.length(); i++) {
                JSONObject jsonObject = ruleList.getJSONObject(i);
                sb.append("充").append(jsonObject.getString("rechargeAmount")).append("元:\n");
                JSONArray gifts = jsonObject.getJSONArray("giftList");
                for (int j = 0; j < gifts.length(); j++) {
                    JSONObject gift = gifts.getJSONObject(j);
                    String name = gift.getString("cardName");
                    String type = gift.getString("cardType");
                    String amount = gift.getString("giftAmount");
                    sb.append("\t").append(name).append(" + ").append(amount).append("0".equals(type) ? "元" : "次").append("\n");
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            rules.setText(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
