/*
 * Checks whether a credit card number can be used for a repayment and shows the server's terms for
 * it. The card number comes from the card reader, delivered to the Handler, or is typed by hand.
 * It is sent as a cardNoCheck JSON request. When the answer has status "0", the fee, limits, bank
 * and period are shown, the button label turns to "下一步", and the checked number is kept in card so
 * the next tap can open SavingsCardsrePayment with it. srTxnObject.szPAN is the one slot where
 * both the reader callback and the request builder keep the current card number.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.data.T_TRANS_OBJECT;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.volley.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 信用卡还款的校验
 *
 */
public class RepaymentActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ib_back;
    private Button bt_swipe_your_card,bt_card_id;
    private String errorMsgString,message,cardNo;
    /**
     * Holds the status of the last answer; only "0" fills the detail panel, any other value just
     * shows the server message.
     */
    private String status = "0";
    /**
     * Shared holder of the current card number: the reader callbacks write szPAN and Repayment
     * overwrites it with the edit text before sending.
     */
    private T_TRANS_OBJECT srTxnObject=new T_TRANS_OBJECT();
    private boolean	transResult	= true;
    /**
     * card is assigned only when a check succeeds, and it is the value handed to the next screen.
     */
    private String fee,amtMax,amtMin,bank,period,msg,card;
    private TextView tv_fee,tv_amtMax,tv_amtMin,tv_bank,tv_period,tv_msg;
    private EditText et_card_id;
    private LinearLayout ll_information;
    private String path = com.braridex.hrtpayment.utils.ParamsSet.REPAYMENT_URL;
    private String mid = "303110345112313";

    //获取银行卡号
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // These messages come from the reader started in onClick. READ_CARD_COMPLETE also puts
            // the PAN into the edit text so it can be seen and checked. EMV_AND_PASSWORD_COMPLETE
            // only stores it. READ_CARD_ERROR carries the error text in msg.obj.
            switch (msg.what) {
                case PubString.READ_CARD_COMPLETE:
                    DataFromCard info = HYBConnectMethod.getInstance(RepaymentActivity.this).getDataFromCard();
                    srTxnObject.szPAN = info.pan;
                    et_card_id.setText(srTxnObject.szPAN);
                    break;
                case PubString.EMV_AND_PASSWORD_COMPLETE:
                    DataFromCard info1 = HYBConnectMethod.getInstance(RepaymentActivity.this).getDataFromCard();
                    srTxnObject.szPAN = info1.pan;
                    break;
                case PubString.READ_CARD_ERROR:
                    transResult = false;
                    // transFailedHandle reads errorMsgString, so it has to be set before the call.
                    errorMsgString = (String) msg.obj;
                    transFailedHandle();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_repayment);
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        bt_swipe_your_card = (Button) findViewById(R.id.bt_swipe_your_card);
        bt_swipe_your_card.setOnClickListener(this);
        bt_card_id  = (Button)findViewById(R.id.bt_card_id);
        bt_card_id.setOnClickListener(this);
        et_card_id = (EditText)findViewById(R.id.et_card_id);
        tv_fee = (TextView)findViewById(R.id.tv_fee);
        tv_amtMax = (TextView)findViewById(R.id.tv_amtMax);
        tv_amtMin = (TextView)findViewById(R.id.tv_amtMin);
        tv_bank = (TextView)findViewById(R.id.tv_bank);
        tv_period = (TextView)findViewById(R.id.tv_period);
        tv_msg = (TextView)findViewById(R.id.tv_msg);
        ll_information = (LinearLayout)findViewById(R.id.ll_information);

    }

    //刷卡失败
    private void transFailedHandle(){
            // Shows the error both as a toast and on the reader, then closes the screen, so one
            // read error ends the whole check.
            Toast.makeText(this, errorMsgString, Toast.LENGTH_LONG).show();
            HYBConnectMethod.getInstance(this).showMessage(2, 3, errorMsgString, 5);
            finish();

    }

    /**
     * The number sent is read from et_card_id when the request is built, not taken from the
     * argument, so a number typed over a swiped one is the one that gets checked.
     */
    private void Repayment(final String cardNo){
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject respionse) {
                LogUtils.d("lyj","respionse========================"+ respionse);
                try{
                    // getString throws when a key is missing. The catch below only logs it, so an
                    // answer without status or msg changes nothing on screen.
                    status = respionse.getString("status");
                    LogUtils.d("lyj",status+"几");
                    message =respionse.getString("msg");

                    if (status.equals("0")){
                        fee =respionse.getString("fee");
                        tv_fee.setText("手续费:"+fee+"元");
                        amtMax =respionse.getString("amtMax");
                        tv_amtMax.setText("最大值:"+amtMax+"元");
                        amtMin =respionse.getString("amtMin");
                        tv_amtMin.setText("最小值:"+amtMin+"元");
                        bank =respionse.getString("bank");
                        tv_bank.setText("银行:"+bank);
                        period =respionse.getString("period");
                        tv_period.setText("周期:"+period);
                        tv_msg.setText("校验结果："+message);
                        bt_card_id.setText("下一步");
                        // Copies the number that was stored when the request was built, unless a
                        // swipe replaced szPAN while the request was pending.
                        card = srTxnObject.szPAN;
                        ll_information.setVisibility(View.VISIBLE);
                    }else{
                        tv_msg.setText("校验结果："+message);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError arg0) {
                System.out.println("error");
                // A network failure only shows a toast; status, the panel and the button label
                // keep their previous values.
                Toast.makeText(RepaymentActivity.this,"网络连接不佳",Toast.LENGTH_LONG).show();

            }
        };

        try{
            String url = path;
            JSONObject jsonRequest = new JSONObject();
            srTxnObject.szPAN= et_card_id.getText().toString();
            // messageType names the check to run, mid and tid are fixed identifiers sent with
            // every request, and cardNo is the number under check.
            jsonRequest.put("messageType","cardNoCheck");
            jsonRequest.put("mid",mid);
            jsonRequest.put("tid","ZF232136");
            jsonRequest.put("cardNo", srTxnObject.szPAN);
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, jsonRequest, url);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回
            case R.id.ib_back:
                finish();
                break;
            //刷卡
            case  R.id.bt_swipe_your_card:
                // Builds the transaction data handed to the reader before the swipe starts:
                // transType 3, an amount of twelve zero digits, and a date and time formatted from
                // the same Date so that both describe one moment.
                PosTransactionInfo tranInfo = new PosTransactionInfo();
                Date dt = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                tranInfo.transType = 3;
                tranInfo.stanNUM = PubString.getParamValue(this, 2, 0);
                tranInfo.transAmt = "000000000000";
                tranInfo.transDate = sdf.format(dt);
                SimpleDateFormat sdf1 = new SimpleDateFormat("HHmmss");
                tranInfo.transTime = sdf1.format(dt);
                HYBConnectMethod.getInstance(this).setTransactionInfo(tranInfo);
                HYBConnectMethod.getInstance(this).swipeOrInsertCard(handler);
                break;
            case  R.id.bt_card_id:
                // After a successful check the label reads "下一步" and the tap opens the next screen
                // with card. The check below still runs on the same tap, because this if has no
                // else.
                if (bt_card_id.getText().equals("下一步")) {
                    Intent intent = new Intent(this, SavingsCardsrePayment.class);
                    intent.putExtra("cardNo", card);
                    startActivity(intent);
                }
                // An empty field only shows a toast; no request is sent.
                if (et_card_id.getText().toString().length() != 0) {
                    Repayment(cardNo);
                } else {
                    Toast.makeText(this, "卡号不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }
}
