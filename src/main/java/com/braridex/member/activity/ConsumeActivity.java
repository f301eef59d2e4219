/*
 * Records a member's purchase at a merchant. It loads the member's details and coupons from the
 * server, takes an amount that is typed in or summed from chosen goods, and lets the operator pick
 * a salesperson and a coupon. Payment is then either posted straight to the server or passed to
 * SaleActivity for a card sale. preparetoConsume fills couponList. onActivityResult sets the staff
 * id, itemList, position and couponMoney. The text watcher and handler keep payment equal to
 * amount minus couponMoney. The confirm button validates, and showDialog then routes on type.
 */
package com.braridex.member.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.activity.SaleActivity;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.adapter.ConsumeCouponAdapter;
import com.braridex.member.adapter.GoodsShowAdapter;
import com.braridex.member.model.ConsumeEntity;
import com.braridex.member.model.GoodsShow;
import com.braridex.member.model.Voucher1;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.view.ListViewForScrollView;
import com.braridex.member.volley.VolleySingleton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费
 */
public class ConsumeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ConsumeActivity.class.getSimpleName();
	/**
	 * Trimmed text of the amount box, captured when confirmConsume runs.
	 */
	private String amounts;
	ArrayList<GoodsShow> arrayList;
	/**
	 * JSON array of {"itemId": ...} objects, rebuilt from each goods selection. It is null before
	 * any goods are chosen and set back to null once a selection is cleared.
	 */
	JSONArray itemList;
	private JSONArray array;
	private String itemId;//商品id
	private String memId;
	/**
	 * Amount minus couponMoney, as worked out by the handler. It can be negative, and it is
	 * formatted to two decimals when sent.
	 */
	private double payment;//实付
	/**
	 * Last value parsed from the amount box by the handler. The confirm check rejects 0.
	 */
	private double amount;

	private TextView tvActualPay;
	private EditText etAmount;

	private TextView tvAlias;
	private TextView tvAllPoint;
	private TextView tvDate;
	private TextView tvLevel;
	private TextView tvPhone;
	private TextView tvPoint;
	private TextView tvMoney;
	private TextView tvPayment;

	private Button btnConfirmConsume;
	private Button btnCancelConsume;

	private String merchantID;

	private ArrayList<Voucher1> listUsedCoupon = new ArrayList<Voucher1>();

	private CheckBox cb_return_voucher;
	private int cou;
	private LinearLayout ibBack;
	/**
	 * pointNum and money come from the two halves of the server's "a:b" pointAmountPercent value.
	 * usedpoint holds the member's available point count.
	 */
	private int pointNum = 1;
	private int money = 1;
	private int usedpoint = 0;
	private ArrayList<String> mChecked = new ArrayList<String>();
	private InputMethodManager manager;
	/**
	 * Flipped on every checkbox change instead of copying isChecked. Starting from false, it
	 * follows the box as long as each change fires once.
	 */
	private boolean isreturnvoucher = false;
	
	private Button rl_coupon;//优惠券栏
    private ListView lv_check_vouchers;//显示优惠券栏
	private ListViewForScrollView lv_commodity;//显示商品列表
	private TextView tv_check_voucher_info;//查看优惠券详情
	private Button btn_change_project;//更换工程按钮
	private Button btn_change_staff;//更换营业员按钮
	private ImageView iv_down;//向下箭头图片
	/**
	 * Passed as the "flag" extra: "0" when opening the staff picker, "1" when opening the goods
	 * picker.
	 */
	private String flag="0";//更换营业员
	private TextView coupon;
	private ArrayList<Voucher1> checkVouchers;
	private ArrayList<Voucher1> couponList;
	private String couponMemberID;
	private GoodsShowAdapter goodsShowAdapter;
	/**
	 * The "sale_type" extra, which may be null; comparisons use "1".equals. "1" sends confirmation
	 * to the card-sale screen.
	 */
	private String type="";
	/**
	 * id and name come from the staff picker. A non-null name, or a non-empty goods list, makes
	 * confirmConsume also send empId and itemList.
	 */
	private String itemPrice,id,name;
	/**
	 * Starting total for the goods price sum, reset to 0 before each new selection.
	 */
	double sum=0.00;
	private String theSum;
	int types=0;
	/**
	 * currAmount of the chosen coupon, or 0.0 when none is chosen. The handler subtracts it from
	 * amount.
	 */
	private double couponMoney;
	
	private TextView tv_code_num;//优惠券
	@Override  
    protected void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);
        outState.putString("memberID", memId);
        merchantID = SharedPreferencesUtil.getInstance(this).getKey(
    			"merchantID");
        outState.putString("merchantID", merchantID);          
    }  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume);
		type = getIntent().getStringExtra("sale_type");
		ibBack = (LinearLayout) findViewById(R.id.ib_back);
		ibBack.setOnClickListener((android.view.View.OnClickListener) this);
		cb_return_voucher = (CheckBox) findViewById(R.id.cb_return_voucher);
		cb_return_voucher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
            @Override  
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// Toggles rather than assigns, so it depends on the listener firing exactly once
            	// per real change.
            	isreturnvoucher = !isreturnvoucher;  
            }  
        }); 
		
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		tvAlias = (TextView) findViewById(R.id.tv_consme_alias);
		tvAllPoint = (TextView) findViewById(R.id.tv_consme_history_point);
		tvDate = (TextView) findViewById(R.id.tv_consme_date);
		tv_code_num = (TextView)findViewById(R.id.tv_code_num);
		tvLevel = (TextView) findViewById(R.id.tv_consme_level);
		tvPhone = (TextView) findViewById(R.id.tv_consme_phone);
		tvPoint = (TextView) findViewById(R.id.tv_consme_point);
		tvMoney = (TextView) findViewById(R.id.tv_consme_history_summoney);
		tvPayment = (TextView) findViewById(R.id.tv_consme_payment);
		tvActualPay = (TextView) findViewById(R.id.tv_consume_actamount);
		etAmount = (EditText) findViewById(R.id.et_consme_amount);
		iv_down = (ImageView) findViewById(R.id.iv_down);
		iv_down.setOnClickListener(this);
		rl_coupon = (Button) findViewById(R.id.rl_coupon);
		rl_coupon.setOnClickListener(this);
		lv_commodity = (ListViewForScrollView) findViewById(R.id.lv_commodity);

		btn_change_staff = (Button) findViewById(R.id.btn_change_staff);
		btn_change_project = (Button) findViewById(R.id.btn_change_project);
		btn_change_staff.setOnClickListener(this);
		btn_change_project.setOnClickListener(this);
		btnConfirmConsume = (Button) findViewById(R.id.btn_confirm_consume);
		btnCancelConsume = (Button) findViewById(R.id.btn_cancel_consume);
		btnConfirmConsume.setOnClickListener(this);
		btnCancelConsume.setOnClickListener(this);

		goodsShowAdapter = new GoodsShowAdapter(this,types);
		lv_commodity.setAdapter(goodsShowAdapter);
		coupon=(TextView) findViewById(R.id.coupon);
		checkVouchers=new ArrayList<>();
		couponList=new ArrayList<Voucher1>();

		// After recreation the ids come from the saved bundle. On a fresh start memId comes from
		// the "memId" extra and merchantID from preferences.
		if(savedInstanceState != null){
			memId = savedInstanceState.getString("memberID");
			merchantID = savedInstanceState.getString("merchantID");
		}else{
			Intent intent = getIntent();
			if (intent != null){
				memId = intent.getStringExtra("memId");
			}
			merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
		}
		
		// 一旦输入就重置实付信息
		etAmount.addTextChangedListener(new TextWatcher() {

			// Trims input to two decimals. For "12.345", the dot is at index 2 and 6-1-2 = 3 > 2,
			// so the text becomes subSequence(0,5) = "12.34". Each setText here fires the watcher
			// again.
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// 判断小数点后一位的数字的长度
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						etAmount.setText(s);
						etAmount.setSelection(s.length());
					}
				}
				// 只输入小数点时前面补0
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					etAmount.setText(s);
					etAmount.setSelection(2);
				}
				// 如果第一个数字为0，第二个不为点，就不允许输入
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					// For example, "05" is cut back to "0". Returning stops the later checks from
					// running on the stale s.
					if (!s.toString().substring(1, 2).equals(".")) {
						etAmount.setText(s.subSequence(0, 1));
						etAmount.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			// Runs after every change, including those made by setText above. It posts message 0
			// so the handler recomputes payment from the final text.
			@Override
			public void afterTextChanged(Editable arg0) {
				btnConfirmConsume.setEnabled(true);
				handler.sendEmptyMessage(0);
			}
		});
		// The tag holds the current arrow drawable id. onClick reads it to decide whether to
		// expand or collapse the goods list.
		iv_down.setTag(R.drawable.im_down);
		// Called only after memId and merchantID are set, because the request body uses both.
		preparetoConsume();
	}
	
	/**
	 * 调用isShouldHideInput(v,ev)方法，得到相关信息，隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN, hides the keyboard when the touch lands outside the focused EditText,
		// then dispatches normally. Other actions go to the window first and fall back to
		// onTouchEvent.
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			View v = getCurrentFocus();
			if(isShouldHideInput(v,ev)){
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
	 *根据EditTest所占区域坐标点击范围， 判断是否隐藏键盘，因为当点击EditTest时，没必要隐藏
	 * @param v
	 * @param event
	 * @return
	 */
	public  boolean isShouldHideInput(View v, MotionEvent event) {

		// Compares the event's x and y against the view's bounds in window coordinates. The
		// inequalities are strict, so a touch exactly on an edge counts as outside. A null or
		// non-EditText focus returns false.
		if ((v != null) && (v instanceof EditText)) {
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
	
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.confirm_to_consume));
		builder.setTitle(getResources().getString(R.string.hint));
		// The OK button runs a card sale when type is "1" and a direct consumption otherwise.
		// confirmConsume shows its own progress text, and confirmPos hides the dialog again.
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showProgressDialog("");
						if("1".equals(type)){
							confirmPos();
						}else{
							confirmConsume();
						}
						
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 确认消费
	 */
	@SuppressLint("ShowToast")
	@SuppressWarnings("deprecation")
	public void confirmConsume() {
		showProgressDialog(getResources().getString(R.string.operating));
		
		// Reads merchantID fresh from preferences, shadowing the field, so the request uses the
		// stored value rather than a saved copy.
		final String merchantID = SharedPreferencesUtil.getInstance(this)
				.getKey("merchantID");
		amounts = etAmount.getText().toString().trim();
		final String actAmounts=tvActualPay.getText().toString().trim().replace("元", "");

		RequestQueue requestQueue = VolleySingleton.getInstance(this)
				.getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				try {
					// Status "1" means success. The screen returns to ConsumeManageActivity with
					// CLEAR_TOP and, when the voucher box was ticked, also opens VoucherActivity
					// for this member.
					if (response.getString("status").equals("1")){
						LogUtils.d(TAG, "消费成功");
						hideProgressDialog();
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.consumption_success), 1).show();
						Intent backIntent = new Intent(ConsumeActivity.this,
								ConsumeManageActivity.class);
						backIntent
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(backIntent);
						finish();
						if(isreturnvoucher){
							Intent intent = new Intent(ConsumeActivity.this,
									VoucherActivity.class);
							intent.putExtra("memberID", memId);
							startActivity(intent);
						}
						finish();
					} else {
						hideProgressDialog();
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.consumption_failed), 1).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onErrorResponse(VolleyError arg0) {
				hideProgressDialog();
				Log.d(TAG, arg0.toString());
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.poor_network), 1).show();
			}
		};
		Gson gson = new Gson();
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < listUsedCoupon.size(); i++) {
			String CouponId = listUsedCoupon.get(i).getCouponID();
			list.add(CouponId);
		}
		try {
			JSONObject object = new JSONObject();
			object.put("merchantID", merchantID);
			object.put("memberID", memId);
			// With no staff name and no goods, only money is sent. Otherwise empId and itemList go
			// too, and either may be null.
			if(name==null&&(arrayList==null||arrayList.size()==0)){
				// Locale.US keeps a dot as the decimal separator. For example, payment 12.5 is
				// sent as "12.50".
				object.put("money", String.format(Locale.US, "%.2f", payment));
			}
			else {
				object.put("empId", id);
				object.put("itemList", itemList);
				object.put("money", String.format(Locale.US, "%.2f", payment));
			}
			object.put("payType", "0");// 消费方式
			object.put("deviceType", "0");
			String couponID="";
			// position -1 means no coupon was chosen, so an empty couponID is sent.
			if(position==-1){
				couponID="";
			}
			else{
				couponID=couponList.get(position).getCouponID();
			}
			object.put("couponID", couponID);//优惠券
			// The request is asynchronous. The result arrives in listener or errorlistener on the
			// main thread.
			VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, object,
					"https://mpos.payments.example/CubeMPOSConsole/merchant/consumeManager/merConsumeMem.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到刷卡界面
	 */
	public void confirmPos(){
    	// Closes the progress dialog opened by showDialog, because this path makes no network
    	// call.
    	hideProgressDialog();
		Intent vipSaleIntent = new Intent(this, SaleActivity.class);
		Bundle bundle = new Bundle();
		vipSaleIntent.putExtra("sale_type", "1"); // 1代表vip消费
		// itemList is sent as a JSON string only when goods were chosen, and as an empty string
		// otherwise.
		if (arrayList!=null&&arrayList.size()>0) {
			vipSaleIntent.putExtra("itemList", itemList.toString());
		}else {
			vipSaleIntent.putExtra("itemList","");
		}
		vipSaleIntent.putExtra("empId", id);
		merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
		// Sends the amount after the coupon, formatted like confirmConsume, for example "30.00".
		String amount=String.format(Locale.US, "%.2f", payment);
		vipSaleIntent.putExtra("sale_amt", amount); // 传入实付金额
		vipSaleIntent.putExtra("merchantID", merchantID);
		vipSaleIntent.putExtra("memberID", memId);
		vipSaleIntent.putExtra("isreturnvoucher", isreturnvoucher);
		if(position!=-1){
			vipSaleIntent.putExtra("couponID", couponList.get(position).getCouponID());//优惠券
		}else{
			vipSaleIntent.putExtra("couponID", "");//优惠券
		}
		// This activity stays on the back stack. onRestart closes it once the VIP sale has been
		// flagged.
		startActivity(vipSaleIntent);
	}
	
	//查询会员信息及优惠券
	public void preparetoConsume() {
		showProgressDialog(null);
        RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Each view is filled only when its field is non-empty, with a localized label in
				// front of the value.
				hideProgressDialog();
				Gson gson = new Gson();
				ConsumeEntity consumeEntity = gson.fromJson(response.toString(),
						ConsumeEntity.class);
				if(consumeEntity.getStatus().equals("1")){
					// 会员基础信息
					if (!CommonMethod.isEmpty(consumeEntity.getAlias()))
						tvAlias.setText(getResources().getString(
								R.string.member_name_with_quote)
								+ consumeEntity.getAlias());
					if (!CommonMethod.isEmpty(consumeEntity.getHistoryPoint()))
						tvAllPoint.setText(getResources().getString(
								R.string.his_point_with_quote)
								+ consumeEntity.getHistoryPoint());
					if (!CommonMethod.isEmpty(consumeEntity.getDate()))
						tvDate.setText("    "
								+ getResources().getString(
										R.string.join_date_with_quote)
								+ consumeEntity.getDate());
					if (!CommonMethod.isEmpty(consumeEntity.getLevel()))
						tvLevel.setText("    "
								+ getResources().getString(
										R.string.member_level_with_quote)
								+ consumeEntity.getLevel());
					if (!CommonMethod.isEmpty(consumeEntity.getCellphone()))
						tvPhone.setText(getResources().getString(
								R.string.member_mobile_with_quote)
								+ consumeEntity.getCellphone());
					if (!CommonMethod.isEmpty(consumeEntity.getSummoney()))
						tvMoney.setText(getResources().getString(
								R.string.consume_total_with_quote)
								+ consumeEntity.getSummoney());
					if (!CommonMethod.isEmpty(consumeEntity.getPayment()))
						tvPayment.setText(getResources().getString(
								R.string.available_prepaid_with_quote)
								+ consumeEntity.getPayment());
					if (!CommonMethod.isEmpty(consumeEntity.getPoint())){
						tvPoint.setText(getResources().getString(
								R.string.available_points_with_quote)
								+ consumeEntity.getPoint());
						// point must be an integer string here, or parseInt throws.
						usedpoint = Integer.parseInt(consumeEntity.point);
					}
					String strEntity = consumeEntity.pointAmountPercent;
					if(!CommonMethod.isEmpty(strEntity)){
						// For example, "100:1" gives pointNum 100 and money 1.
						String [] percent = strEntity.split(":");
						pointNum = Integer.parseInt(percent[0]);
						money = Integer.parseInt(percent[1]);
					}
				// Replaces the empty list set in onCreate. The coupon button's check for an empty
				// list relies on this. If status is not "1", the empty list remains.
				couponList = consumeEntity.getCouponList();
				cou=couponList.size();
				coupon.setText(cou+getResources().getString(R.string.coupon_unit));
				
				}
				
			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				hideProgressDialog();
				System.out.println("error");
				hideProgressDialog();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.poor_network), 1).show();
			}
		};

		try {
			JSONObject object = new JSONObject();
			object.put("merchantID", merchantID);
			object.put("memberID", memId);
			VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, object,
					"https://mpos.payments.example/CubeMPOSConsole/MemConsume/queryMemCoupon.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Offers the R.array.hobby entries with the first one preselected. ChoiceOnClickListener
		// only records the tapped index, and the single button just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.please_choose_coupon));
		final ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();
		builder.setSingleChoiceItems(R.array.hobby, 0, choiceListener);
		DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {}
		};
		builder.setPositiveButton(getResources().getString(R.string.cancel), btnListener);
		return builder.create();
	}
	
	/** 消费金额 实付金额 联动 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// An empty box clears the display and sets payment to 0.
				if (etAmount.getText().toString().equals("") ) {
					tvActualPay.setText("");
					payment = 0.0;
				} else {
					amount = Double
							.parseDouble(etAmount.getText().toString());
					// For example, amount 50 with coupon 20 gives payment 30, shown as "￥30.00".
					// Amount 10 with coupon 20 gives -10, shown as "￥0.0", but payment keeps -10
					// and confirm rejects it.
					payment = amount - couponMoney;
					if(amount-couponMoney<0.0){
						tvActualPay.setText("￥"+"0.0");
					}else{
						tvActualPay
							.setText("￥"
									+ String.format("%.2f",payment));
					}
					
					// Shows the buttons again for payment >= 0, undoing the hide done by the
					// coupon check.
					if (payment > 0||payment==0) {
						btnCancelConsume.setVisibility(View.VISIBLE);
						btnConfirmConsume
								.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			
		}

	};

	/**
	 * Index into couponList of the chosen coupon, or -1 when none is chosen. couponList must not
	 * be replaced while it is set.
	 */
	private int position = -1;
	/**
	 * Code of the chosen coupon, sent back to the coupon screen so it can show the current choice.
	 */
	private String codeNum = "";
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
            break;
		case R.id.btn_change_staff://更换营业员：
			flag="0";
			Intent intent = new Intent(this,StaffManagementActivity.class);
			intent.putExtra("flag", flag);
			// Request code 2. The staff name and empId arrive in onActivityResult.
			startActivityForResult(intent,2);
			break;

		case R.id.btn_change_project://更换商品：
			flag="1";
			Intent goodsIntent = new Intent(this,DisplayGoodsActivity.class);
			goodsIntent.putExtra("flag", flag);
			// Request code 3. The chosen goods arrive as "selectMember".
			startActivityForResult(goodsIntent,3);
			break;

		case R.id.iv_down://点击下箭头
			// The tag, not the image, records the state. Both branches update the tag and the
			// image together.
			if ((Integer)iv_down.getTag() == R.drawable.im_down) {			
		    	 lv_commodity.setVisibility(View.VISIBLE);
		    	 iv_down.setTag(R.drawable.im_up);
		    	 iv_down.setImageResource(R.drawable.im_up);
		    	}else if ((Integer)iv_down.getTag() == R.drawable.im_up) {
		    	 lv_commodity.setVisibility(View.GONE); 
		    	 iv_down.setTag(R.drawable.im_down);
		    	 iv_down.setImageResource(R.drawable.im_down);
		    	}
			break;

		case R.id.btn_cancel_consume:
			Intent backIntent = new Intent(this, ConsumeManageActivity.class);
			startActivity(backIntent);
			finish();
			break;
		case R.id.btn_confirm_consume:
			// 判断消费金额是否为空
			if (etAmount.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "消费金额不能为空", 0).show();
				break;
			} else {
				if (amount!=0) {
					if (payment < 0) {
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.consume_amount_less_than_zero), 0).show();
					}else{
						showDialog();// 弹出消费确认信息框
					}
				}else{
					Toast.makeText(getApplicationContext(), "消费金额不能为0", 0).show();;
				}
				
			}
			break;

		
		case R.id.rl_coupon://跳转到优惠券界面
			// Opens the coupon screen only when coupons exist. Its answer comes back with result
			// code 300, not RESULT_OK.
			if (couponList.size()>0) {
				Intent intent1 = new Intent(this,CouponModeActivity.class);
				intent1.putExtra("couponMemberID", couponMemberID);
				Bundle bundle = new Bundle(); 
				bundle.putParcelableArrayList("coupons", couponList); 
				bundle.putString("codeNum", codeNum);
				intent1.putExtras(bundle);
				startActivityForResult(intent1, 1);
			}
			else {
				Toast.makeText(this, getResources().getString(R.string.no_available_coupon), 1).show();
			}
			
			break;
		}
	}

	private class ChoiceOnClickListener implements DialogInterface.OnClickListener {
		private int which = 0;
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			this.which = which;
		}
		public int getWhich() {
			return which;
		}
	}
	
	//回调接收营业员、商品及优惠券选择结果
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Dispatches on resultCode. RESULT_OK carries the staff and goods results, told apart by
		// request code, and 300 carries the coupon result.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode==2) {
				name = data.getExtras().getString("name");
				id = data.getExtras().getString("empId");
				btn_change_staff.setText(name);//更换营业员
			}
			else if (requestCode == 3) {
				//接收商品信息->arrayList
				arrayList = data.getParcelableArrayListExtra("selectMember");
				LogUtils.dlyj(arrayList+"回调选择商品数据");
				if (arrayList!=null && arrayList.size()>0) {
					sum = 0.00;
					iv_down.setTag(R.drawable.im_up);
					iv_down.setImageResource(R.drawable.im_up);
					lv_commodity.setVisibility(View.VISIBLE); 
					// The adapter's list and arrayList hold the same items in the same order, so
					// index i refers to the same goods in both.
					goodsShowAdapter.listBean.clear();
					goodsShowAdapter.listBean.addAll(arrayList);
					itemList = new JSONArray();
					BigDecimal mm1=new BigDecimal(sum);
					for (int i = 0; i < goodsShowAdapter.listBean.size(); i++) {
						String money=arrayList.get(i).getItemPrice();
						// Prices are added as BigDecimal parsed from strings, so "0.10" plus
						// "0.20" gives exactly 0.30, shown as "0.3". Setting the text on each pass
						// fires the watcher, and the last pass leaves the full total.
						BigDecimal mm2=new BigDecimal(money);
						mm1=mm1.add(mm2);
						theSum = String.valueOf(mm1.doubleValue());
						etAmount.setText(theSum);
						try {
						JSONObject object = new JSONObject();
						object.put("itemId", arrayList.get(i).getItemId());
						itemList.put(object);
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
				else{
					iv_down.setTag(R.drawable.im_down);
					iv_down.setImageResource(R.drawable.im_down);
					goodsShowAdapter.listBean.clear();
					lv_commodity.setVisibility(View.GONE);
					// The amount box is cleared only if goods had been chosen before, so an amount
					// typed by hand survives an empty goods result.
					if (itemList != null) {
						itemList = null;
						etAmount.setText("");
					}
				}
				goodsShowAdapter.notifyDataSetChanged();
			}
			
			break;
	    case 300:
	    	// The adapter's shared map is keyed "0", "1" and so on by coupon index. The first key
	    	// mapped to true picks position and codeNum.
	    	HashMap<String, Boolean> map = (HashMap<String, Boolean>) ConsumeCouponAdapter.map;
	    	
	    	boolean isconfirm = data.getBooleanExtra("isconfirm", false);
	    	if(isconfirm){
	    		for(int i=0;i<map.size();i++){
	    			if(map.get(""+i)){
	    				codeNum = couponList.get(i).getCouponCode();
			    		position = i;
			    		break;
	    			}
	    		}
	    	}
	    	else{
	    		codeNum = "";
	    		position = -1;
	    	}
	    	// With no coupon code, no discount applies.
	    	if(CommonMethod.isEmpty(codeNum)){
	    		couponMoney = 0.0;
	    		tv_code_num.setText(getResources().getString(R.string.no_coupon_selected));
	    	}else{
	    		String currAmount = couponList.get(position).getCurrAmount();
	    			if(!"".equals(etAmount.getText().toString().trim()))
	    			if(Double.parseDouble(etAmount.getText().toString().trim())<Double.parseDouble(currAmount)){
	    				btnCancelConsume.setVisibility(View.GONE);
	    				btnConfirmConsume
						.setVisibility(View.GONE);
	    				Toast.makeText(getApplicationContext(), getResources().getString(R.string.consume_amount_is_less), 1).show();
	    			}else{
	    				btnCancelConsume.setVisibility(View.VISIBLE);
	    				btnConfirmConsume
						.setVisibility(View.VISIBLE);
	    			}						
	    			couponMoney = Double.parseDouble(currAmount);
		    		tv_code_num.setText(getResources().getString(R.string.coupon_number_and_quote)+codeNum);
	    	}
	    	// Recomputes payment with the new couponMoney.
	    	handler.sendEmptyMessage(0);
	    	
	    	break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// When opened for a VIP card sale, returning here after PubString.VIP_SALE is set closes
		// this screen.
		if("1".equals(type) && PubString.VIP_SALE){
			finish();
		}
		
	}
}
