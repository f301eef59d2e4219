/*
 * Lets the user pick a district of a city and then a business area (landmark) within that
 * district. The city comes from the launching Intent's "resultname" extra. On create it requests
 * the city's districts and takes the first one as the default, which chains into a landmark
 * request for it. Tapping another district re-queries the landmarks, and tapping a landmark stores
 * it and closes the screen. The results live in the public static fields cityName, getTextView and
 * getChildView, so other code can read them after finish(); getQueryLandmark needs cityName and
 * getTextView set before it is called.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.adapter.DistrictAdapter;
import com.braridex.member.adapter.LandmarkAdapter;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.view.ResultMsg;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DistrictActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ib_back;
	private ListView list_group,list_child;
	/**
	 * The city the districts and landmarks are queried for; it is set from the Intent before the
	 * first request, and every request body includes it.
	 */
	public static String cityName;
    private DistrictAdapter adapter;
	private View chlidView,mView;
	/**
	 * District names from the last successful response; on the first response this list itself
	 * becomes the DistrictAdapter's data.
	 */
	private List<String> list_string = new ArrayList<>();
	/**
	 * Landmark names for the selected district; the same list object backs LandmarkAdapter, so
	 * clearing, refilling and notifying it updates the right-hand list.
	 */
	private List<String> list_clid = new ArrayList<>();
	private int pos = 0;
	/**
	 * Name of the currently selected district; getQueryLandmark posts it as "areaName".
	 */
	public static String getTextView;
	private Intent intent;
	private LandmarkAdapter landmarkAdapter;
	/**
	 * The landmark the user tapped; because it is static, it keeps the last pick across instances
	 * of this screen within the same process.
	 */
	public static String getChildView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distric);
		ib_back = (LinearLayout) findViewById(R.id.ib_back);
		list_group = (ListView)findViewById(R.id.list_group);
		list_child = (ListView) findViewById(R.id.list_child);
		ib_back.setOnClickListener(this);

		intent = getIntent();
		// Read before getDistrictAndCounty runs, because that request posts cityName.
		cityName = intent.getStringExtra("resultname");

        getDistrictAndCounty();
		list_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				getTextView = list_string.get(position);  //点取订单区域时获取点击的区域名称
				if(adapter != null){
					// Passes the tapped row to the adapter and redraws the list so the selection
					// is reflected.
					adapter.setPos(position);
					adapter.notifyDataSetChanged();
				}
				getQueryLandmark();     //获取地区名称后，就使用接口通过区域获取商圈数据
			}
		});

		list_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击商圈时，获取点击到的商圈名称
				getChildView = list_clid.get(position);
				LogUtils.d("district",getChildView+".....");
				finish(); //关闭区域和商圈
			}
		});

	}
	/**
	 * 获取区域数据
	 */
	private void getDistrictAndCounty() {
		// Posts {"cityName": cityName} as JSON; every response and error path hides the progress
		// dialog again.
		showProgressDialog(null);
		VolleySingleton.getInstance(this).getRequestQueue();

		Response.Listener<JSONObject> mResponseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {

				hideProgressDialog();
				try {
					String status = jsonObject.getString("status");
					String msg = jsonObject.getString("message");
					// Status is compared as the string "1"; any other value shows the server's own
					// message.
					if (status.equals("1")) {

						Gson gson = new Gson();
						ResultMsg resultMSg = gson.fromJson(jsonObject.toString(), ResultMsg.class);

						// A success response whose data is missing is treated like an empty
						// one and shows the "no data" message.
						if (resultMSg.data != null && resultMSg.data.length!=0) {   //判断是否获取到区域数据
							for (int i = 0; i < resultMSg.data.length; i++) {
								list_string.add(resultMSg.data[i]);   //将区域数据添加到集合中
							}
							// The adapter is built once; later responses copy list_string into the
							// adapter's list_msg and redraw.
							if (adapter==null) {
								adapter=new DistrictAdapter(DistrictActivity.this,list_string);   //将区域数据使用适配器显示
								list_group.setAdapter(adapter);
							}else {
								adapter.list_msg.clear();
								adapter.list_msg.addAll(list_string);
								adapter.notifyDataSetChanged();
							}
							    // The default district is read back by building row 0 through the
							    // adapter and taking its title text, rather than from list_string;
							    // the length check above guarantees that row 0 exists.
							    mView = list_group.getAdapter().getView(0, null, list_group);    //获取城区列表中第一个数据
								TextView getText = (TextView) mView.findViewById(R.id.city_item_title);  //获取数据中title
								getTextView = getText.getText().toString();   //将获取到的第一个区域名称转为String

								getQueryLandmark();   //获取到默认的第一个区域后，就使用接口通过区域查询商圈

						}else {
							Toast.makeText(DistrictActivity.this,"无数据",Toast.LENGTH_SHORT).show();
						}
 					} else {
						Toast.makeText(DistrictActivity.this,msg,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		Response.ErrorListener mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				System.out.println("error");
				hideProgressDialog();
				Toast.makeText(DistrictActivity.this, getResources().getString(R.string.poor_network), Toast.LENGTH_LONG).show();
			}
		};

		try {
			String CONSUM_QUERY_URL = "https://console.example/CubeMPOSConsole/parameterQuery/queryArea.do";
			JSONObject postJsonObject = new JSONObject();
			postJsonObject.put("cityName",cityName);
            // The listeners above run later, when Volley delivers the response; this call only
            // queues the request.
            VolleySingleton.getInstance(this).addJsonObjectRequest(mResponseListener, mErrorListener, postJsonObject, CONSUM_QUERY_URL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

     /**
	  * 通过商圈网络请求获取商圈数据
	  */
	private void getQueryLandmark() {
		// Posts cityName and areaName (the selected district) and replaces the landmark list with
		// the result.
		showProgressDialog(null);
		VolleySingleton.getInstance(this).getRequestQueue();

		Response.Listener<JSONObject> mResponseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {

				LogUtils.d("district",jsonObject+"商圈数据");
				hideProgressDialog();
				try {
					String status = jsonObject.getString("status");
					String msg = jsonObject.getString("message");
					if (status.equals("1")) {
						Gson gson = new Gson();
						ResultMsg resultMSg=null;
						// A parse failure leaves resultMSg null, which takes the "no matching
						// landmark" toast branch instead of throwing.
						try {
							resultMSg = gson.fromJson(jsonObject.toString(), ResultMsg.class);
						}catch (Exception e){
							e.printStackTrace();
						}
						if (resultMSg==null){
							Toast.makeText(DistrictActivity.this,"没有对应商圈",Toast.LENGTH_SHORT).show();
						}else if (resultMSg.data != null) {
							// Cleared first so that landmarks of the previously selected district
							// do not remain; an empty data array therefore empties the list and
							// shows no toast.
							list_clid.clear();
							for (int i = 0; i < resultMSg.data.length; i++) {
									list_clid.add(resultMSg.data[i]);    //将获取到的商圈数据添加到集合中
							}
							// Created only once, because the adapter holds list_clid itself;
							// afterwards, notifying it is enough.
							if (landmarkAdapter == null) {
								landmarkAdapter = new LandmarkAdapter(DistrictActivity.this, list_clid);  //使用适配器显示
								list_child.setAdapter(landmarkAdapter);
							} else {
								landmarkAdapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(DistrictActivity.this,"没有对应商圈",Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(DistrictActivity.this,msg,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		Response.ErrorListener mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				System.out.println("error");
				hideProgressDialog();
				Toast.makeText(DistrictActivity.this, getResources().getString(R.string.poor_network), Toast.LENGTH_LONG).show();
			}
		};
		try {
			String CONSUM_QUERY_URL = "https://console.example/CubeMPOSConsole/parameterQuery/getLandmark.do";
			JSONObject postJsonObject = new JSONObject();
			postJsonObject.put("cityName", cityName);
			postJsonObject.put("areaName", getTextView); //当前选中的区域名
			VolleySingleton.getInstance(this).addJsonObjectRequest(mResponseListener, mErrorListener, postJsonObject, CONSUM_QUERY_URL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the back button is registered with this listener.
		switch (view.getId()) {
			case R.id.ib_back:
				finish();
				break;
		}
	}
}
