/*
 * Lets the user supply a bank card number by typing it or by reading a card on a connected
 * terminal, then finds the card's bank and hands the number, bank name and payment line back to
 * the calling screen. A swiped card number is written into the same input field as a typed one, so
 * both go through the text watcher, which sends a lookup request and fills the bank views from its
 * response. If the lookup finds no bank, the user picks one in ChangedBankActivity, whose result
 * arrives in onActivityResult. isSwipeCard is shared by the click handler, the back key and the
 * message handler, and it decides whether going back cancels a card read or closes the screen.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexVolleyApi;
import com.braridex.hrtpayment.activity.ProxySignInActivity;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.utils.BankIDVerification;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.cache.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择银行卡的 Act
 */
public class NewSelectBankHHActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout ll_back;

    private EditText bin_bank_et;
    private TextView band_tv,tv_head;
    private EditText bank_et;
    private Button surt_bt;
    /**
     * Trimmed card number text sent as cardBin; it is only updated once the field holds at least 8
     * characters, so a shorter entry leaves the previous value in place.
     */
    private String bankNumber;
    private RelativeLayout chanhed_bank;
    private ImageView bank_img;
    private ImageLoader mImageLoader;
    private EditText bank_name_et;
    private String Imagrurl;
    /**
     * Set either by a successful lookup or by the bank picker; an empty paymentBank blocks the
     * confirm button.
     */
    private String paymentBank,paymentLine;
    private TextView cardInfo;
    /**
     * True from the start of a card read until the handler receives any message other than
     * SHOW_MESSAGE.
     */
    private boolean isSwipeCard=false;
    private String pan;
    /**
     * SHOW_MESSAGE is ignored before anything else, so it neither clears isSwipeCard nor hides the
     * swipe progress dialog; every other message ends the swipe state first.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == PubString.SHOW_MESSAGE) {
                return;
            }
            LogUtils.dking("what = "+msg.what);
            isSwipeCard=false;
            hideProgressDialog();
            switch (msg.what) {
                case PubString.READ_CARD_COMPLETE:
                case PubString.EMV_AND_PASSWORD_COMPLETE:         //获取到卡信息
                    // Card data is read from the terminal connection singleton, not from the
                    // message itself.
                    DataFromCard info = HYBConnectMethod.getInstance(NewSelectBankHHActivity.this).getDataFromCard();
                    pan = info.pan;
                    // A PAN under 14 characters is rejected here, which is the same minimum that
                    // the confirm button enforces.
                    if(null == pan || pan.length()<14){
                        Toast.makeText(NewSelectBankHHActivity.this,"卡片信息读取失败,请重新获取",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Setting the text fires the field's TextWatcher, so a swiped card triggers
                    // the same bank lookup as typing does.
                    bin_bank_et.setText(pan);
                    break;
                case PubString.READ_CARD_ERROR:             //卡磁道解析失败，请重刷！
                    Toast.makeText(NewSelectBankHHActivity.this, R.string.card_parse_error,Toast.LENGTH_SHORT).show();
                    // A failed card read closes the screen and reports RESULT_CANCELED to the
                    // caller.
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case PubString.TRANS_CANCEL:     //刷卡取消
                    // This message is posted by the back paths; because isSwipeCard has already
                    // been cleared above, the next back press closes the screen.
                    HYBConnectMethod.getInstance(NewSelectBankHHActivity.this).cancelTransaction();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
    }};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_select_bank);
		tv_head = (TextView) findViewById(R.id.tv_head);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		chanhed_bank = (RelativeLayout) findViewById(R.id.chanhed_bank);
		bank_name_et = (EditText) findViewById(R.id.bank_name_et);
		bin_bank_et = (EditText) findViewById(R.id.bin_bank_et);
		bank_img = (ImageView) findViewById(R.id.bank_img);
		bank_et = (EditText) findViewById(R.id.bank_et);
		band_tv = (TextView) findViewById(R.id.band_tv);
		surt_bt = (Button) findViewById(R.id.surt_bt);
		cardInfo = (TextView) findViewById(R.id.mpos_baodan_btn_card_info);//刷卡
		cardInfo.setOnClickListener(this);

		surt_bt.setOnClickListener(this);
		tv_head.setText("选择银行");
		ll_back.setOnClickListener(this);
		chanhed_bank.setOnClickListener(this);
		mImageLoader = ImageLoader.getInstance(this);
		bin_bank_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on every change once the field has 8 or more characters, so typing 16
				// digits one at a time sends 9 lookups, for lengths 8 through 16.
				if (bin_bank_et.getText().toString().trim().length() >= 8) {
					 bankNumber = bin_bank_et.getText().toString().trim();
					band_tv.setVisibility(View.GONE);
					bank_et.setVisibility(View.GONE);
					bank_img.setVisibility(View.VISIBLE);
					bank_name_et.setVisibility(View.VISIBLE);
					ToFindTheBank();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	/**
	 * 查询银行
	 */
	 private void ToFindTheBank() {
         // Both the response path and the error path hide the progress dialog and end in
         // getBinBnak, so the views are always updated.
         BrariDexVolleyApi.getBinBnak(this, UploadInformation(), new Response.Listener<JSONObject>() {
             @Override
             public void onResponse(JSONObject response) {
                 hideProgressDialog();
                 getBinBnak(response);
             }
         }, new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError volleyError) {
                 hideProgressDialog();
                 getBinBnak(new JSONObject()); // as no match: the bank is then chosen by hand
                 Toast.makeText(NewSelectBankHHActivity.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
             }
         });
	}


	    /**
	     * 上送信息
	     *
	     * @return 网络请求参数
	     */
	    private JSONObject UploadInformation() {
	        final JSONObject jsonRequest = new JSONObject();
	        try {

	            jsonRequest.put("cardBin",  bankNumber);
	            // agent_id is sent as a string because it is concatenated with "".
	            jsonRequest.put("agent_id", Constant.AGENT_ID + "");
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        return jsonRequest;
	    }

	    /**
	     * 查询到之后
	     *
	     * @param response code message
	     */
	    private void getBinBnak(JSONObject response) {
	        // Only status "0" counts as a match. Any other status, including a missing one, for
	        // which optString returns "", shows the manual bank views and clears paymentBank, so
	        // the user has to pick a bank before confirming.
	        final String status = response.optString("status");
	        if ("0".equals(status)) {
	        	paymentLine = response.optString("paymentLine");
	            paymentBank = response.optString("paymentBank");// 名
	            bank_name_et.setText(paymentBank);
	            Imagrurl = response.optString("paymentBankImg");
	            mImageLoader.DisplayImage(Imagrurl, bank_img, false);
			} else {
				band_tv.setVisibility(View.VISIBLE);
				bank_et.setVisibility(View.VISIBLE);
				bank_img.setVisibility(View.GONE);
				paymentBank = "";
				bank_name_et.setText(""); 
				bank_img.setImageBitmap(null);
				bank_name_et.setVisibility(View.GONE);

			}
	    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_back:
			// While a card is being read, back cancels the read instead of closing the screen.
			if(isSwipeCard){
				handler.sendEmptyMessage(PubString.TRANS_CANCEL);
			}else{
				finish();
			}
			break;
			case R.id.mpos_baodan_btn_card_info://点击刷卡

				// If no terminal is bound, the user is sent to bind one and a connection is
				// started; the card read needs another tap afterwards.
				if (!HYBConnectMethod.getInstance(this).bindConnect()) {
					Intent intent1 = new Intent(NewSelectBankHHActivity.this, ProxySignInActivity.class);
					intent1.putExtra("bind_type", "value_card_bind");
					startActivity(intent1);
					HYBConnectMethod.getInstance(this).connect();
				} else {
					// A zero-amount transaction of type 1 is registered before the read. The date
					// and time both come from the same Date, so they cannot disagree across
					// midnight.
					PosTransactionInfo info = new PosTransactionInfo();
					Date dt = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					info.transType = 1;
					info.stanNUM = PubString.getParamValue(this, 2, 0);
					info.transAmt = "000000000000";
					info.transDate = sdf.format(dt);
					sdf = new SimpleDateFormat("HHmmss");
					info.transTime = sdf.format(dt);

					HYBConnectMethod.getInstance(this).setTransactionInfo(info);
					// The flag is set before the read starts so that a back press during the read
					// is turned into a cancel.
					isSwipeCard = true;
					showProgressDialog(getString(R.string.swipe_card));
					HYBConnectMethod.getInstance(this).swipeOrInsertCard(handler);
				}
				break;
		case R.id.chanhed_bank:
			Intent intent = new Intent(NewSelectBankHHActivity.this,
					ChangedBankActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.surt_bt:
			// The checks run in order: empty, length 14 to 19, BankIDVerification.checkBankCard,
			// then bank chosen. A 13-digit number stops at the length message.
			String BankNumber = bin_bank_et.getText().toString().trim();
			if (TextUtils.isEmpty(BankNumber)) {
				Toast.makeText(this, "卡号不能为空", Toast.LENGTH_SHORT).show();
			} else if (BankNumber.length() < 14 || BankNumber.length() > 19) {
				Toast.makeText(this, "卡号不能小于14位并且不能大于19位", Toast.LENGTH_SHORT).show();
			} else {
				  if(BankIDVerification.checkBankCard(BankNumber)){
					  if(TextUtils.isEmpty(paymentBank)){
						  Toast.makeText(this, "请选择银行卡", Toast.LENGTH_SHORT).show();  
					  }else{
							// These extras form the result contract with the caller: BankNumber,
							// paymentLine and paymentBank.
							Intent intentCard = new Intent();
							intentCard.putExtra("BankNumber", BankNumber);
							intentCard.putExtra("paymentLine", paymentLine);
							intentCard.putExtra("paymentBank", paymentBank);
							
							setResult(RESULT_OK, intentCard);
							finish();
					  }
				  }else{
					  Toast.makeText(this, "您输入的卡号有误", Toast.LENGTH_SHORT).show();
				  }
				 
				
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is the bank picker opened from chanhed_bank. Its BankName, BankImage and
		// paymentLine replace whatever an earlier lookup set.
		case 1:
			if (resultCode == RESULT_OK) {
				band_tv.setVisibility(View.GONE);
				bank_et.setVisibility(View.GONE);
				bank_img.setVisibility(View.VISIBLE);
				bank_name_et.setVisibility(View.VISIBLE);
				paymentBank = data.getStringExtra("BankName");
				Imagrurl = data.getStringExtra("BankImage");	
				paymentLine = data.getStringExtra("paymentLine");
				bank_name_et.setText(paymentBank);
			
				mImageLoader.DisplayImage(Imagrurl, bank_img, false);
			}
			break;
		}
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Matches the ll_back handling. Returning false reports the key event as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isSwipeCard){
                handler.sendEmptyMessage(PubString.TRANS_CANCEL);
            }else{
                finish();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
