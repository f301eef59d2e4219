/*
 * Collects a staff pick and a goods pick from two child activities and returns them to its caller.
 * onClick opens each picker with startActivityForResult, and onActivityResult stores the results
 * in empId, itemList and theSum and refills the adapter's list. Confirming returns the item ids as
 * a JSON array string, the total price formatted to two decimals, and the staff id. The arrow
 * image's tag records which drawable it shows, so the list toggle and the goods result keep the
 * arrow and the list's visibility in step.
 */
package com.braridex.member.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.member.adapter.GoodsShowAdapter;
import com.braridex.member.model.GoodsShow;
import com.braridex.member.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挂单添加服务人员
 */
public class AddGood2TrffActivity extends Activity implements View.OnClickListener {

	private Button btn_change_staff;
	private Button btn_change_project;
	private Button btn_cancel_consume;
	private Button btn_confirm_consume;

	private ImageView iv_down;

	/**
	 * arrayList is the last goods pick, sum is its price total, itemList holds one {"itemId": ...}
	 * object per picked good, and theSum is sum formatted for the result.
	 */
	ArrayList<GoodsShow> arrayList;
	double sum = 0.0;
	JSONArray itemList;
	private String theSum;

	private ListView lv_commodity;

	private GoodsShowAdapter goodsShowAdapter;

	/**
	 * Request codes that tell onActivityResult which picker is answering.
	 */
	private static final int READ_GOOD = 123318;
	private static final int READ_STAFF = 123319;

	/**
	 * Passed to the adapter as 0 when the adapter is built in onCreate.
	 */
	int types = 0;
	private String itemId;
	private String itemPrice;

	private String empId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addgood2trff);
		btn_change_staff = (Button) findViewById(R.id.btn_change_staff);
		btn_change_project = (Button) findViewById(R.id.btn_change_project);
		btn_cancel_consume = (Button) findViewById(R.id.btn_cancel_consume);
		btn_confirm_consume = (Button) findViewById(R.id.btn_confirm_consume);
		iv_down = (ImageView) findViewById(R.id.iv_down);//选择项目
		iv_down.setOnClickListener(this);
		lv_commodity = (ListView)findViewById(R.id.lv_commodity);
		btn_confirm_consume.setOnClickListener(this);
		btn_cancel_consume.setOnClickListener(this);
		btn_change_project.setOnClickListener(this);
		btn_change_staff.setOnClickListener(this);
		// Seeds the tag that the arrow click casts to int; with no tag, getTag returns null and
		// the unboxing cast would throw.
		iv_down.setTag(R.drawable.im_down);
		goodsShowAdapter = new GoodsShowAdapter(AddGood2TrffActivity.this, types);
		lv_commodity.setAdapter(goodsShowAdapter);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
			case R.id.btn_change_staff:	//员工
				intent.setClass(AddGood2TrffActivity.this,
						StaffManagementActivity.class);
				intent.putExtra("flag", "0");
				startActivityForResult(intent,READ_STAFF);
				break;
			case R.id.btn_change_project://换项目
				intent.setClass(AddGood2TrffActivity.this,
						DisplayGoodsActivity.class);
				intent.putExtra("flag", "1");
				startActivityForResult(intent,READ_GOOD);
				break;
			case R.id.iv_down: //点击向下箭头显示商品列表
				// The tag always changes together with the image resource, so it tells which
				// drawable is shown and which way to toggle.
				if ((int) iv_down.getTag() == R.drawable.im_down) {
					lv_commodity.setVisibility(View.VISIBLE);
					iv_down.setTag(R.drawable.im_up);
					iv_down.setImageResource(R.drawable.im_up);
				} else if ((int) iv_down.getTag() == R.drawable.im_up){
					lv_commodity.setVisibility(View.GONE);
					iv_down.setTag(R.drawable.im_down);
					iv_down.setImageResource(R.drawable.im_down);
				}

				break;
			case R.id.btn_cancel_consume://取消
				finish();
				break;
			case R.id.btn_confirm_consume://确认并修改
				// Confirming needs both a goods pick and a staff pick; an empty goods pick or a bad
				// price leaves itemList unset.
				if (itemList!=null&&!TextUtils.isEmpty(empId)) {
					// The whole JSON array goes under the "itemId" key, for example two picked
					// goods give an array of two objects, each with its own itemId.
					intent.putExtra("itemId", itemList.toString());
					intent.putExtra("itemPrice", theSum);
					intent.putExtra("empId", empId);
					setResult(RESULT_OK,intent);
					finish();
				} else {

					ToastUtil.shortShow(this,"请填写完整");

				}
				break;

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case READ_STAFF:
				if (resultCode == RESULT_OK) {
					//获取服务人员的名字和empID
					empId = data.getStringExtra("empId");
					String name = data.getStringExtra("name");
					btn_change_staff.setText(name);
				}

				break;
			case READ_GOOD:
				if (resultCode == RESULT_OK) {
					//获取服务商品的id，提交服务器数据
					arrayList = data.getParcelableArrayListExtra("selectMember");
					if (arrayList != null && arrayList.size()>0) {
						// Resetting the total makes a new pick replace the previous one rather
						// than add to it.
						sum = 0.0;
						iv_down.setTag(R.drawable.im_up);
						iv_down.setImageResource(R.drawable.im_up);
						lv_commodity.setVisibility(View.VISIBLE);
						goodsShowAdapter.listBean.clear();
						goodsShowAdapter.listBean.addAll(arrayList);
						itemList = new JSONArray();//服务创建
						try {
							// After addAll, listBean has the same size as arrayList, so index i is
							// valid for both.
							for (int i = 0; i < goodsShowAdapter.listBean.size(); i++) {
								String money = arrayList.get(i).getItemPrice();
								//实际金额累加
								sum += Double.parseDouble(money);
								JSONObject itemJSONObject = new JSONObject();
								//服务的项目id
								itemJSONObject.put("itemId", arrayList.get(i).getItemId());
								itemList.put(itemJSONObject);
							}
							// The pattern always gives two decimals, for example picked prices
							// 12.5 and 3 give sum 15.5 and theSum "15.50".
							DecimalFormat df = new DecimalFormat("######0.00");
							theSum = df.format(sum);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
							Toast.makeText(this, "商品金额有误,请联系管理员修改", Toast.LENGTH_SHORT).show();
							theSum = "0.00";
							// Leaving the switch here skips the notifyDataSetChanged below, so it
							// is called first, and itemList is cleared so the pick cannot be confirmed.
							itemList = null;
							goodsShowAdapter.notifyDataSetChanged();
							break;
						}
					} else {
						// An empty or missing pick clears the shown list, resets the arrow, and
						// clears itemList so an earlier pick is not submitted.
						itemList = null;
						iv_down.setTag(R.drawable.im_down);
						iv_down.setImageResource(R.drawable.im_down);
						goodsShowAdapter.listBean.clear();
						lv_commodity.setVisibility(View.GONE);
					}
					// Refreshes the list after either branch so it shows the new pick or the
					// cleared one.
					goodsShowAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

}
