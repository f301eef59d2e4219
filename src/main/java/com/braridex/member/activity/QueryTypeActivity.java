/*
 * Fetches the industry list for this agent and hands it to the CategoryList view through two
 * static fields. When the request returns status "1", the whole reply is stored as text in result
 * before categoryList.init() runs, so the list is never initialised before that; any other status
 * or a network error only shows a toast. getInstance points at this screen from onCreate until
 * onDestroy.
 */
package com.braridex.member.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.member.utils.Constant;
import com.braridex.member.view.CategoryList;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择所属行业: loads the industry list (Constant.QUERY_INDUSTRY_TYPE) and shows it as the
 * two-level CategoryList, which reads the reply from {@link #result} and returns the chosen
 * industry's "name" and "ID" through {@link #getInstance}.
 */
public class QueryTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 行业查询的返回内容 (JSON text), read by CategoryList.
     */
    public static String result;
    /**
     * 当前的选择界面, which CategoryList closes with the result.
     */
    public static Activity getInstance;

    /**
     * Inflated from the layout; it is initialised only after a successful reply.
     */
    private CategoryList categoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_list);
        getInstance = this;
        ((TextView) findViewById(R.id.tv_head)).setText("所属行业");
        findViewById(R.id.ib_back).setOnClickListener(this);
        categoryList = (CategoryList) findViewById(R.id.categorylist);
        queryIndustryType();
    }

    private void queryIndustryType() {
        showProgressDialog(null);
        JSONObject request = new JSONObject();
        try {
            // The agent id is sent as text.
            request.put("agentId", "" + Constant.AGENT_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleySingleton.getInstance(this).addJsonObjectRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                if ("1".equals(response.optString("status"))) {
                    // The whole reply, not just its data, is kept, replacing any earlier result.
                    result = response.toString();
                    categoryList.init();
                } else {
                    Toast.makeText(QueryTypeActivity.this, "无数据", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                Toast.makeText(QueryTypeActivity.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
            }
        }, request, Constant.QUERY_INDUSTRY_TYPE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so a newer screen that has already registered
        // itself keeps its reference.
        if (getInstance == this) {
            getInstance = null;
        }
        super.onDestroy();
    }
}
