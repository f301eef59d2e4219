/*
 * Lets a user view a stored card's bill and repay it with a card read through an external reader.
 * The card picked on the previous screen arrives as a serialized extra. Its holder name and number
 * become rows in a list, and its number and expiry date feed the bill query and the payment
 * request. Tapping repay connects the reader and starts a swipe or insert. One Handler's switch
 * then drives each next step: card read, PIN entry, then the payment post. Volley responses are
 * also turned into Handler messages, so response handling and list or toast updates run on the
 * Handler's thread.
 */
package com.braridex.convenience.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexVolleyApi;
import com.braridex.common.util.CommonUtil;
import com.braridex.convenience.adapter.QueryBillAdp;
import com.braridex.convenience.model.CardListBean;
import com.braridex.convenience.model.QueryBillBean;
import com.braridex.hrtpayment.activity.ProxySignInActivity;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.data.T_TRANS_OBJECT;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryBillActivity extends BaseActivity implements View.OnClickListener {

    private ListView lv_bill;
    private List<QueryBillBean> list;
    private QueryBillAdp queryBillAdp;
    /**
     * credit_card_no and expiration_date describe the card whose bill is shown and come from the
     * intent. card_no, card_track and emvDataInfo describe the card read from the reader and are
     * overwritten on each read.
     */
    private String credit_card_no, expiration_date, card_track, card_no,emvDataInfo;
    /**
     * cardType holds the reader's entry mode and chooses ic_card or stripe_card in payBill. amount
     * is the repayment in hundredths and is set only by check().
     */
    private int cardType, amount;
    private TextView tv_head;
    private LinearLayout ll_back;
    private Button btn_repayment;
    private EditText et_bill_value;
    /**
     * These local message codes share one switch with the PubString reader codes, so a value equal
     * to any of those case constants would not compile.
     */
    private final int SUCCESS = 10;
    private final int FAILE = 11;
    private final int PAY_SUCCESS = 12;
    /**
     * Filled from the card data when the EMV and PIN step completes.
     */
    private T_TRANS_OBJECT srTxnObject = new T_TRANS_OBJECT();
    private String field55,field64,expDate;
    /**
     * Created with no Looper argument while the activity is constructed, so messages posted from
     * Volley and reader callbacks are handled on that same thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, errors included, dismisses the progress dialog shown before a swipe
            // or network call.
            hideProgressDialog();
            switch (msg.what) {
                case PubString.READ_CARD_COMPLETE:
                    LogUtils.d("READ_CARD_COMPLETE==");
                    // After a read, the PAN, track and EMV data are cached and PIN entry is
                    // started. This same handler is passed in so that the PIN result comes back to
                    // this switch.
                    DataFromCard dataFromCard = HYBConnectMethod.getInstance(QueryBillActivity.this).getDataFromCard();
                    card_no = dataFromCard.pan;
                    card_track = dataFromCard.tracks;
                    cardType = PubString.currentEntryMode;
                    emvDataInfo =dataFromCard.emvDataInfo;
                    LogUtils.d("cardType==" + cardType);
                    HYBConnectMethod.getInstance(QueryBillActivity.this).inputPwd(handler, QueryBillActivity.this, card_no);
                    break;
                case PubString.EMV_AND_PASSWORD_COMPLETE:
                    DataFromCard dataFromCard1 = HYBConnectMethod.getInstance(QueryBillActivity.this).getDataFromCard();
                    srTxnObject.szPANSeqNum = dataFromCard1.cardSerial;
                    srTxnObject.iEntryMode = PubString.currentEntryMode;
                    field64 = dataFromCard1.mac;
                    srTxnObject.szExpDate = dataFromCard1.expDate;
                    // Inserts a slash after the first two characters of a four-character expiry,
                    // e.g. "2712" becomes "27/12". A value shorter than four characters throws
                    // StringIndexOutOfBoundsException here.
                    expDate = dataFromCard1.expDate.substring(0, 2) + "/" + dataFromCard1.expDate.substring(2, 4);
                    srTxnObject.szPAN = dataFromCard1.pan;
                    srTxnObject.szTrack2 = dataFromCard1.tracks;
                    field55 = dataFromCard1.emvDataInfo;
                    srTxnObject.szCHName = dataFromCard1.cardHolderName;
                    card_no = dataFromCard1.pan;
                    card_track = dataFromCard1.tracks;
                    cardType = PubString.currentEntryMode;
                    emvDataInfo =dataFromCard1.emvDataInfo;
                    LogUtils.d("EMV_AND_PASSWORD_COMPLETE=="+cardType);
                    // falls through to submit the payment with the entered PIN
                case PubString.INPUT_PASSWORD_COMPLETE:
                    // getData() returns an empty Bundle when none was attached, so a message
                    // without a password yields null here. payBill then sends has_pwd as "false".
                    String password = msg.getData().getString("password");
                    payBill(password);

                    break;
                case SUCCESS:
                    JSONObject jsonObject = null;
                    try {
                        // msg.obj holds the JSONObject delivered by the query listener. It is
                        // reparsed from its text before fields are read.
                        jsonObject = new JSONObject(msg.obj.toString());
                        LogUtils.d("QueryBillActivity=="+jsonObject);
                        String status = jsonObject.getString("status");
                        // Status "0" marks a successful query. All four getString calls run before
                        // any row is added, so a missing key throws JSONException. In that case no
                        // row is added and the FAILE toast is shown.
                        if ("0".equals(status)) {
                            JSONObject body = jsonObject.getJSONObject("body");
                            QueryBillBean queryBillBean = new QueryBillBean();
                            queryBillBean.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.expire_date));
                            queryBillBean.setBillName("到期还款日");
                            queryBillBean.setBillValue(body.getString("paymentDueDay"));
                            QueryBillBean queryBillBean2 = new QueryBillBean();
                            queryBillBean2.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.period_money));
                            queryBillBean2.setBillName("本期还款额");
                            queryBillBean2.setBillValue(body.getString("total_amount"));
                            QueryBillBean queryBillBean3 = new QueryBillBean();
                            queryBillBean3.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.lowest_money));
                            queryBillBean3.setBillName("最低还款额");
                            queryBillBean3.setBillValue(body.getString("min_amount"));
                            QueryBillBean queryBillBean4 = new QueryBillBean();
                            queryBillBean4.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.surplus_money));
                            queryBillBean4.setBillName("剩余还款额");
                            String pay_amount = body.getString("pay_amount");
                            queryBillBean4.setBillValue(pay_amount);
                            // These rows are appended after the card rows from initData, in the
                            // order: due date, statement amount, minimum, remaining.
                            queryBillAdp.addData(queryBillBean);
                            queryBillAdp.addData(queryBillBean2);
                            queryBillAdp.addData(queryBillBean3);
                            queryBillAdp.addData(queryBillBean4);
                            queryBillAdp.notifyDataSetChanged();

                        } else {
                            String message = jsonObject.getString("message");
                            CommonUtil.showToask(QueryBillActivity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendEmptyMessage(FAILE);
                    }
                    break;
                case PAY_SUCCESS:
                    try {
                        // The server's message is shown whatever its status field says.
                        jsonObject = new JSONObject(msg.obj.toString());
                        String message = jsonObject.getString("message");
                        CommonUtil.showToask(QueryBillActivity.this, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case FAILE:

                    ToastUtil.shortShow(QueryBillActivity.this, getString(R.string.poor_network));
                    break;
                case PubString.READ_CARD_ERROR:
                    // Shows the reader's error text carried in msg.obj.
                    String errorMsgString = (String) msg.obj;

                    LogUtils.d("READ_CARD_ERROR=="+errorMsgString);
                    ToastUtil.shortShow(QueryBillActivity.this, errorMsgString);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        // initView has to run before initData, which sets the adapter on the lv_bill found here.
        setContentView(R.layout.activity_query_bill);
        lv_bill = (ListView) findViewById(R.id.lv_bill);
        tv_head = (TextView) findViewById(R.id.tv_head);
        et_bill_value = (EditText) findViewById(R.id.et_bill_value);
        CommonUtil.setPricePoint(et_bill_value);
        tv_head.setText("查询还款");
        btn_repayment = (Button) findViewById(R.id.btn_repayment);
        btn_repayment.setOnClickListener(this);
        findViewById(R.id.ll_repayment).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The card to query comes from the previous screen as a serialized extra under "info".
        CardListBean cardListBean = (CardListBean) intent.getSerializableExtra("info");
        list = new ArrayList<>();
        // The adapter wraps list. Displayed rows come from addData calls here and in the SUCCESS
        // case.
        queryBillAdp = new QueryBillAdp(QueryBillActivity.this, list);
        lv_bill.setAdapter(queryBillAdp);
        expiration_date = cardListBean.getExpiryDate();
        QueryBillBean queryBillBean = new QueryBillBean();
        queryBillBean.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.card_own_name));
        queryBillBean.setBillName("持卡人姓名");
        queryBillBean.setBillValue(cardListBean.getUserName());
        QueryBillBean queryBillBean1 = new QueryBillBean();
        queryBillBean1.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.card_num));
        queryBillBean1.setBillName("卡号");
        credit_card_no = cardListBean.getCardNo();
        queryBillBean1.setBillValue(credit_card_no);
        QueryBillBean queryBillBean2 = new QueryBillBean();
        queryBillBean2.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.bill_period));
        queryBillBean2.setBillName("账单周期");
        queryBillBean2.setBillValue(cardListBean.getBillingDate());
        queryBillAdp.addData(queryBillBean);
        queryBillAdp.addData(queryBillBean1);
        queryBillAdp.notifyDataSetChanged();


    }

    /**
     * Requests the statement for credit_card_no using its stored expiry date, with yyyymm sent as
     * six zeros. A reply is forwarded as a SUCCESS message carrying the JSONObject, and any Volley
     * error is forwarded as FAILE.
     */
    private void queryBill() {
        showProgressDialog("");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trans_type", "credit_card_bill");
            jsonObject.put("cardNo", credit_card_no);
            LogUtils.d("expiration_date=="+expiration_date);
            jsonObject.put("expiryDate",expiration_date);
            jsonObject.put("yyyymm", "000000");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BrariDexVolleyApi.life(QueryBillActivity.this, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Message message = new Message();
                message.what = SUCCESS;
                message.obj = jsonObject;
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.sendEmptyMessage(FAILE);
            }
        });
    }

    /**
     * Does nothing unless check() accepts the entered amount, which also sets amount. The request
     * carries the target card credit_card_no, the amount in hundredths as a decimal string, and
     * the read card's track, PIN and number. The reply comes back as PAY_SUCCESS, or as FAILE on a
     * Volley error.
     */
    private void payBill(String password) {
        if (check()) {
            showProgressDialog("");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("trans_type", "credit_card_payment");
                jsonObject.put("credit_card_no", credit_card_no);
                jsonObject.put("amount", String.valueOf(amount));
                // Every 'D' in the track is replaced with '=', e.g. "1234D5678" becomes
                // "1234=5678".
                jsonObject.put("card_track", card_track.replace("D","="));
                jsonObject.put("password", password);
                // has_pwd is "true" only when a non-empty password was entered.
                jsonObject.put("has_pwd", String.valueOf(!TextUtils.isEmpty(password)));
                // Entry mode 8 is sent as ic_card, with the EMV data as field55. Any other mode is
                // sent as stripe_card with no field55.
                if (cardType == 8) {
                    jsonObject.put("card_type", "ic_card");
                    jsonObject.put("field55",emvDataInfo);
                } else {
                    jsonObject.put("card_type", "stripe_card");
                }
                jsonObject.put("card_no",card_no);
                jsonObject.put("yyyymm", "000000");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BrariDexVolleyApi.life(QueryBillActivity.this, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Message message = new Message();
                    message.what = PAY_SUCCESS;
                    message.obj = jsonObject;
                    handler.sendMessage(message);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    handler.sendEmptyMessage(FAILE);
                }
            });
        }
    }

    /**
     * Empty input and values above 1000000 are rejected with a toast. Otherwise the value is
     * scaled by 100 and truncated to an int, e.g. "12.5" gives 1250. The upper bound keeps the
     * scaled amount at or below 100000000, well inside int range.
     */
    private Boolean check() {
        Boolean isOk;
        String bill_value = et_bill_value.getText().toString();
        if (TextUtils.isEmpty(bill_value)) {
            CommonUtil.showToask(QueryBillActivity.this, "还款金额不能为空");
            isOk = false;
        } else if (Float.valueOf(bill_value) > 1000000) {
            CommonUtil.showToask(QueryBillActivity.this, "还款金额不能大于100w");
            isOk = false;
        } else {
            amount = (int) (Float.valueOf(bill_value) * 100);
            isOk = true;
        }

        return isOk;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_repayment:
                // If the reader does not connect, the sign-in screen opens, a second connect is
                // attempted, and this tap ends without reading a card. A further tap is then
                // needed to pay.
                if (!HYBConnectMethod.getInstance(this).connect()) {
                    Intent intent = new Intent(this, ProxySignInActivity.class);
                    startActivity(intent);
                    HYBConnectMethod.getInstance(this).connect();
                    return;
                }


                // The reader transaction carries twelve zero digits as its amount and a sequence
                // number from PubString.getParamValue. Its date (yyyyMMdd) and time (HHmmss) are
                // both formatted from one Date, so they describe the same instant.
                PosTransactionInfo posTransactionInfo = new PosTransactionInfo();
                Date dt = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                posTransactionInfo.transType = 1;
                posTransactionInfo.stanNUM = PubString.getParamValue(this, 2, 0);
                posTransactionInfo.transAmt = "000000000000";
                posTransactionInfo.transDate = simpleDateFormat.format(dt);
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HHmmss");
                posTransactionInfo.transTime = simpleDateFormat1.format(dt);

                // The transaction info is set before swipeOrInsertCard. The handler passed there
                // routes reader results into the switch above.
                HYBConnectMethod.getInstance(this).setTransactionInfo(posTransactionInfo);
                showProgressDialog(getString(R.string.swipe_card));
                HYBConnectMethod.getInstance(this).swipeOrInsertCard(handler);
                break;
            case R.id.ll_repayment:
                // Tapping the amount row focuses the amount field and opens the keyboard.
                et_bill_value.requestFocus();
                CommonUtil.showInput(this);
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
