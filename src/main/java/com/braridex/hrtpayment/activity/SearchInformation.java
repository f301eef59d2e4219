/*
 * Shows one stored card transaction, looked up by invoice number, and lets the operator void it
 * through the card reader and the bank host. onCreate loads the record into srTxnObject. The void
 * button connects the reader and asks for a card; the reader's events reach the handler, which
 * then opens InformationActivity2. That screen's result starts connect(), where a background
 * thread builds a 0200 message from srTxnObject, sends it over a socket and keeps the hex reply in
 * retunScr. The handler parses the reply into srTxn, passes its MAC to HYBConnectMethod, and
 * transSuccessHandle or transFailedHandle records the outcome and opens CompeleteActivity1.
 * ISOMSGOperate holds message fields in static state, so every build or parse begins with
 * resetAllFields, and errorMsgString, transResult, retunScr and len are shared by the socket
 * thread and the handler.
 */
package com.braridex.hrtpayment.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.SQLiteDBOpenHelper.DatabseDao;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.data.T_TRANS_OBJECT;
import com.braridex.hrtpayment.utils.ISOMSGOperate;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.hexConvert;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppression covers the anonymous Handler field below, which keeps an implicit reference to
 * this activity while messages are queued.
 */
@SuppressLint("HandlerLeak")
public class SearchInformation extends BaseActivity implements View.OnClickListener {
	private ImageView imageBack;
	private TextView text_mid;
	private TextView text_tid;
	private TextView text_card_type;
	private TextView text_expDate;
	private TextView text_batch;
	private TextView text_rnn;
	private TextView text_date;
	private TextView text_pan;
	private TextView text_trans_type;
	private TextView text_inv_num;
	private TextView text_code;
	private TextView text_amt;
	private Button reversalbtn;
	private Context mContext;
	DatabseDao dao;
	/**
	 * Bank host address and port, read once in onCreate from parameter group 1 and used by the
	 * socket thread.
	 */
	private String host1;
	private int port;
	/**
	 * Set from InformationActivity2's result just before the void message is sent.
	 */
	private String signID;
	private TextView text_merchant_name;
	private Intent intent;
	private Date date;
	/**
	 * Invoice number of the record to show, passed by the caller; it is also the key later used to
	 * flag that record once the void succeeds.
	 */
	private int inv_num;
	private String paramValue;
	private String confirmMessage;
	private String szField64;
	/**
	 * Card-side values copied from the reader's DataFromCard in the handler; expDate is the
	 * reader's expiry with a slash after its first two characters, e.g. "2512" becomes "25/12".
	 */
	String field64;
	String field55;
	String expDate;

	/**
	 * Hex text of the whole host reply; its first four hex characters are the body length in
	 * bytes, and the body follows.
	 */
	String retunScr = "";
    /**
     * Text shown on the result screen; the socket thread overwrites it at each stage so a failure
     * reports the last stage reached, and reply parsing replaces it with the response-code text.
     */
    String errorMsgString = "";
	/**
	 * Reset to false on every failure path; transFailedHandle only leaves the screen while it is
	 * false.
	 */
	boolean transResult = true;
    /**
     * Starts as the stored record from onCreate, then takes the card data, PIN block and current
     * batch, STAN and invoice counters that the outgoing void message is built from.
     */
    private T_TRANS_OBJECT srTxnObject = new T_TRANS_OBJECT();
    /**
     * Filled from the host reply and saved as the new void record.
     */
    private T_TRANS_OBJECT srTxn = new T_TRANS_OBJECT();
    private boolean isConformPAN = true;
    /**
     * Chooses which handler message a socket failure raises: false gives the retry dialog, true
     * the plain failure path.
     */
    private boolean reversalSuccess = true;
	/**
	 * Number of hex characters in the reply body, set by the handler before parsing and reused by
	 * transSuccessHandle to cut the same body out of retunScr.
	 */
	int len = 0;
	/**
	 * Request code matching the signature screen's result in onActivityResult.
	 */
	private final int TO_INFORMATION = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mpos_layout_searchinfo);
		mContext = this;
		imageBack = (ImageView) findViewById(R.id.hrt_home_searchdetail_cancel);
		text_mid = (TextView) findViewById(R.id.detail_mid);
		text_tid = (TextView) findViewById(R.id.detail_tid);
		text_card_type = (TextView) findViewById(R.id.detail_cardType);
		text_expDate = (TextView) findViewById(R.id.detail_expDate);
		text_batch = (TextView) findViewById(R.id.detail_batch);
		text_rnn = (TextView) findViewById(R.id.detail_rrn);
		text_date = (TextView) findViewById(R.id.detail_date);
		text_pan = (TextView) findViewById(R.id.detail_pan);
		text_trans_type = (TextView) findViewById(R.id.detail_trans_type);
		text_inv_num = (TextView) findViewById(R.id.detail_inv_num);
		text_code = (TextView) findViewById(R.id.detail_provalcode);
		text_amt = (TextView) findViewById(R.id.detail_amt);
		reversalbtn = (Button) findViewById(R.id.reversalbtn);
		reversalbtn.setOnClickListener(this);
		text_merchant_name = (TextView) findViewById(R.id.detail_merchantName);
		imageBack.setOnClickListener(this);

		dao = new DatabseDao(this);
		intent = getIntent();
		// Defaults to 0 when the caller passes no invoice number.
		inv_num = intent.getIntExtra("inv_num", 0);

		PubString.turnOnline = false;
		// Fills srTxnObject with the stored record for inv_num under the terminal's current MID
		// and TID (parameter group 0, entries 1 and 0); all the fields shown below and the later
		// void message start from this record.
		paramValue = dao.getInfoByStanNum(inv_num,PubString.getParamValue(mContext, 0, 1),
				PubString.getParamValue(mContext, 0, 0), srTxnObject);

		paramValue = PubString.getParamValue(this, 0, 2);

		host1 = PubString.getParamValue(this, 1, 0);
		// parseInt throws if the stored port is not a plain decimal number, which would end
		// onCreate.
		port = Integer.parseInt(PubString.getParamValue(this, 1, 1));

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		// The stored record has no year, so the current year is put in front of its date and time
		// to get the fourteen digits the yyyyMMddHHmmss pattern expects.
		String dateString = year + srTxnObject.szTxnDate + srTxnObject.szTxnTime;

		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 交易金额
		String newAmt = String.format("%.2f",srTxnObject.lTxnAmt / 100.0);
		String transTypeText;
		// Type 1 shows the sale label; any other type shows the void label.
		if (srTxnObject.iTxnType == 1) {
			transTypeText = "消费".toString();
		} else {
			transTypeText = "撤销";
		}
		// Masks the card number to its first six and last four digits, e.g. "1234567890123456"
		// becomes "123456******3456"; a number shorter than six characters makes substring throw.
		String start = srTxnObject.szPAN.substring(0, 6);
		String endString = srTxnObject.szPAN.substring(srTxnObject.szPAN.length()- 4, srTxnObject.szPAN.length());
		String centerString = "******";
		String new_pan = start + centerString + endString;
		text_merchant_name.setText(srTxnObject.newMerchantName);
        text_mid.setText(srTxnObject.newMid);
		text_tid.setText(srTxnObject.newTid);
		text_card_type.setText(srTxnObject.szCardName);
		text_date.setText(date != null ? df.format(date) : "");
		text_expDate.setText(srTxnObject.szExpDate);
		// Batch and invoice numbers are zero-padded to six digits, e.g. 12 becomes "000012".
		text_batch.setText(String.format("%06d", srTxnObject.lBatchNum));
		text_rnn.setText(srTxnObject.szRRN);
		text_pan.setText(new_pan);
		text_trans_type.setText(transTypeText);
		text_inv_num.setText(String.format("%06d", srTxnObject.lInvNum));
		text_code.setText(srTxnObject.szApprovalCode);
		text_amt.setText("RMB " + newAmt+ "元");
	}

	/**
	 * Always hides the progress dialog, but only when transResult is false does it open the result
	 * screen with result "1" and errorMsgString and close this one; when true nothing else
	 * happens.
	 */
	private void transFailedHandle() {
		hideProgressDialog();
		if (transResult == false) {
			intent = new Intent(SearchInformation.this,	CompeleteActivity1.class);
			intent.putExtra("type", "2");
			intent.putExtra("code", errorMsgString);
			intent.putExtra("result", "1");
			startActivity(intent);
			finish();
		}
	}
    /**
     * Parses the reply body (hex text without its length prefix) into srTxn and checks it against
     * the card used for the void. A parse failure or PAN mismatch sends message 118. A
     * 16-character MAC with response "00" goes to HYBConnectMethod for checking, and any other
     * reply sends 117 straight to transSuccessHandle.
     */
    private void iParseVOIDSALEISOMsg(String psz_ISOMsg, int i_ISOMsgSize) {
        String[] szError = {""};
        // ulParse writes into the same static field store that the request was built in, so it is
        // cleared first.
        ISOMSGOperate.resetAllFields();
        
        // One Message is prepared as 118 and, if no error is found, changed to 117 below; each
        // path sends it at most once.
        Message message = new Message();
        message.what = 118;
        
        // Marks the new record as a void (type 2), the value stored in the database.
        srTxn.iTxnType = 2;
        boolean lRetVal = ISOMSGOperate.ulParse(psz_ISOMsg, i_ISOMsgSize, szError);
        if (lRetVal == false) {
            handler.sendMessage(message);
            return;

        }

        ISOMSGOperate.ulGetTPDU();
        if (lRetVal == false) {
            handler.sendMessage(message);
        }

        ISOMSGOperate.ulGetMTI();
        if (lRetVal == false) {
            handler.sendMessage(message);
        }

        srTxn.szPAN = ISOMSGOperate.ulGetField(2);
        // The reply must name the same card that was read for this void; otherwise the reply is
        // treated as a format error.
        if (srTxn.szPAN.equals(srTxnObject.szPAN) == false) {
            szError[0] = "PAN is different";
            handler.sendMessage(message);
            return;
        }

        srTxn.lTxnAmt = Integer.parseInt(ISOMSGOperate.ulGetField(4));
        srTxn.lSTAN = Integer.parseInt(ISOMSGOperate.ulGetField(11));
        srTxn.szTxnTime = ISOMSGOperate.ulGetField(12);
        srTxn.szTxnDate = ISOMSGOperate.ulGetField(13);
        srTxn.szRRN = ISOMSGOperate.ulGetField(37);
        srTxn.szApprovalCode = ISOMSGOperate.ulGetField(38);
        srTxn.szRespCode = ISOMSGOperate.ulGetField(39);
        
        if (ISOMSGOperate.ulGetField(43) != null) {
			srTxn.newMerchantName = ISOMSGOperate.ulGetField(43).trim();
		}else {
			srTxn.newMerchantName = "";
		}
       srTxn.newMerchantName =  ISOMSGOperate.ulGetField(43);
       // Field 47 is used only when it is exactly 23 characters: the first 15 become newMid and
       // the last 8 newTid; any other length leaves both unset.
       if (!TextUtils.isEmpty(ISOMSGOperate.ulGetField(47))) {
           if (ISOMSGOperate.ulGetField(47).length() == 23) {
           	srTxn.newMid = ISOMSGOperate.ulGetField(47).substring(0,15);
           	srTxn.newTid = ISOMSGOperate.ulGetField(47).substring(15,23);
               Log.d("hxs", "newMerchantName=" + srTxn.newMerchantName);
               Log.d("hxs", "newTid=" + srTxn.newTid);
               Log.d("hxs", "newMid=" + srTxn.newMid);
           }
       }
     
        // The response code is read as a decimal index into srISOMsg, so "05" picks entry 5. A
        // code such as "7B" fails parseInt, and a number past the table fails the lookup. Both
        // land in the catch, which uses the matching string resource or the unknown-code text,
        // followed by the code in angle brackets.
        if (srTxn.szRespCode != null) {
            try {
                errorMsgString = ISOMSGOperate.srISOMsg[Integer.parseInt(srTxn.szRespCode)];
            } catch (Exception ex) {
            	if (srTxn.szRespCode.equals("7B")){
            		errorMsgString = getString(R.string.retn_code_7b)+"<"+srTxn.szRespCode+">";
            	}else if (srTxn.szRespCode.equals("7T")){
            		errorMsgString = getString(R.string.retn_code_7t)+"<"+srTxn.szRespCode+">";
            	}else if (srTxn.szRespCode.equals("7U")){
            		errorMsgString = getString(R.string.retn_code_7u)+"<"+srTxn.szRespCode+">";
            	}else{
            		errorMsgString = getString(R.string.unknown_msg)+"<"+srTxn.szRespCode+">";
            	}
            }
        }

        srTxn.szTID = ISOMSGOperate.ulGetField(41);
        srTxn.szMID = ISOMSGOperate.ulGetField(42);
        srTxn.szField55 = ISOMSGOperate.ulGetField(55);
        ISOMSGOperate.ulGetField(11);
        srTxn.szTxnTime = ISOMSGOperate.ulGetField(12);
        srTxn.szTxnDate = ISOMSGOperate.ulGetField(13);
        String szField61 = ISOMSGOperate.ulGetField(61);
        // The invoice number is the current counter that performBCBVoid put into srTxnObject, not
        // the original record's number.
        srTxn.lInvNum = srTxnObject.lInvNum;
        // Field 61 gives the batch in its first six characters and the card name from offset 17.
        // Any exception, such as a missing field, a non-numeric batch or a 16-character field,
        // falls back to the batch in srTxnObject.
        try {
            srTxn.lBatchNum = Integer.parseInt(szField61.substring(0, 6));
            if (szField61.length() > 15) {
                srTxn.szCardName = szField61.substring(17);
            }
        } catch (Exception ex) {
            srTxn.lBatchNum = srTxnObject.lBatchNum;
        }
        ISOMSGOperate.ulGetField(11);
        srTxn.szTxnTime = ISOMSGOperate.ulGetField(12);
        srTxn.szTxnDate = ISOMSGOperate.ulGetField(13);
        szField64 = ISOMSGOperate.ulGetField(64);
        Log.d("king","length = "+(szField64 == null ? 0 : szField64.length()));
        // The MAC is checked only on an approved reply carrying 8 MAC bytes. formMacData builds
        // the data from the parsed fields, and the reader's answer comes back through the handler.
        if(szField64 != null && szField64.length() == 16 && srTxn.szRespCode.equals("00")){
        	String macData = ISOMSGOperate.formMacData();
        	Log.d("king","macdata = "+macData);
        	HYBConnectMethod.getInstance(this).calculateMAC(hexConvert.hexStringToByte(macData), szField64,handler);
        }else{
        	// The same unsent Message is reused with its type changed.
        	message.what = 117;
        	handler.sendMessage(message);
        }
    }

	/**
	 * Reports the response code and EMV data back to the reader, then validates the reply against
	 * the sent message. Only a valid reply saves the void, updates the counters and the original
	 * record, and sends the member refund. Both outcomes open the result screen and close this
	 * one.
	 */
	private void transSuccessHandle(){
		intent = new Intent(this,CompeleteActivity1.class);

		HYBConnectMethod.getInstance(this).writeBack(hexConvert.toHexString(srTxn.szRespCode), srTxn.szField55);
		// Compares the reply body with the sent message minus its 4-character length prefix; the
		// bounds of the body were already checked when TRANS_RECEIVE_SUCCESS arrived.
		boolean lRetVal = ISOMSGOperate.iValidateISOMsg(retunScr.substring(4, len+4), len,sendMsg, sendMsg.length()-4);
		if(lRetVal){
			int num;
			// The invoice counter wraps after six digits: 999999 becomes 1, and 41 becomes 42.
			if ((srTxn.lInvNum + 1) > 999999) {
				num = 1;
			} else {
				num = srTxn.lInvNum + 1;
			}
			ISOMSGOperate.saveInvNum(num, this);

			dao = new DatabseDao(this);
			// Saves the void as a new record built from the reply fields, the expiry formatted
			// from the card read, and the card-holder name from srTxnObject.
			dao.addInfoDao(srTxn.szPAN, srTxn.iTxnType, srTxn.szMID, srTxn.szTID,
					srTxn.lBatchNum, srTxn.lSTAN, srTxn.szTxnDate + srTxn.szTxnTime,
					srTxn.szRRN, srTxn.szApprovalCode, srTxn.lTxnAmt,
					srTxn.lInvNum, 0, srTxn.szCardName, expDate,"", "",
					srTxnObject.szCHName, srTxn.newMid, srTxn.newTid, srTxn.newMerchantName);
			// Flags the original record, found by the inv_num this screen was opened with.
			dao.UpdateInfoDao(1, inv_num);
			PubString.VOID = true;
			try {
				// Track 1 and track 3 come from the stored record, because the card read in the
				// handler only replaces track 2; both must be non-empty for the member refund
				// call.
				if (!srTxnObject.szTrack3.equals("") && !srTxnObject.szTrack1.equals("")) {
					RequestQueue requestQueue = VolleySingleton.getInstance(SearchInformation.this).getRequestQueue();
					// The response only reaches the log; the request is asynchronous and the
					// activity moves to the result screen without waiting for it.
					Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.d("king", "response consume:" + response);
							try {
								String status = response.getString("status");
								if(status.equals("1")){
									Log.d("king", "消费成功");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};
					Response.ErrorListener errorlistener = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("king", error.toString());
							Log.d("king", error.getMessage(), error);
							if (error.networkResponse != null) {
								byte[] htmlBodyBytes = error.networkResponse.data;
								Log.e("king", new String(htmlBodyBytes), error);
							}
						}
					};
					SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(SearchInformation.this);
					String merchantID = sharedPreferencesUtil.getKey("merchantID");
					Gson gson = new Gson();
					JSONObject jsonRequest = new JSONObject();

					jsonRequest.put("memberID", srTxnObject.szTrack3);
					// Locale.US keeps a dot as the decimal separator on any device, so 12345 is
					// sent as "123.45".
					jsonRequest.put("money", String.format(Locale.US, "%.2f", (srTxnObject.lTxnAmt / 100.00)));
					jsonRequest.put("merchantID", merchantID);
					jsonRequest.put("deviceType", "0");
					jsonRequest.put("payType", "1");
					jsonRequest.put("transType", "2");
					jsonRequest.put("transCode", srTxnObject.szTrack1);

					String requestText = jsonRequest.toString();
					Log.d("king", "" + requestText);
					// 去掉数组两侧的引号，并删除反斜杠
					String replacedText = requestText.replace("\"[", "[").replace("]\"", "]");
					JSONObject jsonRequest1 = new JSONObject(replacedText.replace("\\", ""));

					// Posts the member refund JSON to the console's refund endpoint.
					JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://mpos.example/CubeMPOSConsole/refundManager/merCallRefund.do", jsonRequest1, listener, errorlistener);

					// 设置超时和其它的属性
					request.setRetryPolicy(new DefaultRetryPolicy(2000000, -1, 1.0f));
					Log.d("king", "request confirm consume:" + jsonRequest1);

					// setRetryPolicy replaces the earlier policy, so the request runs with a
					// 30-second timeout and no retries.
					request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
					requestQueue.add(request);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			// Result "0" tells the result screen the void succeeded; the invoice number lets it
			// find the new record.
			intent.putExtra("type", "2");
			intent.putExtra("code", errorMsgString);
			intent.putExtra("inv_num", srTxn.lInvNum);
			intent.putExtra("result", "0");
		}else{
			intent.putExtra("type", "2");
			intent.putExtra("code", errorMsgString);
			intent.putExtra("inv_num", srTxn.lInvNum);
			intent.putExtra("result", "1");
		}
        // Both branches reach this point, and finish removes this screen so going back does not
        // return to a voided record.
        startActivity(intent);
        finish();
	}

	/**
	 * Created on the main thread, so every case runs on the UI thread; each message first hides
	 * the progress dialog, and SHOW_MESSAGE may show it again.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgressDialog();
			switch (msg.what) {	
			// Failure dialog: retry calls connect() again, which rebuilds and resends the void
			// message; cancel closes the screen; delete removes the file at getRVFileName and
			// reports whether deletion succeeded before closing.
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchInformation.this);
				builder.setTitle("提示：");
				builder.setMessage("您的冲正失败");
				builder.setPositiveButton("继续冲正", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						connect();
					}
				});
				builder.setNeutralButton("取消冲正", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
				builder.setNegativeButton("删除冲正", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						File file = new File(PubString.getRVFileName(SearchInformation.this));
						if (file.delete()) {
							Toast.makeText(SearchInformation.this, "清除冲正文件成功！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SearchInformation.this, "无冲正文件！", Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				});
				builder.create().show();
			break;
			// Copies the card data into srTxnObject and continues with PIN entry on the reader for
			// that card number.
			case PubString.READ_CARD_COMPLETE:
				DataFromCard info = HYBConnectMethod.getInstance(SearchInformation.this).getDataFromCard();
				srTxnObject.szPANSeqNum = info.cardSerial;
				field55 = info.emvDataInfo;
				srTxnObject.iEntryMode = PubString.currentEntryMode;
				field64 = info.mac;
				srTxnObject.szExpDate = info.expDate;
				// The expiry must have at least four characters, or substring throws.
				expDate = info.expDate.substring(0, 2)+ "/" + info.expDate.substring(2, 4);
				srTxnObject.szPAN = info.pan;
				srTxnObject.szTrack2 = info.tracks;
				srTxnObject.szCHName = info.cardHolderName;
				HYBConnectMethod.getInstance(SearchInformation.this).inputPwd(handler,SearchInformation.this,info.pan);
			break;
			case PubString.TRANS_CANCEL:
				HYBConnectMethod.getInstance(SearchInformation.this).cancelTransaction();
				finish();
			break;
			// Has no break: after copying the card data it falls into the PIN case and then into
			// case 126, so all three cases end by opening InformationActivity2.
			case PubString.EMV_AND_PASSWORD_COMPLETE:
				// 取出卡片数据，更新给srTxnObject
				DataFromCard info1 = HYBConnectMethod.getInstance(SearchInformation.this).getDataFromCard();
				srTxnObject.szPANSeqNum = info1.cardSerial;
				field55 = info1.emvDataInfo;
				srTxnObject.iEntryMode = PubString.currentEntryMode;
				field64 = info1.mac;
				srTxnObject.szExpDate = info1.expDate;
				expDate = info1.expDate.substring(0, 2)+ "/" + info1.expDate.substring(2, 4);
				srTxnObject.szPAN = info1.pan;
				srTxnObject.szTrack2 = info1.tracks;
				field55 = info1.emvDataInfo;
				srTxnObject.szCHName = info1.cardHolderName;
			case PubString.INPUT_PASSWORD_COMPLETE:
				srTxnObject.szPINBlock = (String) msg.getData().get("password");
				// An empty PIN block gives 0, which leaves field 52 out of the void message; any
				// other value gives 1.
				srTxnObject.fCVMPin = srTxnObject.szPINBlock.equals("") ? 0 : 1;
			case 126:
				Intent intent = new Intent();
				intent.setClass(SearchInformation.this, InformationActivity2.class);
				// The amount is passed in yuan with two decimals; the screen's result comes back
				// through onActivityResult with TO_INFORMATION.
				intent.putExtra("money", String.format("%.2f",(srTxnObject.lTxnAmt / 100.0)));// 单位为元
				startActivityForResult(intent, TO_INFORMATION);
			break;
			case PubString.SHOW_MESSAGE:// 正在进行交易
				String message = (String)msg.getData().get("message");
				int type = msg.getData().getInt("message_type");
				// Error and timeout messages cancel the reader transaction and close the screen,
				// and the return skips super.handleMessage; other types only update the progress
				// text.
				if (PubString.SHOW_ERROR_MESSAGE == type || PubString.SHOW_TIMEOUT_MESSAGE == type) {// 交易失败
					HYBConnectMethod.getInstance(SearchInformation.this).cancelTransaction();
					Toast toast = Toast.makeText(SearchInformation.this, message, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
					SearchInformation.this.finish();
		        	return;
				} else {
					showProgressDialog(message);
				}
				break;
			// Sent by performBCBVoid when the message could not be built; msg.obj carries the text
			// for the result screen.
			case 114:
				transResult = false;
				errorMsgString = (String)msg.obj;
				transFailedHandle();
			break;
			case 116:
				showProgressDialog("请输入密码...");
			break;
            case 117:// 交易成功
            	transSuccessHandle();
            break;
            case 118:
            	transResult = false;
            	Log.d("king", "parse iso error");
                errorMsgString= "格式错误";
            	transFailedHandle();
            break;
            // Reply checks: the first four hex characters give the body length in bytes, doubled
            // to count hex characters. "0034" means 52 bytes, 104 hex characters, so retunScr
            // needs at least 108. A shorter or missing reply fails.
            case PubString.TRANS_RECEIVE_SUCCESS:
            	if (TextUtils.isEmpty(retunScr) || retunScr.length() < 4) {
					transResult = false;
                    transFailedHandle();
                    return;
				}
            	len = Integer.parseInt(retunScr.substring(0, 4),16) * 2;
            	if (len + 4 > retunScr.length()) {
					transResult = false;
                    transFailedHandle();
                    return;
				}
            	Log.d("debug", "len=" + len);
        		iParseVOIDSALEISOMsg(retunScr.substring(4,len+4), len);	
            break;
            case PubString.TRANS_RECEIVE_FAILED:
            	// Tells the reader the host exchange failed, with no EMV data, before showing the
            	// failure screen.
            	HYBConnectMethod.getInstance(SearchInformation.this).writeBack("3031", "");
            	transFailedHandle();
            	break;
		}
		super.handleMessage(msg);
	}
	};
	String strAMT;
	String sendMsg;
	String strPAN;
	String strTrack2;
	/**
	 * Socket work runs on a separate thread because Android does not allow network I/O on the main
	 * thread; the thread reports back only through handler messages.
	 */
	private void connect() {
		this.showProgressDialog("数据传输中...");	
		new Thread(sendable).start();		
	}

	Runnable sendable = new Runnable() {
		
        @Override
        public void run() {
            try {
                Log.d("debug","开始执行socket");
                // errorMsgString moves through entries 102, 103 and 104 as connecting, sending and
                // receiving begin, so a caught exception leaves the text of the stage that failed.
                errorMsgString = ISOMSGOperate.srISOMsg[102];                // 创建soket并创建链接  建立链接的过程，有可能会有超时
                Socket socket = new Socket();
                SocketAddress sc_add = (SocketAddress) new InetSocketAddress(host1, port);
                // The same timeout limits both the connect and each later read.
                socket.connect(sc_add,PubString.SOCKET_OUTTIME);
                OutputStream os = socket.getOutputStream();                        // 获取输出流
                InputStream is = socket.getInputStream();                          // 获取输入流
                BufferedReader bff = new BufferedReader(new InputStreamReader(System.in));
                socket.setSoTimeout(PubString.SOCKET_OUTTIME);                     // Socket超时设置

                // Receive buffer; readReply fills it and returns the byte count used for the hex
                // conversion.
                byte b[] = new byte[1200];
                // 发送倒银行主机
                Log.d("debug", "socket开始传输数据");
                
            	errorMsgString = ISOMSGOperate.srISOMsg[103];
            	sendMsg = performBCBVoid();
            	// A null means the message could not be built; the handler has already been told
            	// with 114, so the socket is just closed.
            	if (sendMsg == null) {
            		socket.close();
            		return;
            	}
            		Log.d("debug", "sendMsg length = " + sendMsg.length());
            		// The STAN counter is advanced as soon as a message is built, before it is
            		// written, so the next message gets a new number even if this one fails.
            		ISOMSGOperate.increaseSTAN(SearchInformation.this);
            		os.write(hexConvert.hexStringToByte(sendMsg));                     // 把数组写到socket的输出流上
            		
                errorMsgString = ISOMSGOperate.srISOMsg[104];                        // 取出正在接收数据的提示
                os.flush();                                                        // 刷新
                // This local len counts bytes; the field len counts hex characters and is set by
                // the handler.
                int len = ISOMSGOperate.readReply(is, b);
                // retunScr is written on this thread and read by the handler only after the
                // message below is queued.
                retunScr = hexConvert.bytesToHexString(b, len);
                is.close();
                os.close();
                socket.close();
                Message message = new Message();
                message.what = PubString.TRANS_RECEIVE_SUCCESS;
                handler.sendMessage(message);
                
            } catch (Exception e) {
            	e.printStackTrace();
                Log.d("debug","挂了");
                Message message = new Message();
                if(reversalSuccess == false){
                	message.what = 2;
                }else{
                	message.what = PubString.TRANS_RECEIVE_FAILED;
                }
                transResult = false;
                handler.sendMessage(message);

            }
        }
    };

	/**
	 * Turns srTxnObject into the outgoing 0200 void and returns its hex text with a 4-hex-digit
	 * byte-length prefix, or null after sending 114 if building fails.
	 */
	private String performBCBVoid() {
        // The stored record's STAN is kept before lSTAN is replaced by the current counter below,
        // because field 62 must carry the original number.
        srTxnObject.lOrigSTAN = srTxnObject.lSTAN;
        // set global variables
        ISOMSGOperate.resetAllFields();

        SimpleDateFormat sDataFormat = new SimpleDateFormat("yyMMdd");
        String szTxnDate = sDataFormat.format(new Date());

        srTxnObject.iTxnType = 2;

        String mti = "0200";
        String procCode = "200000";

        srTxnObject.szMTI = mti;
        ISOMSGOperate.g_acMTI = mti;

        srTxnObject.szProcCode = procCode;


        // TPDU, TID, MID, batch, STAN and invoice number come from the terminal's current
        // parameters rather than the stored record, while the stored date and time remain for
        // field 62.
        srTxnObject.szTPDU = PubString.getParamValue(this, 1, 4);
        ISOMSGOperate.g_acTPDU = srTxnObject.szTPDU;
        srTxnObject.szNII = "008";

        srTxnObject.szTID = PubString.getParamValue(this, 0, 0);
        srTxnObject.szMID = PubString.getParamValue(this, 0, 1);
        srTxnObject.lBatchNum = Integer.parseInt(PubString.getParamValue(this, 2, 1));
        srTxnObject.lSTAN = Integer.parseInt(PubString.getParamValue(this, 2, 0));
        srTxnObject.lInvNum = Integer.parseInt(PubString.getParamValue(this, 2, 2));
       
        if (srTxnObject.szPAN == null || srTxnObject.szPAN.equals("")) {
            srTxnObject.szPAN = strPAN;
        }
        if (srTxnObject.szTrack2 == null || srTxnObject.szTrack2.equals("")) {
            srTxnObject.szTrack2 = strTrack2;
        }

        String SendMsg = formVoidISOMsgGenerateMAC();
        if (SendMsg.equals("error")) {
        	transResult = false;
        	errorMsgString = "";
        	handler.obtainMessage(114, errorMsgString).sendToTarget();
        	return null;
        }

        // Adds the byte count as four hex digits: a 104-character message is 52 bytes, giving the
        // prefix "0034".
        SendMsg = String.format("%04X", SendMsg.length() / 2) + SendMsg;
        return SendMsg;
    }

    /**
     * Sets each ISO 8583 field in order and returns the hex text from form(), or "error" as soon
     * as any setField call fails. Optional fields are added only when their conditions hold. Field
     * 23 needs entry mode 8 or 1 and a sequence number. Field 35 is left out for entry mode 2.
     * Field 38 needs a 6-character approval code, and field 52 needs fCVMPin 1.
     */
    private String formVoidISOMsgGenerateMAC() {

        String acErrMsg = "error";

        boolean iRetVal = false;
        iRetVal = ISOMSGOperate.setField(2, srTxnObject.szPAN, srTxnObject.szPAN.length());
        if (true == iRetVal) {
            iRetVal = ISOMSGOperate.setField(3, srTxnObject.szProcCode, srTxnObject.szProcCode.length());
            if (true == iRetVal) {
                String  szTxnAmt = String.format("%012d", srTxnObject.lTxnAmt + srTxnObject.lTipAmt);
                iRetVal = ISOMSGOperate.setField(4, szTxnAmt, szTxnAmt.length());

                if (true == iRetVal) {

                    iRetVal = ISOMSGOperate.setField(11, String.format("%06d", srTxnObject.lSTAN), 6);
                    if (true == iRetVal) {
                    	// Derives szPOSEntryMode from srTxnObject before field 22 reads it.
                    	ISOMSGOperate.getPOSEntryMode(srTxnObject);
                        iRetVal = ISOMSGOperate.setField(22, srTxnObject.szPOSEntryMode, srTxnObject.szPOSEntryMode.length());
                        if (true == iRetVal) {
                            if ((8 == srTxnObject.iEntryMode ||
                                    1 == srTxnObject.iEntryMode)
                                    && srTxnObject.szPANSeqNum.length() > 0) {
                                iRetVal = ISOMSGOperate.setField(23, srTxnObject.szPANSeqNum, srTxnObject.szPANSeqNum.length());
                                if (true != iRetVal) {
                                    return acErrMsg;
                                }
                            }

                            iRetVal = ISOMSGOperate.setField(24, srTxnObject.szNII, srTxnObject.szNII.length());
                            if (true == iRetVal) {
                            	srTxnObject.szServiceCode = "14";
                                iRetVal = ISOMSGOperate.setField(25, srTxnObject.szServiceCode, srTxnObject.szServiceCode.length());
                                // POS condition code
                                if (true == iRetVal) {
                                    if (2 != srTxnObject.iEntryMode) {
                                        iRetVal = ISOMSGOperate.setField(35, srTxnObject.szTrack2, srTxnObject.szTrack2.length());
                                        if (true != iRetVal) {
                                            return acErrMsg;
                                        }
                                    }

                                    if (srTxnObject.szApprovalCode.length() == 6) {
                                        iRetVal = ISOMSGOperate.setField(38, srTxnObject.szApprovalCode, srTxnObject.szApprovalCode.length());
                                        if (true != iRetVal) {
                                            return acErrMsg;
                                        }
                                    }

                                    iRetVal = ISOMSGOperate.setField(41, srTxnObject.szTID, srTxnObject.szTID.length());
                                    if (true == iRetVal) {

                                        iRetVal = ISOMSGOperate.setField(42, srTxnObject.szMID, srTxnObject.szMID.length());
                                        if (true == iRetVal) {
                                            // 156 is the ISO 4217 numeric currency code for the
                                            // Chinese yuan.
                                            iRetVal = ISOMSGOperate.setField(49, "156", 3);

                                            // PIN block

                                            if (true == iRetVal) {
                                                if (1 == srTxnObject.fCVMPin) {
                                                    iRetVal = ISOMSGOperate.setField(52, srTxnObject.szPINBlock, srTxnObject.szPINBlock.length());
                                                    if (true != iRetVal) {
                                                        return acErrMsg;
                                                    }
                                                }

                                                // filed 61, original information
                                                String szBatchNo = String.format("%06d", srTxnObject.lBatchNum);
                                                // Field 61 is batch, "001" and invoice, 15
                                                // characters: batch 1 with invoice 42 gives
                                                // "000001001000042".
                                                String szInvNum = String.format("%06d", srTxnObject.lInvNum);
                                                String szFld61Buf = String.format("%s%s%s", szBatchNo, "001", szInvNum);
                                                iRetVal = ISOMSGOperate.setField(61, szFld61Buf, szFld61Buf.length());
                                                if (true == iRetVal) {
                                                    // filed 62; last transaction information
                                                    // MTI,STAN,date,time
                                                    String szFld62Buf = String.format("%s%06d%s%s", srTxnObject.szMTI, srTxnObject.lOrigSTAN, srTxnObject.szTxnDate,
                                                            srTxnObject.szTxnTime);
                                                    // Field 62 identifies the transaction being voided
                                                    // by its MTI, original STAN and the stored date and
                                                    // time.
                                                    iRetVal = ISOMSGOperate.setField(62, szFld62Buf, szFld62Buf.length());
                                                    if (true == iRetVal) {
                                                        // Field 64 is given a fixed 16-character value
                                                        // before form() assembles the message.
                                                        iRetVal = ISOMSGOperate.setField(64, "8888888888888888", 16);
                                                        if (true == iRetVal) {
                                                            String SendMsg = ISOMSGOperate.form();
                                                            if(true == iRetVal)
                                                                acErrMsg = SendMsg;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return acErrMsg;
    }

     /**
      * Builds a 0400 reversal of the void into ISOMSGOperate. Terminal ids, batch and a newly
      * advanced STAN go into a fresh srTxnObj, while card data, amount and entry mode come from
      * srTxnObject. It returns the hex text, or "error" as soon as a setField call fails.
      */
     private String formVOIDSALERVSISOMsg() {

        String acErrMsg = "error";

        boolean iRetVal = false;

        T_TRANS_OBJECT srTxnObj = new T_TRANS_OBJECT();
        ISOMSGOperate.resetAllFields();
        String mti = "0400";
        String procCode = "200000";
        srTxnObj.szMTI = mti;
        ISOMSGOperate.g_acMTI = mti;

        srTxnObj.szProcCode = procCode;

        srTxnObj.szTPDU = PubString.getParamValue(this,1,4);
        ISOMSGOperate.g_acTPDU = srTxnObject.szTPDU;

        srTxnObj.szTID = PubString.getParamValue(this, 0, 0);
        srTxnObj.szMID = PubString.getParamValue(this, 0, 1);
        srTxnObj.lBatchNum = Integer.parseInt(PubString.getParamValue(this, 2, 1));
        // The STAN counter is advanced before it is read, so the reversal uses a number different
        // from the void's.
        ISOMSGOperate.increaseSTAN(this);
        srTxnObj.lSTAN = Integer.parseInt(PubString.getParamValue(this, 2, 0));

        srTxnObj.lInvNum = srTxnObject.lInvNum;

        srTxnObj.szPOSEntryMode = srTxnObject.szPOSEntryMode;
        srTxnObj.szNII = "008";

        iRetVal = ISOMSGOperate.setField(2, srTxnObject.szPAN, srTxnObject.szPAN.length());
        if (true == iRetVal) {
            iRetVal = ISOMSGOperate.setField(3, srTxnObj.szProcCode, srTxnObj.szProcCode.length());
            if (true == iRetVal) {
                String  szTxnAmt = String.format("%012d", srTxnObject.lTxnAmt+srTxnObject.lTipAmt);
                iRetVal = ISOMSGOperate.setField(4, szTxnAmt, szTxnAmt.length());

                if (true == iRetVal) {
                    iRetVal = ISOMSGOperate.setField(11, String.format("%06d", srTxnObj.lSTAN), 6);
                    if (true == iRetVal) {
                        iRetVal = ISOMSGOperate.setField(22, srTxnObj.szPOSEntryMode, srTxnObj.szPOSEntryMode.length());
                        if (true == iRetVal) {
                            if ((8 == srTxnObject.iEntryMode ||
                                    1 == srTxnObject.iEntryMode)
                                    ) {
                                 if(srTxnObject.szPANSeqNum.length() > 0){
                                    iRetVal = ISOMSGOperate.setField(23, srTxnObject.szPANSeqNum, 3);
                                    if (true != iRetVal) {
                                        return acErrMsg;
                                    }
                                }
                            }

                            iRetVal = ISOMSGOperate.setField(24, srTxnObj.szNII, srTxnObj.szNII.length());
                            if (true == iRetVal) {

                                iRetVal = ISOMSGOperate.setField(25, srTxnObject.szServiceCode, 2);
                                // POS condition code
                                if (true == iRetVal) {

                                    if (2 != srTxnObject.iEntryMode) {
                                        iRetVal = ISOMSGOperate.setField(35, srTxnObject.szTrack2, srTxnObject.szTrack2.length());
                                        if (true != iRetVal) {
                                            return acErrMsg;
                                        }
                                    }


                                    iRetVal = ISOMSGOperate.setField(41, srTxnObj.szTID, srTxnObj.szTID.length());
                                    if (true == iRetVal) {

                                        iRetVal = ISOMSGOperate.setField(42, srTxnObj.szMID, srTxnObj.szMID.length());
                                        if (true == iRetVal) {
                                            iRetVal = ISOMSGOperate.setField(49, "156", 3);

                                            if (true == iRetVal) {
                                                // filed 61, original information
                                                String szBatchNo = String.format("%06d", srTxnObj.lBatchNum);
                                                String szInvNum = String.format("%06d", srTxnObj.lInvNum);
                                                String szFld61Buf = String.format("%s%s%s", szBatchNo, "001", szInvNum);
                                                iRetVal = ISOMSGOperate.setField(61, szFld61Buf, szFld61Buf.length());
                                                if (true == iRetVal) {
                                                    // filed 62; last transaction information
                                                    String szFld62Buf = String.format("%s%06d%s", srTxnObject.szMTI, srTxnObject.lSTAN, "0000000000");
                                                    iRetVal = ISOMSGOperate.setField(62, szFld62Buf, szFld62Buf.length());
                                                    if (true == iRetVal) {
                                                        iRetVal = ISOMSGOperate.setField(64, "88888888", 8);
                                                        if (true == iRetVal) {
                                                            String SendMsg = ISOMSGOperate.form();
                                                            if(true == iRetVal)
                                                                acErrMsg = SendMsg;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return acErrMsg;
    }

	@Override
	public void onClick(View v) {
		// The back icon cancels any reader transaction before closing, so the reader is not left
		// waiting for a card.
		switch (v.getId()) {	
		case R.id.hrt_home_searchdetail_cancel:
			HYBConnectMethod.getInstance(this).cancelTransaction();
			finish();
			break;
		case R.id.reversalbtn:
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
					.setMessage(confirmMessage)
					.setTitle("确认撤销吗？")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							// The button stays disabled after confirming, so a second tap cannot
							// start a second void on the same screen.
							reversalbtn.setClickable(false);
	    					boolean value = HYBConnectMethod.getInstance(SearchInformation.this).connect();
	    					// If the reader cannot connect, the sign-in screen opens; this screen
	    					// closes only when downloadParamSuccess is false, and otherwise the
	    					// void continues.
	    					if (!value) {
	    						Intent intent = new Intent(SearchInformation.this,ProxySignInActivity.class);
	    						startActivity(intent);
	    						if(PubString.downloadParamSuccess==false){
									SearchInformation.this.finish();
									return;
								}
	    					}
	    					// The reader gets the amount as 12 zero-padded digits in minor units,
	    					// so 12345 becomes "000000012345", along with the next STAN and the
	    					// current date and time.
	    					strAMT = String.format("%012d", srTxnObject.lTxnAmt);
							PosTransactionInfo info = new PosTransactionInfo();
							Date dt= new Date();
				            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				            String sysDate = sdf.format(dt);
				            info.transType = 2;
				            info.stanNUM = PubString.getParamValue(SearchInformation.this, 2, 0);
				            info.transAmt = strAMT;
				            info.transDate = sysDate;
				            SimpleDateFormat sdf1 = new SimpleDateFormat("HHmmss");
				            String sysTime1 = sdf1.format(dt);
				            info.transTime = sysTime1;
	    					HYBConnectMethod.getInstance(SearchInformation.this).setTransactionInfo(info);
	    					
	    					showProgressDialog(getString(R.string.swipe_card));
	    					// Card events from this call arrive at the handler as
	    					// READ_CARD_COMPLETE, EMV_AND_PASSWORD_COMPLETE, SHOW_MESSAGE or
	    					// TRANS_CANCEL.
	    					HYBConnectMethod.getInstance(SearchInformation.this).swipeOrInsertCard(handler);
						}
					}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {

								}
							});
			builder.create().show();

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监控/拦截/屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Cancels the reader transaction first, so a pending card read or PIN entry ends when
			// the user leaves by the back key.
			HYBConnectMethod.getInstance(this).cancelTransaction();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch(requestCode) {
	    case TO_INFORMATION:
	    	// RESULT_OK starts the host exchange and result code 2 closes the screen; any other
	    	// result leaves the screen open with the void button still disabled.
	    	if (resultCode == RESULT_OK) {
	    		signID = data.getStringExtra("signID");
	    		LogUtils.d("signID=="+signID);
	    		connect();	
	    	} else if (resultCode == 2) {
	    		this.finish();
	    	}
	    	break;
	    default:
	    	break;
	    }	    
	}
}
