/*
 * Runs a debit-card repayment driven by a card reader. The card button sends a zero-amount
 * transaction setup to the device through HYBConnectMethod and starts a swipe or insert. The
 * device reports back through the Handler, which copies card data into srTxnObject, asks for a PIN
 * and derives the entry mode from the result. The submit button posts the account number, the
 * credit card number from the Intent, the PIN, track 2, the amount and the entry mode as JSON, and
 * a reply carrying "msg" opens RepaymentResults. A read error shows its text on the phone and on
 * the device, then closes the screen.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.data.T_TRANS_OBJECT;
import com.braridex.hrtpayment.utils.ISOMSGOperate;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.volley.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/***
 * 借记卡卡号
 */
public class SavingsCardsrePayment extends BaseActivity implements View.OnClickListener{
    private LinearLayout ib_back;
    private EditText savings_cardsre,savings_cardsre_money;
    private Button bt_savings_cardsre;
    private Button bt_card_number;
    private String cardNo;
    /**
     * Collects card fields from device messages; Repayment reads track 2 from it, so the card must
     * be read before submit for track data to be present.
     */
    private T_TRANS_OBJECT srTxnObject = new T_TRANS_OBJECT();
    private String errorMsgString;
    private String accountNo;
    private String money;
    private String password;
    private String field55;
    private String field64;
    private String entryMode;
    private boolean transResult = true;
    private String path = com.braridex.hrtpayment.utils.ParamsSet.REPAYMENT_URL;
    private String messages;
    private String status="0";

    /**
     * Created on the main thread with no looper argument, so handleMessage runs there and can
     * update views directly; every message first hides the progress dialog.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();
            switch (msg.what) {

                case PubString.READ_CARD_COMPLETE:// 读卡成功
                    DataFromCard info = HYBConnectMethod.getInstance(SavingsCardsrePayment.this).getDataFromCard();
                    srTxnObject.szPAN = info.pan;
                    // Puts the read card number into the account field, which Repayment reads back
                    // later, so any edit the user makes afterwards is what gets sent.
                    savings_cardsre.setText(srTxnObject.szPAN);
                    srTxnObject.szTrack2 = info.tracks;
                    srTxnObject.szPANSeqNum = info.cardSerial;
                    field55 = info.emvDataInfo;
                    srTxnObject.iEntryMode = PubString.currentEntryMode;
                    field64 = info.mac;
                    srTxnObject.szExpDate = info.expDate;
                    // Only Bluetooth mode shows a waiting dialog while the PIN is entered.
                    if (PubString.currentConnectMode == PubString.CONNECT_MODE.BLUETOOTH_MODE) {
                        showProgressDialog("请输入密码...");
                    }
                    // Passes this same handler, so the PIN result comes back as another message.
                    HYBConnectMethod.getInstance(SavingsCardsrePayment.this).inputPwd(handler, SavingsCardsrePayment.this,info.pan);

                    break;
                // Refreshes the card fields and then falls through with no break into the PIN
                // handling below, so both message types end the same way.
                case PubString.EMV_AND_PASSWORD_COMPLETE:// 读取卡片数据后继续按密码结果处理

                    DataFromCard info1 = HYBConnectMethod.getInstance(SavingsCardsrePayment.this).getDataFromCard();
                    srTxnObject.szPANSeqNum = info1.cardSerial;
                    field55 = info1.emvDataInfo;
                    srTxnObject.iEntryMode = PubString.currentEntryMode;
                    field64 = info1.mac;
                    srTxnObject.szExpDate = info1.expDate;
                    srTxnObject.szPAN = info1.pan;
                    srTxnObject.szTrack2 = info1.tracks;
                    field55 = info1.emvDataInfo;
                case PubString.INPUT_PASSWORD_COMPLETE:// 密码输入完成
                    password = (String) msg.getData().get("password");
                    // fCVMPin is 0 when the PIN string is empty and 1 otherwise; getPOSEntryMode
                    // then works from that flag and the entry mode.
                    srTxnObject.fCVMPin = password.equals("") ? 0 : 1;
                    ISOMSGOperate.getPOSEntryMode(srTxnObject);
                    entryMode = srTxnObject.szPOSEntryMode;
                    break;

                case PubString.READ_CARD_ERROR:// 交易失败
                    transResult = false;
                    // For errors, msg.obj carries the text shown in both the toast and the device
                    // message.
                    errorMsgString = (String) msg.obj;
                    transFailedHandle();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savings_cardsre_payment);
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        savings_cardsre= (EditText) findViewById(R.id.savings_cardsre);
        savings_cardsre_money = (EditText) findViewById(R.id.savings_cardsre_money);
        bt_savings_cardsre = (Button) findViewById(R.id.bt_savings_cardsre);
        bt_savings_cardsre.setOnClickListener(this);
        bt_card_number = (Button) findViewById(R.id.bt_card_number);
        bt_card_number.setOnClickListener(this);        //获取传递过来的卡号
        Intent intent = getIntent();
        // The credit card being repaid comes from the Intent and is sent as "creditCardNo".
        cardNo = intent.getStringExtra("cardNo");
    }
    private void transFailedHandle(){

        Toast.makeText(this, errorMsgString, Toast.LENGTH_LONG).show();
        HYBConnectMethod.getInstance(SavingsCardsrePayment.this)
                .showMessage(2, 3, errorMsgString, 5);
        // The screen always closes after a read failure.
        finish();

    }

    /**
     * 贷记卡还款接口
     */
    private void Repayment(String accountNo){
        VolleySingleton volley = VolleySingleton.getInstance(this);
        //第一步： 创建请求队列
        volley.getRequestQueue();
        //第三步：创建响应Response 数据的成功Listener
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("lyj","respionse=="+response);
                //如果响应成功的话
                try {
                    // A missing "status" or "msg" throws, and the catch only prints it, so the
                    // result screen does not open.
                    status=response.getString("status");
                    LogUtils.d("lyj",status+"几");
                    messages=response.getString("msg");
                    LogUtils.d("lyj",messages+"========");
                    Intent intent=new Intent(SavingsCardsrePayment.this,RepaymentResults.class);
                    intent.putExtra("messages",messages);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        //第四步：创建错误响应 Listener
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            //	如果出错的话
            @Override
            public void onErrorResponse(VolleyError arg0) {
                System.out.println("error");
                // On a network error the screen stays open, so the user can submit again.
                Toast.makeText(SavingsCardsrePayment.this, "网络连接不佳", Toast.LENGTH_LONG).show();

            }
        };
        try {//第五步：执行add()操作
            //第二步：创建客户端与服务器端的接口URL Request
            final String url = path;
            JSONObject jsonRequest = new JSONObject();
            // The account number is taken from the text field at submit time, not from the last
            // card read.
            srTxnObject.szPAN=savings_cardsre.getText().toString();
            money=savings_cardsre_money.getText().toString();
            jsonRequest.put("messageType", "creditCardRepayment");
            jsonRequest.put("mid", "YOUR_MERCHANT_ID");
            jsonRequest.put("tid", "YOUR_TERMINAL_ID");
            jsonRequest.put("accountNo", srTxnObject.szPAN);
            jsonRequest.put("creditCardNo", cardNo);
            jsonRequest.put("password",password);
            jsonRequest.put("track2Data", srTxnObject.szTrack2);
            // Track 3 is always sent empty.
            jsonRequest.put("track3Data", "");
            // The amount is sent exactly as typed, with no formatting or conversion.
            jsonRequest.put("amount", money);
            jsonRequest.put("entryMode", entryMode);
            volley.addJsonObjectRequest(listener, errorListener, jsonRequest, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
           case R.id.ib_back:
               finish();
               break;
            case R.id.bt_card_number:
                PosTransactionInfo posInfo = new PosTransactionInfo();
                Date dt = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                posInfo.transType = 3;
                posInfo.stanNUM = PubString.getParamValue(this, 2, 0);
                // The setup carries a twelve-digit zero amount; the real amount is read from the
                // text field only at submit.
                posInfo.transAmt = "000000000000";
                // Date and time come from the same Date object, so the two fields always describe
                // the same instant.
                posInfo.transDate = sdf.format(dt);
                SimpleDateFormat sdf1 = new SimpleDateFormat("HHmmss");
                posInfo.transTime = sdf1.format(dt);
                // 将交易参数传递给设备
                HYBConnectMethod.getInstance(SavingsCardsrePayment.this).setTransactionInfo(posInfo);
                // 开始交易
                HYBConnectMethod.getInstance(SavingsCardsrePayment.this).swipeOrInsertCard(handler);
                break;
            case R.id.bt_savings_cardsre:
                // Both fields must be non-empty; they are not trimmed, so a field holding only
                // spaces passes this check.
                if (savings_cardsre.getText().toString().length() != 0 && savings_cardsre_money.getText().toString().length() != 0) {
                    Repayment(accountNo);
                } else {
                    Toast.makeText(this,"卡号金额不能为空",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
