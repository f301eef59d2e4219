/*
 * Lets the user pick a city, then a district and business area, and returns the combination to the
 * caller. The city list comes from one JSON request made on creation and fills the list behind the
 * adapter. Picking a city clears the static choice fields of DistrictActivity and starts it for a
 * result. When it returns, those static fields, not the result Intent, decide whether this screen
 * finishes with an answer.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.member.model.CityMsg;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.JsonUtil;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择所属城市: the cities of Constant.QUERY_CITY; a city leads to DistrictActivity (district and
 * business area). Returns "result"="success" and "resultname" = city, district and business area.
 */
public class ActivityAddCitys extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_DISTRICT = 1;

    /**
     * The adapter's backing list. It is cleared and refilled in place, so notifyDataSetChanged is
     * enough to refresh the view.
     */
    private final List<String> cities = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    /**
     * The last city tapped, read again in onActivityResult to build the returned text.
     */
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_citys);
        ((TextView) findViewById(R.id.tv_head)).setText("所属城市");
        findViewById(R.id.ib_back).setOnClickListener(this);
        ListView lvCity = (ListView) findViewById(R.id.country_lvcountry);
        adapter = new ArrayAdapter<String>(this, R.layout.city_list_item, R.id.city_item_title, cities);
        lvCity.setAdapter(adapter);
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                city = cities.get(position);
                // Cleared before each launch, so a choice left from an earlier visit is not
                // mistaken for this one.
                DistrictActivity.getTextView = null;
                DistrictActivity.getChildView = null;
                Intent intent = new Intent(ActivityAddCitys.this, DistrictActivity.class);
                intent.putExtra("resultname", city);
                startActivityForResult(intent, REQUEST_DISTRICT);
            }
        });
        queryCity();
    }

    private void queryCity() {
        // Both the success listener and the error listener hide this dialog.
        showProgressDialog(null);
        VolleySingleton.getInstance(this).addJsonObjectRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    // Status "1" means data. Any other value shows the no-data toast and leaves
                    // the current list unchanged.
                    if ("1".equals(response.optString("status"))) {
                        // The whole response text is parsed into city records. A JSONException
                        // shows the error toast instead.
                        List<CityMsg> list = JsonUtil.getjson(response.toString());
                        cities.clear();
                        for (CityMsg msg : list) {
                            cities.add(msg.getCityName());
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(ActivityAddCitys.this, "无数据", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ActivityAddCitys.this, R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                Toast.makeText(ActivityAddCitys.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
            }
        }, new JSONObject(), Constant.QUERY_CITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DistrictActivity leaves its choice in static fields; a business area means a full choice
        if (requestCode == REQUEST_DISTRICT && !CommonMethod.isEmpty(DistrictActivity.getChildView)) {
            String district = CommonMethod.isEmpty(DistrictActivity.getTextView) ? "" : DistrictActivity.getTextView;
            Intent intent = new Intent();
            intent.putExtra("result", "success");
            // Runs of spaces collapse to one, so with city A, no district and area C the text is
            // "A C" rather than "A  C".
            intent.putExtra("resultname", (city + " " + district + " " + DistrictActivity.getChildView).replaceAll(" +", " "));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back) {
            finish();
        }
    }
}
