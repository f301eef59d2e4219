/*
 * Pays a mobile phone bill with two server calls and a card read between them. Tapping pay sends a
 * phone_bill query. Its reply supplies act_amount, trans_key and location_code, which are kept in
 * fields while a card reader reached through HYBConnectMethod asks for a card. Reader events and
 * server replies all arrive on one Handler, which stores the card number, track and EMV data, asks
 * for the PIN, and then calls payPhone again as phone_bill_payment with the stored fields. The
 * number can be typed, passed in as a LifeBean, or picked from contacts, and the amount comes from
 * a single-choice dialog.
 */
package com.braridex.convenience.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.braridex.hrtpayment.data.T_TRANS_OBJECT;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.ToastUtil;
import com.braridex.member.view.MyDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话费缴费
 */
public class LifePhoneActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_cost, ll_back;
    private Button btn_pay;
    /**
     * Whole amount chosen in the dialog, starting at 100; payPhone sends it multiplied by 100.
     */
    private int amount = 100;
    private EditText et_phone_number;
    private ImageView iv_phone;
    private TextView tv_amount;
    private String phone;

    /**
     * Local Handler codes for the query reply, any network failure, and the payment reply.
     */
    private final int PHONE_BILL_SUCCESS = 10;
    private final int FAILE = 11;
    private final int PAY_SUCCESS = 12;

    /**
     * Set from the query reply in PHONE_BILL_SUCCESS and read back when the payment request is
     * built, so they must be filled before the card flow reaches payPhone.
     */
    private String act_amount;
    private String trans_key;
    private String location_code;
    /**
     * Card data copied from the reader; card_no, card_track, cardType and emvDataInfo feed the
     * payment branch of payPhone.
     */
    private String card_no, card_track, emvDataInfo, field64, field55, expDate;
    private int cardType;
    /**
     * Modes of payPhone: 0 sends the query, and 1 sends the payment with card data.
     */
    private final int PHONE_BILL = 0;
    private final int PHONE_BILL_PAYMENT = 1;
    /**
     * Collects card details in EMV_AND_PASSWORD_COMPLETE.
     */
    private T_TRANS_OBJECT srTxnObject = new T_TRANS_OBJECT();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_life_phone);
        ((TextView) findViewById(R.id.tv_head)).setText("话费缴费");
        ll_cost = (LinearLayout) findViewById(R.id.ll_cost);
        ll_cost.setOnClickListener(this);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        iv_phone.setOnClickListener(this);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        // A LifeBean passed by the caller pre-fills the number with its details. Without one, the
        // field stays empty.
        LifeBean lifebean = (LifeBean) getIntent().getSerializableExtra("lifebean");
        if (lifebean != null) {
            et_phone_number.setText(lifebean.getDetails());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_phone:
                // 打开手机中的通讯录任务
                Uri uri = Uri.parse("content://contacts/people");
                // The pick result comes back to onActivityResult under request code 0, which that
                // method matches.
                Intent intent = new Intent(Intent.ACTION_PICK, uri);
                this.startActivityForResult(intent, 0);
                break;

            case R.id.ll_cost:
                // The same array is loaded here so the dialog's chosen index can be mapped back to
                // its text.
                final String[] costs = getResources().getStringArray(R.array.cost);
                MyDialog.showSingeDialog(this, R.array.cost, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The unit 元 is stripped before parsing, so "50元" sets amount to 50. An
                        // entry that is not a number after stripping throws NumberFormatException.
                        amount = Integer.valueOf(costs[which].replace("元", ""));
                        tv_amount.setText(costs[which]);
                        dialog.dismiss();
                    }
                });
                break;

            case R.id.btn_pay:
                // Only the query starts here; the payment request follows after the card and PIN
                // steps in the handler.
                payPhone(PHONE_BILL, "", "", "", "");
                break;

            case R.id.ll_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Stores the typed text in phone, which payPhone sends as phone_no. Only emptiness is checked,
     * so any non-empty text passes.
     */
    private Boolean check() {
        phone = et_phone_number.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            CommonUtil.showToask(this, "号码不能为空");
            return false;
        }

        return true;
    }

    /**
     * Builds one request and sends it through BrariDexVolleyApi.life. Nothing is sent if check
     * fails. The password, trans_key, act_amount and location_code arguments are only used in
     * payment mode; the query passes empty strings. The reply reaches the handler as
     * PHONE_BILL_SUCCESS or PAY_SUCCESS according to trans_type, and any Volley error arrives as
     * FAILE.
     */
    private void payPhone(final int trans_type, final String password, final String trans_key,final String act_amount,final String location_code) {

        if (check()) {
            CommonUtil.hideInput(this);
            // Hidden again by the handler as soon as any message arrives.
            showProgressDialog("");
            JSONObject jsonObject = new JSONObject();
            try {
                // trans_type 话费缴费phone_bill。
                // card_type 银行卡类型ic_card、stripe_card
                // card_no 卡号
                // password 密码
                // has_pwd 是否有密码
                // card_track 二磁磁道信息
                // phone_no 充值号码
                // trans_key 获取location_code返回（话费缴费时需要location_code）
                // location_code 话费缴费时需要传，查询时不传
                if (trans_type == PHONE_BILL) {
                    jsonObject.put("trans_type", "phone_bill");
                } else {
                    jsonObject.put("trans_type", "phone_bill_payment");
                    jsonObject.put("card_no", card_no);
                    // Entry mode 8 sends ic_card with the EMV data as field55. Any other mode
                    // sends stripe_card without it.
                    if (cardType == 8) {
                        jsonObject.put("card_type", "ic_card");
                        jsonObject.put("field55", emvDataInfo);
                    } else {
                        jsonObject.put("card_type", "stripe_card");
                    }
                    jsonObject.put("password", password);
                    // Sent as the text "true" or "false"; an empty password gives "false".
                    jsonObject.put("has_pwd", String.valueOf(!TextUtils.isEmpty(password)));
                    // Each D in the track becomes =, so 1234D5678 is sent as 1234=5678.
                    jsonObject.put("card_track", card_track.replace("D", "="));
                    jsonObject.put("trans_key", trans_key);
                    jsonObject.put("act_amount", act_amount);
                    jsonObject.put("location_code", location_code);
                }
                
                jsonObject.put("phone_no", phone);
                // Sent in both modes, scaled by 100, so the default 100 goes out as 10000.
                jsonObject.put("amount", amount * 100);
            } catch (JSONException e) {
                // A JSON error is only printed; the request still goes out with whatever was put
                // before it.
                e.printStackTrace();
            }

            BrariDexVolleyApi.life(this, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Message message = new Message();
                    // trans_type is captured by the listener, so each reply is tagged with the
                    // mode of the call that sent it.
                    if (trans_type == PHONE_BILL) {
                        message.what = PHONE_BILL_SUCCESS;
                    } else {
                        message.what = PAY_SUCCESS;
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
    }

    /**
     * Single dispatch point for card-reader events (PubString codes) and server replies (local
     * codes). It hides the progress dialog first on every message, so any step that needs the
     * dialog shows it again.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();
            switch (msg.what) {
                case PubString.READ_CARD_COMPLETE:
                    LogUtils.d("READ_CARD_COMPLETE==");
                    // Once the card is read, its number, track, entry mode and EMV data are
                    // stored. The reader is then asked for a PIN for that number, with this
                    // handler as the callback.
                    DataFromCard cardDataFromCard = HYBConnectMethod.getInstance(LifePhoneActivity.this).getDataFromCard();
                    card_no = cardDataFromCard.pan;// 卡号
                    card_track = cardDataFromCard.tracks;// 2磁信息
                    cardType = PubString.currentEntryMode;
                    emvDataInfo = cardDataFromCard.emvDataInfo;
                    LogUtils.d("cardType==" + cardType);

                    HYBConnectMethod.getInstance(LifePhoneActivity.this).inputPwd(handler, LifePhoneActivity.this,card_no);
                    break;
                case PubString.EMV_AND_PASSWORD_COMPLETE:
                    DataFromCard cardBean = HYBConnectMethod.getInstance(LifePhoneActivity.this).getDataFromCard();

                    srTxnObject.szPANSeqNum = cardBean.cardSerial;
                    srTxnObject.iEntryMode = PubString.currentEntryMode;
                    field64 = cardBean.mac;
                    srTxnObject.szExpDate = cardBean.expDate;
                    // Splits the first four characters two and two, so 1234 becomes 12/34; the
                    // value is expected to hold at least four characters.
                    expDate = cardBean.expDate.substring(0, 2) + "/" + cardBean.expDate.substring(2, 4);
                    srTxnObject.szPAN = cardBean.pan;// 卡号
                    srTxnObject.szTrack2 = cardBean.tracks;// 2磁信息
                    field55 = cardBean.emvDataInfo;
                    srTxnObject.szCHName = cardBean.cardHolderName;

                    card_no = cardBean.pan;// 卡号
                    card_track = cardBean.tracks;// 2磁信息
                    cardType = PubString.currentEntryMode;
                    emvDataInfo = cardBean.emvDataInfo;
                    LogUtils.d("EMV_AND_PASSWORD_COMPLETE==" + cardType);
                    // 继续执行密码完成后的缴费
                case PubString.INPUT_PASSWORD_COMPLETE:
                    // Reached directly or by falling through from EMV_AND_PASSWORD_COMPLETE. The
                    // PIN comes from the message's data bundle, and the values saved from the
                    // query are passed in to send the payment.
                    String password = msg.getData().getString("password");// 密码

                    payPhone(PHONE_BILL_PAYMENT, password, trans_key, act_amount, location_code);
                    break;
                case PubString.READ_CARD_ERROR:
                    String errorMsgString = (String) msg.obj;
                    LogUtils.d("READ_CARD_ERROR==" + errorMsgString);
                    // The reader's error text from msg.obj is shown unchanged.
                    ToastUtil.shortShow(LifePhoneActivity.this, errorMsgString);
                    break;
                case FAILE:
                    ToastUtil.shortShow(LifePhoneActivity.this, getString(R.string.poor_network));
                    break;

                case PHONE_BILL_SUCCESS:
                    try {
                        JSONObject jsonObject1 = new JSONObject(msg.obj.toString());
                        LogUtils.d("QueryBillActivity==" + jsonObject1);
                        String status = jsonObject1.getString("status");
                        // Status "0" moves on to the card step. Any other status shows the
                        // server's message and stops.
                        if ("0".equals(status)) {
                            JSONObject jsonObject = jsonObject1.getJSONObject("body");

                            act_amount = jsonObject.getString("act_amount");
                            trans_key = jsonObject.getString("trans_key");
                            location_code = jsonObject.getString("location_code");
                            // If the reader cannot connect, the sign-in screen opens and connect
                            // is tried once more, but no card read starts, so pay has to be tapped
                            // again.
                            if (!HYBConnectMethod.getInstance(LifePhoneActivity.this).connect()) {
                                Intent intent = new Intent(LifePhoneActivity.this, ProxySignInActivity.class);
                                startActivity(intent);

                                HYBConnectMethod.getInstance(LifePhoneActivity.this).connect();
                                break;
                            }
                            PosTransactionInfo info = new PosTransactionInfo();

                            Date dt = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                            // Transaction info for the reader: type 1, a sequence number from
                            // stored parameters, a zero amount, and the current date and time
                            // formatted as yyyyMMdd and HHmmss.
                            info.transType = 1;
                            info.stanNUM = PubString.getParamValue(LifePhoneActivity.this, 2, 0);
                            info.transAmt = "000000000000";
                            info.transDate = sdf.format(dt);

                            SimpleDateFormat sdf1 = new SimpleDateFormat("HHmmss");
                            info.transTime = sdf1.format(dt);

                            HYBConnectMethod.getInstance(LifePhoneActivity.this).setTransactionInfo(info);
                            
                            showProgressDialog(getString(R.string.swipe_card));
                            // The progress text asks for a card; reader events come back to this
                            // same handler.
                            HYBConnectMethod.getInstance(LifePhoneActivity.this).swipeOrInsertCard(handler);
                        } else {
                            String message = jsonObject1.getString("message");
                            CommonUtil.showToask(LifePhoneActivity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply is handled like a network failure.
                        handler.sendEmptyMessage(FAILE);
                    }
                    break;
                case PAY_SUCCESS:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // The payment reply's message is shown whatever its status.
                        String message = jsonObject.getString("message");
                        CommonUtil.showToask(LifePhoneActivity.this, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 回调赋值手机号码
     */

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the contact pick started from iv_phone. A pick that returns no data is
        // ignored.
        switch (requestCode) {
            case 0:
                if (data != null) {
                    Uri uri = data.getData();
                    String[] contacts = getPhoneContacts(uri);
                    // Only a found number replaces the field; a contact without one leaves the
                    // field unchanged.
                    if (contacts[1] != null) {
                        et_phone_number.setText(contacts[1] + "");
                    }
                }
                break;

            default:
                break;
        }
    }

    /*
     * 得到手机通讯录联系人信息
     */
    private String[] getPhoneContacts(Uri uri) {
        // Holds the name at index 0 and the first phone number at index 1; index 1 stays null when
        // the contact has no number. The method returns null when the picked URI yields no cursor.
        String[] contact = new String[2];
        // 得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        // 取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            // Reads from the first row of the picked contact; the _ID found there keys the second
            // query on the phone table.
            cursor.moveToFirst();
            // 取得联系人名字
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            // 取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Matches rows whose CONTACT_ID equals that id, and only the first number is taken.
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId, null, null);
            if (phone != null && phone.moveToFirst()) {
                contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            }
            phone.close();
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }
}
