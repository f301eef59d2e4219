/*
 * Lets the user pay a water or gas bill by bank card in three stages, all run through one Handler
 * on the activity's thread. The pay button sends a bill query. A reply with status "0" starts a
 * card read on the external reader, then PIN entry. The PIN triggers the payment request, whose
 * reply is shown as a toast. Network replies, reader results and PIN results all arrive as
 * Messages in the same switch, so the query, card and amount details are kept in fields between
 * stages.
 */
package com.braridex.convenience.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexVolleyApi;
import com.braridex.common.util.CommonUtil;
import com.braridex.convenience.model.LifeBean;
import com.braridex.hrtpayment.activity.ProxySignInActivity;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeWater2GasActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_head;
	private LinearLayout layout1;
	private TextView tv_title;
	private LinearLayout layout2;
	private LinearLayout ll_back;
	private Button btn_pay;
	
	private EditText et_number;
	/**
	 * type is compared only with WATER, so any other value, such as GAS, takes the gas branch in
	 * queryBill and pay.
	 */
	private int WATER = 0;
	private int GAS = 1;
	private int type;
	private String user_no;			// 缴费号码
	private String card_no;			// 卡号
	private String card_track;		// 2磁道
	
	private final int WATER_BILL_SUCCESS = 4;			// 查询欠费信息		-- 水费
	private final int WATER_BILL_PAYMENT_SUCCESS = 5;	// 支付缴费信息		-- 水费
	private final int GAS_BILL_SUCCESS = 8;				// 查询欠费信息		-- 燃气费
	private final int GAS_PAYMENT_SUCCESS = 7;			// 支付缴费信息		-- 燃气费
	private final int FAILE = 6;
	/**
	 * pay treats the value 8 as an IC card; any other value is sent as a stripe card.
	 */
	private int cardType;					// 卡类型(磁条卡，IC卡)
	private String emvDataInfo;
	/**
	 * act_amount and trans_key come from a successful bill reply and are sent unchanged in the
	 * payment request.
	 */
	private String act_amount;
	private String trans_key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		this.setContentView(R.layout.activity_water2gas);
		tv_head = (TextView) this.findViewById(R.id.tv_head);
		layout1 = (LinearLayout) this.findViewById(R.id.layout1);
		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		tv_title = (TextView) layout1.findViewById(R.id.tv_title);
		layout2 = (LinearLayout) this.findViewById(R.id.layout2);
		TextView tv_target = (TextView) this.findViewById(R.id.tv_target);
		((TextView) layout2.findViewById(R.id.tv_title)).setText("缴费备注");
		btn_pay = (Button) this.findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		et_number = (EditText) this.findViewById(R.id.et_number);
	

		// With no "type" extra the screen defaults to WATER (0).
		type = this.getIntent().getIntExtra("type", 0);
		LifeBean lifebean = (LifeBean) this.getIntent().getSerializableExtra("lifebean");
		// The labels also switch to water when lifebean's trans type is "3", even if type is 1;
		// queryBill and pay still follow type, so the request may be gas while the labels say
		// water.
		if (type == WATER || lifebean!= null && "3".equals(lifebean.getTransType())) {
			tv_head.setText("水费");
			tv_title.setText("水表号");
			tv_target.setText("北京自来水");
		} else {
			tv_head.setText("燃气费");
			tv_title.setText("缴费号码");
			tv_target.setText("北京燃气");
		}
		
		// Prefills the payment number from the saved bean so the user only has to press pay.
		if(lifebean !=null){
			et_number.setText(lifebean.getDetails());

		}
	}

	@Override
	protected void initData() {
		super.initData();
		
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so it runs messages on
	 * that thread. This lets the Volley and reader callbacks update the UI.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message closes the dialog, including reader and PIN messages, so each stage
			// that needs a dialog opens its own.
			LifeWater2GasActivity.this.hideProgressDialog();
			
			JSONObject jsonObject = null;
			// empty messages (e.g. network failure) carry no payload
			if (msg.obj != null) {
				// msg.obj is turned into text and parsed again; if that fails, FAILE is posted as
				// a separate message and this message still reaches the switch below.
				try {
					jsonObject = new  JSONObject(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					this.sendEmptyMessage(FAILE);
				}
			}
			
			switch (msg.what) {
			// A bill reply with status "0" stores act_amount and trans_key for the later pay call,
			// then starts the card read (see readCard).
			case WATER_BILL_SUCCESS:
				LogUtils.d("jsonObject==" +jsonObject);
				try {
					// A missing "status" or body field throws JSONException; it is only printed,
					// so the flow stops without a toast.
					String status = jsonObject.getString("status");
					if("0".equals(status)){
							jsonObject = jsonObject.getJSONObject("body");

							act_amount = jsonObject.getString("act_amount");
						 	trans_key = jsonObject.getString("trans_key");
						 	readCard();

					}else{
						String message = jsonObject.getString("message");
						CommonUtil.showToask(LifeWater2GasActivity.this,message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case GAS_BILL_SUCCESS:
				LogUtils.d("jsonObject==" +jsonObject);
				try {
					String status = jsonObject.getString("status");
					if("0".equals(status)){
						jsonObject = jsonObject.getJSONObject("body");
					
						act_amount = jsonObject.getString("act_amount");
					 	trans_key = jsonObject.getString("trans_key");
					 	readCard();

					}else{
						String message = jsonObject.getString("message");
						CommonUtil.showToask(LifeWater2GasActivity.this,message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// A payment reply with status "0" is shown as success; any other shows its message.
			case WATER_BILL_PAYMENT_SUCCESS:
			case GAS_PAYMENT_SUCCESS:
				try {
					if ("0".equals(jsonObject.getString("status"))) {
						ToastUtil.shortShow(LifeWater2GasActivity.this, "缴费成功");
					} else {
						CommonUtil.showToask(LifeWater2GasActivity.this, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case FAILE:
				ToastUtil.shortShow(LifeWater2GasActivity.this, getString(R.string.poor_network));
				break;
			case PubString.READ_CARD_COMPLETE:	// 读卡完成
				DataFromCard info = HYBConnectMethod.getInstance(LifeWater2GasActivity.this).getDataFromCard();
				// Card number and expiry date are kept out of the log.
				LogUtils.d("READ_CARD_COMPLETE");
				// These card fields stay in the activity until pay reads them, so a new read
				// replaces them.
				card_no = info.pan;
				card_track = info.tracks;
				// The entry mode is read from a global the reader sets, not from the card data
				// object.
				cardType = PubString.currentEntryMode;
				emvDataInfo = info.emvDataInfo;
				LogUtils.d("cardType==" + cardType);
				// The PIN result comes back through this same handler as INPUT_PASSWORD_COMPLETE.
				HYBConnectMethod.getInstance(LifeWater2GasActivity.this).inputPwd(handler, LifeWater2GasActivity.this, card_no);
				break;
			case PubString.INPUT_PASSWORD_COMPLETE:	// 密码输入完成
				// The password can be empty; pay then sends has_pwd "false".
				String password = msg.getData().getString("password");
				pay(type, password, trans_key, act_amount);
				break;
			case PubString.READ_CARD_ERROR:	// 错误信息
				String errorMsgString = (String) msg.obj;
				ToastUtil.shortShow(LifeWater2GasActivity.this, errorMsgString);
				break;
			}
		};
	};
	
	/**
	 * 刷卡或插卡，读卡完成后输入密码再缴费。
	 * If the reader is not connected, this opens the sign-in screen and stops; the user presses
	 * pay again afterwards. The reader gets a zero amount; the real amount goes to the server in
	 * the payment request.
	 */
	private void readCard() {
		// If connect() returns false, no read is started and the bill query result is not paid
		// until the user presses pay again.
		if (!HYBConnectMethod.getInstance(LifeWater2GasActivity.this).connect()) {
			startActivity(new Intent(LifeWater2GasActivity.this, ProxySignInActivity.class));
			return;
		}
		PosTransactionInfo info = new PosTransactionInfo();
		Date dt = new Date();
		info.transType = 1;
		info.stanNUM = PubString.getParamValue(LifeWater2GasActivity.this, 2, 0);
		// Twelve zero digits: the reader is not given the bill amount.
		info.transAmt = "000000000000";
		// Date and time come from one Date object, so the two fields match.
		info.transDate = new SimpleDateFormat("yyyyMMdd").format(dt);
		info.transTime = new SimpleDateFormat("HHmmss").format(dt);
		HYBConnectMethod.getInstance(LifeWater2GasActivity.this).setTransactionInfo(info);
		showProgressDialog(getString(R.string.swipe_card));
		// Reader results are posted to handler as READ_CARD_COMPLETE or READ_CARD_ERROR.
		HYBConnectMethod.getInstance(LifeWater2GasActivity.this).swipeOrInsertCard(handler);
	}
	/*燃气费：gas_bill_payment
	水费：water_bill_payment
	*/
	
	
	/**
	 * 校验缴费号码
	 * @return 缴费号码是否不为空
	 */
	private Boolean check(){
		// Returns false and shows a toast when user_no is null or empty; otherwise true.
		Boolean result = true;
		if (TextUtils.isEmpty(user_no)){
			CommonUtil.showToask(LifeWater2GasActivity.this, "缴费号码不能为空");
			return false;
		}
		
		return result;
	}
	
	/**
	 * 查询欠费信息
	 * @param type 0-查询水费，1-查询燃气费
	 */
	private void queryBill(final int type) {
		// user_no is taken from the field only here; pay reuses and checks this value, so edits
		// made after the query are not sent.
		user_no = et_number.getText().toString();
		if(!check()){
			return;
		}
		// Hidden by the handler when the reply or FAILE arrives.
		showProgressDialog("");
		CommonUtil.hideInput(this);
		JSONObject jsonObject = new JSONObject();
		try {
			if (type == WATER) {
				jsonObject.put("trans_type", "water_bill");
			} else {
				jsonObject.put("trans_type", "gas_bill");
			}
			jsonObject.put("user_no", user_no);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Both callbacks only post a Message, so all parsing and UI work stays in the handler.
		BrariDexVolleyApi.life(LifeWater2GasActivity.this, jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Message message = new Message();
				// The type passed in, not the field, selects the message code. The handler handles
				// both codes the same way.
				if (type == WATER ) {
					message.what = WATER_BILL_SUCCESS;
				} else {
					message.what = GAS_BILL_SUCCESS;
				}
				
				message.obj = response;
				handler.sendMessage(message);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// FAILE has no obj, so the handler skips parsing and shows the poor-network
				// string.
				handler.sendEmptyMessage(FAILE);
			}
		});
		
	}
	
	/**
	 * 缴费
	 * @params type 0-水费，1-燃气费
	 * @params password 密码
	 */
	private void pay(final int type, String password, String trans_key, String act_amount) {
		// Checks the user_no saved by queryBill, not the current text in the input field.
		if(!check()){
			return;
		}
		CommonUtil.hideInput(this);
		showProgressDialog("");
		JSONObject jsonObject = new JSONObject();
		try {
			if (type == WATER) {
				jsonObject.put("trans_type", "water_bill_payment");
			} else {
				jsonObject.put("trans_type", "gas_bill_payment");
			}
			jsonObject.put("card_no", card_no);
			// An IC card also sends its EMV data as field55. A stripe card sends only its track.
			if (cardType == 8) {	// IC卡
				jsonObject.put("card_type", "ic_card");
				jsonObject.put("field55", emvDataInfo);
			} else {
				jsonObject.put("card_type", "stripe_card");
			}
			jsonObject.put("password", password);
			// Sent as the text "true" or "false", for example "false" for an empty PIN.
			jsonObject.put("has_pwd", String.valueOf(!TextUtils.isEmpty(password)));
			// Each 'D' in the track data becomes '=', so "1234D5678" is sent as "1234=5678".
			jsonObject.put("card_track", card_track.replace("D", "="));
			jsonObject.put("trans_key", trans_key);
			jsonObject.put("act_amount", act_amount);
			jsonObject.put("user_no", user_no);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		BrariDexVolleyApi.life(LifeWater2GasActivity.this, jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Message message = new Message();
				if (type == WATER) {
					message.what = WATER_BILL_PAYMENT_SUCCESS;
				} else {
					message.what = GAS_PAYMENT_SUCCESS;
				}
				
				message.obj = response;
				handler.sendMessage(message);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(FAILE);
			}
		});
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back:
			this.finish();
			break;
		case R.id.btn_pay:
			// Pressing pay only queries the bill; the payment itself follows after a successful
			// query, card read and PIN.
			queryBill(type);
			break;
		default:
			break;
		}
	}
}
