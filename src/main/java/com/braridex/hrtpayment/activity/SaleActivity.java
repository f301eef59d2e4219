/*
 * Runs a card sale on a connected card reader: the user keys an amount or another screen supplies
 * one, the reader takes the card and PIN, a details screen returns a sign ID, and then an ISO 8583
 * 0200 request is built, sent over the shared socket service and its reply parsed. Card events and
 * socket results both arrive as messages on one handler, and its message codes drive each step
 * from card read through reply parsing to the success or failure screen. The request record
 * srTxnObject is filled step by step, while the parsed reply srTxn is what gets stored in the
 * local database and uploaded. Once a result screen starts, the handler is set to null so late
 * callbacks are dropped.
 */
package com.braridex.hrtpayment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.Currency;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jiguang.analytics.android.api.PurchaseEvent;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexAsyncHttp;
import com.braridex.hrtpayment.SQLiteDBOpenHelper.DatabseDao;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.data.T_TRANS_OBJECT;
import com.braridex.hrtpayment.service.SocketService;
import com.braridex.hrtpayment.utils.ISOMSGOperate;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.hexConvert;
import com.braridex.member.activity.AddGood2TrffActivity;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.ToastUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the socket service callback so getResult can turn each network result into a handler
 * message; onCreate registers the activity with the service.
 */
public class SaleActivity extends BaseActivity implements View.OnClickListener,
        SocketService.Callback {
    /**
     * Amount field kept at two decimals by the text watcher; its text with the dot removed is the
     * amount in cents.
     */
    private EditText amText;
    /**
     * Parsed decimal amount, used only to reject a non-positive amount before the card step
     * starts.
     */
    double amt;
    private String szFld60Buf;
    private String szField64;
    /**
     * Outgoing sale record: card data is copied in by the handler, the header and counters by
     * performBCBSale, and the packers read it field by field.
     */
    private T_TRANS_OBJECT srTxnObject = new T_TRANS_OBJECT();
    /**
     * Values parsed from the host reply by iParseSaleISOMsg; this, not the request, is the record
     * saved to the database on success.
     */
    private T_TRANS_OBJECT srTxn = new T_TRANS_OBJECT();
    /**
     * EMV data from the reader, sent as field 55 for entry modes 8 and 1 in the sale and for mode
     * 8 only in the reversal.
     */
    String field55;
    /**
     * MAC from the reader; the reversal builder uses it as field 64 only when it is exactly 16
     * characters.
     */
    String field64;
    /**
     * Amount in cents left-padded to 12 digits, handed to the reader; e.g. text 12.34 gives 1234
     * and then 000000001234.
     */
    String strAMT;
    String strPAN;
    String expDate;
    String strTrack2;
    private Button button;
    String sendMsg = "";
    private ImageView imageCancel;
    TextView cardInfo;
    /**
     * Amount in cents, copied into srTxnObject.lTxnAmt when the request is built.
     */
    int newamt;

    private Button button0;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private Button button6;
    private Button button7;
    private Button button8;
    private Button button9;
    private Button button_dot;
    private Button button_clear;

    DatabseDao dao;
    /**
     * Entry path from the launching intent: 1, 2 and 3 preset the amount and start the card step
     * at once, null may open goods selection first.
     */
    private String saleType = "";
    private String memberID = "";//会员id
    private String merchantID;//商家id
    private String couponID;//优惠券id
    private String money = "";//金额 单位元
    private String uploadMoney = "";
    private String cardID;//会员卡号

    private String empId = "";
    /**
     * Request code for the goods selection screen; TO_INFORMATION below is the request code for
     * the details screen that returns signID.
     */
    private final int selGood =1;
    private final int TO_INFORMATION = 10;
    private String itemId = "";
    private boolean isreturnvoucher;
    JSONArray itemList;
    ArrayList<String> arrayList = new ArrayList<>();

    TextView cidaoInfo;
    /**
     * Toggle that lets the text watcher skip the extra callback caused by its own setText.
     */
    private boolean changed = false;
    private boolean reversalSuccess = true;
    private String posSN;
    private String deviceType;
    private String externalIp;
    private String latitude;
    private String longitude;
    private String areaCode;
    /**
     * Host and port come from parameter table 1, entries 0 and 1, read in onCreate; sendable uses
     * them for the send.
     */
    private String host1;
    /**
     * Sign ID returned by the details screen; it is part of the upload JSON in setSMposTxnInfo.
     */
    private String signID;
    private int port;

    /**
     * Raw reply from the socket service, stored by getResult: four hex digits of byte count
     * followed by the message in hex.
     */
    String retunScr = "";
    /**
     * Every assignment in this class stores false, so transFailedHandle takes its failure branch
     * on each call.
     */
    boolean transResult = false;
    /**
     * Text passed to the result screen; set from the socket error, the response-code table or a
     * fixed string.
     */
    String errorMsgString = "";
    /**
     * Reply length in hex characters, computed by handler code 119 and reused by
     * transSuccessHandle for validation.
     */
    int len;
    Intent intent;
    /**
     * US symbols keep the decimal separator a dot on any device locale, which the watcher's
     * removal of the dot relies on.
     */
    DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before content is set, so it comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mpos_sale);
        //根据sale_type判断消费入口
        Intent intent = getIntent();
        saleType = intent.getStringExtra("sale_type");
        // If the reader is not connected, the proxy sign-in screen is opened and the connection
        // checked again right away; if it is still down the activity ends before it registers any
        // callback.
        if (!HYBConnectMethod.getInstance(SaleActivity.this).connect()) {
            Intent intent2 = new Intent(SaleActivity.this,
                    ProxySignInActivity.class);
            startActivity(intent2);
            if (!HYBConnectMethod.getInstance(SaleActivity.this).connect()) {
                finish();
                return;
            }
        }
        // Registers this activity for getResult; without it socket replies would never reach the
        // handler.
        MainActivity.socketService.addCallback(this);
        // Type 1 marks the sale; setOfflineInfo switches it to 4 for an offline sale.
        srTxnObject.iTxnType = 1;
        PubString.turnOnline = false;

        host1 = PubString.getParamValue(SaleActivity.this, 1, 0);
        port = Integer.parseInt(PubString.getParamValue(SaleActivity.this, 1, 1));

        button = (Button) findViewById(R.id.salebtn);
        amText = (EditText) findViewById(R.id.amt);
        imageCancel = (ImageView) findViewById(R.id.hrt_home_sale_cancel);
        imageCancel.setOnClickListener(this);
        button0 = (Button) findViewById(R.id.mpos_sale_button_0);
        button1 = (Button) findViewById(R.id.mpos_sale_button_1);
        button2 = (Button) findViewById(R.id.mpos_sale_button_2);
        button3 = (Button) findViewById(R.id.mpos_sale_button_3);
        button4 = (Button) findViewById(R.id.mpos_sale_button_4);
        button5 = (Button) findViewById(R.id.mpos_sale_button_5);
        button6 = (Button) findViewById(R.id.mpos_sale_button_6);
        button7 = (Button) findViewById(R.id.mpos_sale_button_7);
        button8 = (Button) findViewById(R.id.mpos_sale_button_8);
        button9 = (Button) findViewById(R.id.mpos_sale_button_9);
        button_dot = (Button) findViewById(R.id.mpos_sale_button_dot);
        button_clear = (Button) findViewById(R.id.mpos_sale_button_clear);
        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button_dot.setOnClickListener(this);
        button_clear.setOnClickListener(this);
        dao = new DatabseDao(this);

        // Reformats each edit into a two-decimal amount by reading all digits as cents. E.g. text
        // 0.00 with a keyed 5 becomes 0.005, the digits 0005 parse to 5, and 5 / 100.0 is shown as
        // 0.05; deleting from 0.05 leaves 0.0, which is 0 and shown as 0.00.
        amText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 忽略由下面的setText引起的回调
                if (changed) {
                    // The setText below fires this callback again; flipping the flag back and
                    // returning here keeps it from reformatting forever.
                    changed = !changed;
                    return;
                }
                changed = !changed;
                String amt = s.toString().replace(".", "");
                int newamount = Integer.parseInt(amt);
                amText.setText(df.format(newamount / 100.0));
                // Keeps the cursor at the end so the next keyed digit is appended.
                amText.setSelection(amText.getText().length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Starts the card step: validates the amount, locks input, stores the amount, hands
        // transaction info to the reader and asks for a card; every later step arrives on the
        // handler.
        button.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field stops with a toast and leaves the button clickable for another
                // try.
                if (amText.getText().toString().equals("")) {
                    Toast.makeText(SaleActivity.this, R.string.please_input_amount, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    amt = Double.parseDouble(amText.getText().toString());
                    // Zero or negative amounts also stop here, and the keypad stays usable.
                    if (amt <= 0) {
                        Toast.makeText(SaleActivity.this, R.string.please_input_correct_amount, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Making the button unclickable also freezes the keypad, because setAmt and
                // clearAmt check button.isClickable().
                button.setClickable(false);
                amText.setFocusable(false);
                amText.setEnabled(false);

                // Dropping the dot turns the two-decimal text into cents, e.g. 12.34 into 1234.
                strAMT = amText.getText().toString().replace(".", "");
                newamt = Integer.parseInt(strAMT);
                strAMT = String.format("%012d", newamt);
                // The connection is checked again; when it is down the sign-in screen opens and
                // the sale is abandoned unless parameters were downloaded.
                if (!HYBConnectMethod.getInstance(SaleActivity.this).connect()) {
                    Intent intent2 = new Intent(SaleActivity.this,
                            ProxySignInActivity.class);
                    startActivity(intent2);
                    if (!PubString.downloadParamSuccess) {
                        finish();
                        return;
                    }
                }

                // mpos
                PosTransactionInfo szTxnInfo = new PosTransactionInfo();
                Date dt = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                szTxnInfo.transType = 1;
                // The STAN comes from parameter table 2, entry 0; date and time are cut from one
                // Date so they agree.
                szTxnInfo.stanNUM = PubString.getParamValue(SaleActivity.this, 2, 0);
                szTxnInfo.transAmt = strAMT;
                szTxnInfo.transDate = sdf.format(dt);
                SimpleDateFormat sdf1 = new SimpleDateFormat("HHmmss");
                szTxnInfo.transTime = sdf1.format(dt);
                HYBConnectMethod.getInstance(SaleActivity.this).setTransactionInfo(szTxnInfo);

                // The progress text asks for a card; the next handler message hides it.
                showProgressDialog(getString(R.string.swipe_card));

                // The reader reports the card, PIN and status through handler messages such as
                // READ_CARD_COMPLETE.
                HYBConnectMethod.getInstance(SaleActivity.this).swipeOrInsertCard(handler);
            }
        });

        // Types 1 to 3 are launched with an amount preset; setting the text and calling
        // performClick skips the keypad and goes straight to the card step.
        if (saleType != null && saleType.equals("1")) {
            memberID = intent.getStringExtra("memberID");
            merchantID = intent.getStringExtra("merchantID");
            couponID = intent.getStringExtra("couponID");
            money = intent.getStringExtra("sale_amt");
            itemId = intent.getStringExtra("itemList");
            // The item list extra is parsed as a JSON array and wrapped as an itemList object; a
            // parse error is only logged and the sale still starts.
            try {
                JSONArray array = new JSONArray(itemId);

                jsonObject = new JSONObject();
                jsonObject.put("itemList", array);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            empId = intent.getStringExtra("empId");
            isreturnvoucher = intent.getBooleanExtra("isreturnvoucher", false);
            amText.setText(money);
            button.performClick();
        } else if (saleType != null && saleType.equals("2")) {
            money = intent.getStringExtra("sale_amt");
            uploadMoney = intent.getStringExtra("sale_amt_upload");
            cardID = intent.getStringExtra("cardID");
            amText.setText(money);
            button.performClick();
        } else if (saleType != null && saleType.equals("3")) {
            merchantID = intent.getStringExtra("merchantID");
            couponID = intent.getStringExtra("couponID");
            money = intent.getStringExtra("sale_amt");
            memberID = intent.getStringExtra("memberID");
            amText.setText(money);
            button.performClick();
        } else if (saleType == null && SharedPreferencesUtil.getInstance(this).getBooleanKey("isTrack", false) == true) {
            // With no sale type and the isTrack preference on, the goods screen picks items first
            // and answers as selGood in onActivityResult.
            Intent intent2 = new Intent(SaleActivity.this, AddGood2TrffActivity.class);
            startActivityForResult(intent2, selGood);

        }
    }

    /**
     * Item list wrapper built in onCreate or onActivityResult as an object with one itemList
     * array.
     */
    JSONObject jsonObject;

    /**
     * Handles the goods screen and the details screen, the two screens started for a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case selGood:
                // The chosen price becomes the amount and the sale starts as if the button were
                // tapped; a bad item list throws before that, so only the format toast appears and
                // nothing starts.
                if (RESULT_OK == resultCode) {
                    String itemPrice = data.getStringExtra("itemPrice");
                    itemId = data.getStringExtra("itemId");
                    empId = data.getStringExtra("empId");

                    try {
                        JSONArray array = new JSONArray(itemId);
                        jsonObject = new JSONObject();
                        jsonObject.put("itemList", array);


                        amText.setText(itemPrice);
                        button.performClick();

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.shortShow(this, "格式错误");
                    }

                }
                break;
            case TO_INFORMATION:
                // On OK the details screen has produced a sign ID, so the request is built and
                // sent; result code 2 closes the sale and other results leave the screen waiting.
                if (resultCode == RESULT_OK) {
                    signID = data.getStringExtra("signID");
                    LogUtils.d("signID==" + signID);
                    connect();
                    money = data.getStringExtra("money");
                } else if (resultCode == 2) {
                    finish();
                }
                break;
        }
    }

    /**
     * Back cancels any reader transaction and finishes, then still passes the key to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            HYBConnectMethod.getInstance(this).cancelTransaction();

            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows progress and runs sendable on a new thread, because Android does not allow network
     * work on the main thread.
     */
    private void connect() {
        showProgressDialog(getString(R.string.transferring_data));
        new Thread(sendable).start();
    }

    /**
     * Builds the request, advances the counters and sends it; the socket service answers through
     * getResult.
     */
    Runnable sendable = new Runnable() {
        @Override
        public void run() {
            try {
                // Default error text, entry 103 of the response-text table, stays in place unless
                // a reply or error later replaces it.
                SaleActivity.this.errorMsgString = ISOMSGOperate.srISOMsg[103];
                sendMsg = SaleActivity.this.performBCBSale();

                // The STAN is advanced after the message is formed, so the request carries the
                // current value; the invoice number is advanced here only for entry mode 1.
                ISOMSGOperate.increaseSTAN(SaleActivity.this);
                if (1 == PubString.currentEntryMode) {
                    ISOMSGOperate.increaseInvNum(SaleActivity.this);
                }

                MainActivity.socketService.sendRecvMsg(sendMsg, host1,
                        port, srTxnObject.iTxnType);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = Message.obtain();
                msg.what = PubString.TRANS_RECEIVE_FAILED;
                Handler h = handler;
                if (h != null) {
                    h.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Single dispatcher for reader and socket messages, created on the main thread; each message
     * first hides the progress dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog(); // 停止动画
            switch (msg.what) {
                case PubString.READ_CARD_COMPLETE: // 读卡完毕
                    // Copies the card data into the sale, then asks the reader for the PIN, whose
                    // result comes back on this handler.
                    DataFromCard info = HYBConnectMethod.getInstance(
                            SaleActivity.this).getDataFromCard();
                    srTxnObject.szPANSeqNum = info.cardSerial;
                    field55 = info.emvDataInfo;
                    srTxnObject.iEntryMode = PubString.currentEntryMode;
                    field64 = info.mac;
                    srTxnObject.szExpDate = info.expDate;
                    srTxnObject.szPAN = info.pan;
                    srTxnObject.szTrack2 = info.tracks;
                    srTxnObject.szCHName = info.cardHolderName;
                    // Expiry is kept as its first two characters, a slash and the next two for the
                    // stored record, so the reader must supply at least four characters.
                    expDate = info.expDate.substring(0, 2) + "/"
                            + info.expDate.substring(2, 4);
                    LogUtils.d("READ_CARD_COMPLETE");
                    HYBConnectMethod.getInstance(SaleActivity.this).inputPwd(
                            SaleActivity.this.handler, SaleActivity.this,
                            info.pan);
                    break;
                // Combined EMV and PIN result: the same copy as above, then it falls through to
                // read the PIN block.
                case PubString.EMV_AND_PASSWORD_COMPLETE: {
                    DataFromCard cardData = HYBConnectMethod.getInstance(
                            SaleActivity.this).getDataFromCard();
                    srTxnObject.szPANSeqNum = cardData.cardSerial;
                    srTxnObject.iEntryMode = PubString.currentEntryMode;
                    field64 = cardData.mac;
                    srTxnObject.szExpDate = cardData.expDate;
                    expDate = cardData.expDate.substring(0, 2) + "/"
                            + cardData.expDate.substring(2, 4);
                    srTxnObject.szPAN = cardData.pan;
                    srTxnObject.szTrack2 = cardData.tracks;
                    field55 = cardData.emvDataInfo;
                    srTxnObject.szCHName = cardData.cardHolderName;
                }
                // 继续向下执行
                case PubString.INPUT_PASSWORD_COMPLETE:
                    // An empty PIN block sets fCVMPin to 0, which later leaves field 52 out of the
                    // request; any other value sets 1.
                    srTxnObject.szPINBlock = msg.getData().getString("password");
                    srTxnObject.fCVMPin = (srTxnObject.szPINBlock.equals("") ? 0
                            : 1);
                    // 继续向下执行
                case 126:
                    // Every card path ends here: the details screen gets the amount and answers as
                    // TO_INFORMATION with the sign ID that starts the send.
                    Intent intent = new Intent();
                    intent.setClass(SaleActivity.this, InformationActivity2.class);
                    intent.putExtra("money", amText.getText().toString());
                    startActivityForResult(intent, TO_INFORMATION);
                    break;
                case PubString.TRANS_CANCEL:
                    HYBConnectMethod.getInstance(SaleActivity.this).cancelTransaction();
                    finish();
                    break;
                case PubString.SHOW_MESSAGE:
                    String message = (String) msg.getData().get("message");
                    int type = msg.getData().getInt("message_type");
                    // Error and timeout messages end the sale: the reader is cancelled, the text
                    // toasted in the centre and the activity finished, and the return skips
                    // super.handleMessage; other messages only replace the progress text.
                    if (PubString.SHOW_ERROR_MESSAGE == type || PubString.SHOW_TIMEOUT_MESSAGE == type) {
                        HYBConnectMethod.getInstance(SaleActivity.this).cancelTransaction();
                        Toast toast = Toast.makeText(SaleActivity.this, message, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        finish();
                        return;
                    } else {
                        showProgressDialog(message);
                        break;
                    }

                case 119:// 发包接受信息完毕
                    // A reply shorter than the four-character prefix cannot be parsed, so it goes
                    // straight to the failure screen.
                    if (TextUtils.isEmpty(retunScr) || retunScr.length() < 4){
                        transResult = false;
                        transFailedHandle();
                        return;
                    }
                    // The prefix is a byte count in hex, and doubling it gives hex characters;
                    // e.g. prefix 0064 is 100 bytes, so characters 4 up to 204 are the message.
                    len = Integer.parseInt(retunScr.substring(0, 4), 16) * 2;
                    iParseSaleISOMsg(retunScr.substring(4, len + 4), len);
                    break;
                // Code 114 reads its error text from msg.obj and ends in failure.
                case 114:
                    transResult = false;
                    errorMsgString = (String) msg.obj;
                    transFailedHandle();
                    break;
                // Code 117, sent among others by iParseSaleISOMsg when no MAC check is asked for,
                // leads to the success handling.
                case 117:
                    transSuccessHandle();
                    break;
                // Before the failure screen, the reader gets a write-back with the fixed code 3031
                // and no EMV data.
                case PubString.TRANS_RECEIVE_FAILED:
                    HYBConnectMethod.getInstance(SaleActivity.this).writeBack("3031", "");
                    transFailedHandle();
                    break;
                // Code 118 is what iParseSaleISOMsg sends when the reply cannot be parsed or its
                // PAN differs from the card.
                case 118:
                    transResult = false;
                    errorMsgString = getString(R.string.incorrect_format);
                    transFailedHandle();
                    break;
                case 116:

                    showProgressDialog(getString(R.string.please_input_pwd));

                    break;

                // Offline approval: the card data is copied with type 4, then handleOfflineSale
                // stores it and sends it in the background.
                case PubString.OFFINE_LINE_TRANS:
                    setOfflineInfo();
                    handleOfflineSale();
                    break;

                // Offline log full: the current sale is still sent in the background while the
                // result screen reports failure, and the activity ends.
                case PubString.OFFINE_LINE_TRANS_FULL:
                    setOfflineInfo();
                    new Thread(sendable).start();
                    Intent intent1 = new Intent(SaleActivity.this, CompeleteActivity.class);
                    intent1.putExtra("type", "1");
                    intent1.putExtra("code", "脱机流水满");
                    intent1.putExtra("result", "1");
                    startActivity(intent1);
                    finish();
                    break;
                // delete the backup file when reversal failure
                case 2:
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            SaleActivity.this);
                    builder.setTitle(R.string.hint);
                    builder.setMessage(R.string.reversal_fail);
                    builder.setPositiveButton(R.string.continue_reversal,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    connect();
                                }
                            });
                    builder.setNeutralButton(R.string.cancel_reversal,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    finish();
                                }
                            });
                    builder.setNegativeButton(R.string.delete_reversal,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    // A false return from delete() is reported with the
                                    // no-reversal-file message; either way the activity ends.
                                    File backup2 = new File(
                                            PubString.getRVFileName(SaleActivity.this));
                                    if (backup2.delete()) {
                                        Toast.makeText(
                                                SaleActivity.this,
                                                R.string.delete_reversal_file_success,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(SaleActivity.this,
                                                R.string.no_reversal_file,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    finish();
                                }
                            });
                    builder.create().show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles code 117: writes the response code and field 55 back to the reader, validates the
     * reply against the sent request, and on success stores, uploads and reports the sale; the
     * result screen opens in both cases.
     */
    private void transSuccessHandle() {
        String type = "";
        int currentEntryMode = PubString.currentEntryMode;
        // Entry modes 1, 8 and 4 get a text label for the analytics event; any other mode leaves
        // it empty.
        if (currentEntryMode == 1) {
            type = "非接";
        } else if (currentEntryMode == 8) {
            type = "插卡";
        } else if (currentEntryMode == 4) {
            type = "刷卡";
        }
        intent = new Intent(SaleActivity.this, CompeleteActivity1.class);

        // 发写回报文
        HYBConnectMethod.getInstance(SaleActivity.this).writeBack(
                hexConvert.toHexString(srTxn.szRespCode), srTxn.szField55);
        // 校验MAC
        boolean bRet = ISOMSGOperate.iValidateISOMsg(retunScr.substring(4, len
                        + 4), len, sendMsg, (sendMsg.length() - 4));

        // Valid reply: the invoice number advances with wrap-around, e.g. 41 becomes 42 and 999999
        // becomes 1, and the used number is saved as trans_invNo for the upload lookup.
        if (bRet) {
            int num = srTxn.lInvNum + 1 > 999999 ? 1 : srTxn.lInvNum + 1;
            ISOMSGOperate.saveInvNum(num, SaleActivity.this);
            SharedPreferencesUtil.getInstance(SaleActivity.this).putKey("trans_invNo", srTxn.lInvNum);
            // The year prefix for the stored date-time is the first four characters of
            // system_date; a shorter value gives no prefix.
            String year = SharedPreferencesUtil.getInstance(SaleActivity.this).getKey("system_date");
            if (year.length() >= 4) {
                year = year.substring(0, 4);
            } else {
                year = "";
            }
            // Stores the parsed reply together with the formatted expiry, member ID and cardholder
            // name taken from the card.
            dao.addInfoDao(srTxn.szPAN, srTxn.iTxnType, srTxn.szMID, srTxn.szTID, srTxn.lBatchNum, srTxn.lSTAN,
                    year + srTxn.szTxnDate + srTxn.szTxnTime, srTxn.szRRN, srTxn.szApprovalCode, srTxn.lTxnAmt, srTxn.lInvNum, srTxn.fVoided, srTxn.szCardName,
                    expDate, memberID, "", srTxnObject.szCHName, srTxn.newMid, srTxn.newTid, srTxn.newMerchantName);

            ISOMSGOperate.ulGetField(55);

            intent.putExtra("type", "1");
            intent.putExtra("code", errorMsgString);
            intent.putExtra("inv_num", srTxn.lInvNum);
            intent.putExtra("result", "0");
            // trans_invNo is read back and used as the lookup key in setSMposTxnInfo.
            int trans_invNo = SharedPreferencesUtil.getInstance(SaleActivity.this).getIntKey("trans_invNo");

            setSMposTxnInfo(trans_invNo);

            // money is only set by a launching screen or by the details screen; while it is empty
            // no analytics event is sent.
            if (!TextUtils.isEmpty(money)) {
                PurchaseEvent event = new PurchaseEvent("swipCard", "" + PubString.currentDevice, Double.valueOf(money).doubleValue(), true, Currency.CNY, type, 1);
                event.addKeyValue("swip_success", "成功")
                        .addKeyValue("swip_location", SharedPreferencesUtil.getInstance(SaleActivity.this).getKey("city"));
                JAnalyticsInterface.onEvent(this, event);
            }


        } else {
            // Invalid reply: the result screen shows failure and nothing is stored or uploaded.
            intent.putExtra("type", "1");
            intent.putExtra("code", errorMsgString);
            intent.putExtra("result", "1");
            if (!TextUtils.isEmpty(money)) {
                PurchaseEvent event = new PurchaseEvent("swipCard", "" + PubString.currentDevice, Double.valueOf(money).doubleValue(), false, Currency.CNY, type, 1);
                event.addKeyValue("swip_failed", "" + errorMsgString)
                        .addKeyValue("swip_location", SharedPreferencesUtil.getInstance(SaleActivity.this).getKey("city"));
                JAnalyticsInterface.onEvent(this, event);
            }
        }

        // Clearing the handler makes getResult and sendable drop any later messages once the
        // result screen starts.
        handler = null;
        startActivity(intent);
        finish();
    }

    /**
     * Opens the failure result screen with errorMsgString, then logs a failed analytics event when
     * an amount is known.
     */
    private void transFailedHandle() {
        hideProgressDialog(); // 停止动画
        if (!transResult) {
            intent = new Intent(SaleActivity.this, CompeleteActivity1.class);
            intent.putExtra("type", "1");
            intent.putExtra("code", errorMsgString);
            intent.putExtra("result", "1");
            startActivity(intent);
            finish();

            // Same entry-mode labels as the success path, used only in the analytics event.
            String type = "";
            int currentEntryMode = PubString.currentEntryMode;
            if (currentEntryMode == 1) {
                type = "非接";
            } else if (currentEntryMode == 8) {
                type = "插卡";
            } else if (currentEntryMode == 4) {
                type = "刷卡";
            }
            if (!TextUtils.isEmpty(money)) {
                PurchaseEvent event = new PurchaseEvent("swipCard", "" + PubString.currentDevice, Double.valueOf(money).doubleValue(), false, Currency.CNY, type, 1);
                event.addKeyValue("swip_failed", "" + errorMsgString)
                        .addKeyValue("swip_location", SharedPreferencesUtil.getInstance(SaleActivity.this).getKey("city"));
                JAnalyticsInterface.onEvent(this, event);
            }
        }
    }


    // 根据单号查询交易详情并上传
    private void setSMposTxnInfo(int inv_num) {
        // Reloads the sale by invoice number for the MID and TID from parameter table 0, builds
        // the upload JSON from it and posts it; the answer is only logged.
        T_TRANS_OBJECT objSrcTxn = new T_TRANS_OBJECT();
        DatabseDao dao = new DatabseDao(this);
        String mid = PubString.getParamValue(SaleActivity.this, 0, 1);
        String tid = PubString.getParamValue(SaleActivity.this, 0, 0);
        dao.getInfoByStanNum(inv_num, mid, tid, objSrcTxn);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("signID", signID);
            // The amount comes from the request in cents: 1234 gives 12.34, and Locale.US keeps
            // the dot.
            jsonObject.put("amount", String.format(Locale.US, "%.2f", srTxnObject.lTxnAmt / 100.0));
            jsonObject.put("authCode", objSrcTxn.szApprovalCode);
            // Batch, trace and serial numbers are zero-padded to six digits, e.g. 12 becomes
            // 000012.
            jsonObject.put("batchNo", String.format("%06d", objSrcTxn.lBatchNum));
            jsonObject.put("cardNum", objSrcTxn.szPAN);
            jsonObject.put("cardType", objSrcTxn.szCardName);
            jsonObject.put("expireDate", objSrcTxn.szExpDate);
            jsonObject.put("merName", PubString.getParamValue(SaleActivity.this, 0, 2));
            jsonObject.put("mid", objSrcTxn.szMID);
            jsonObject.put("refNo", objSrcTxn.szRRN);
            jsonObject.put("tid", objSrcTxn.szTID);
            jsonObject.put("traceNo", String.format("%06d", objSrcTxn.lInvNum));

            LogUtils.dking(objSrcTxn.newMid);
            LogUtils.dking(objSrcTxn.newTid);
            LogUtils.dking(objSrcTxn.newMerchantName);

            jsonObject.put("bankMid", objSrcTxn.newMid);
            jsonObject.put("bankTid", objSrcTxn.newTid);
            jsonObject.put("bankMerName", objSrcTxn.newMerchantName);
            Date timeDate = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The stored date and time are prefixed with the current year and parsed as
            // yyyyMMddHHmmss, then reformatted with dashes and colons; if parsing fails txnDate is
            // sent empty.
            String systemTime = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            String timeStr = systemTime + objSrcTxn.szTxnDate + objSrcTxn.szTxnTime;
            try {
                timeDate = sdf.parse(timeStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            jsonObject.put("txnDate", timeDate != null ? df.format(timeDate) : "");
            // Type 1 is labelled as a sale, any other type as a void.
            jsonObject.put("txnType", objSrcTxn.iTxnType == 1 ? "消费" : "撤销");
            jsonObject.put("serialNo", String.format("%06d", objSrcTxn.lSTAN));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            StringEntity strEntity = new StringEntity(jsonObject.toString(), "utf-8");
            // Both outcomes are only logged, so an upload failure does not change the result
            // already shown.
            BrariDexAsyncHttp.setSMposTxnInfo(SaleActivity.this, strEntity, new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {
                @Override
                public void onSuccess(String results) {
                    Log.d("TxnLog", "成功" + results.toString());
                }

                @Override
                public void onFailed(String results) {
                    Log.d("TxnLog", "失败" + results.toString());
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }

    /**
     * Socket service callback: stores the reply and error text, turning null into empty, and
     * forwards the type as the handler message code.
     */
    @Override
    public void getResult(int type, String result, String errMsg) {
        LogUtils.d("retunScr==" + retunScr);
        retunScr = result == null ? "" : result;
        errorMsgString = errMsg == null ? "" : errMsg;
        Message msg = Message.obtain();
        msg.what = type;
        // A local copy keeps the null check and the send on the same handler object.
        Handler h = handler;
        if (h != null) {
            h.sendMessage(msg);
        }
    }

    // 离线交易设置相关字段
    private void setOfflineInfo() {
        // Copies card data for an offline sale and switches the type to 4; the PIN flag is cleared
        // and the cardholder name goes into szCardName.
        DataFromCard info = HYBConnectMethod.getInstance(SaleActivity.this)
                .getDataFromCard();

        srTxnObject.iTxnType = 4;
        srTxnObject.szPANSeqNum = info.cardSerial;
        srTxnObject.iEntryMode = PubString.currentEntryMode;
        field64 = info.mac;
        srTxnObject.szExpDate = info.expDate;
        expDate = info.expDate.substring(0, 2) + "/"
                + info.expDate.substring(2, 4);
        srTxnObject.szPAN = info.pan;
        srTxnObject.szTrack2 = info.tracks;
        field55 = info.emvDataInfo;
        srTxnObject.szCardName = info.cardHolderName;
        srTxnObject.fCVMPin = 0;

        newamt = Integer.parseInt(info.tracks);
    }

    // 处理离线交易
    private void handleOfflineSale() {
        // Date and time come from one MMddHHmmss string: its first four characters are the date
        // and its last six the time.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("MMddHHmmss");
        String pszBuf = sDateFormat.format(new Date());
        String pszTime = pszBuf.substring(4, 10);
        String pszDate = pszBuf.substring(0, 4);
        srTxnObject.szTxnDate = pszDate;
        srTxnObject.szTxnTime = pszTime;
        srTxnObject.lTxnAmt = newamt;
        srTxnObject.szTID = PubString.getParamValue(SaleActivity.this,
                0, 0);
        srTxnObject.szMID = PubString.getParamValue(SaleActivity.this,
                0, 1);

        // Batch, STAN and invoice come from parameter table 2, entries 1, 0 and 2.
        srTxnObject.lBatchNum = Integer.parseInt(PubString.getParamValue(
                SaleActivity.this, 2, 1));// 批次号
        srTxnObject.lSTAN = Integer.parseInt(PubString.getParamValue(
                SaleActivity.this, 2, 0));// 流水号
        srTxnObject.lInvNum = Integer.parseInt(PubString.getParamValue(
                SaleActivity.this, 2, 2));// 单号
        Intent intentCompelete = new Intent(SaleActivity.this,
                InformationActivity.class);

        // Saved with type 4, voided flag 1 and empty reference and approval codes, without a year
        // prefix on the date.
        dao.addInfoDao(srTxnObject.szPAN, 4,
                srTxnObject.szMID, srTxnObject.szTID, srTxnObject.lBatchNum,
                srTxnObject.lSTAN, srTxnObject.szTxnDate + srTxnObject.szTxnTime,
                "", "", srTxnObject.lTxnAmt, srTxnObject.lInvNum, 1, "", expDate, memberID, "", "",
                srTxn.newMid, srTxn.newTid, srTxn.newMerchantName);

        // The qpboc_ keys keep this offline sale's numbers, MID and TID in preferences.
        SharedPreferencesUtil.getInstance(SaleActivity.this).putKey(
                "qpboc_batchNo", srTxnObject.lBatchNum);

        SharedPreferencesUtil.getInstance(SaleActivity.this).putKey(
                "qpboc_stanNo", srTxnObject.lSTAN);

        SharedPreferencesUtil.getInstance(SaleActivity.this).putKey(
                "qpboc_invNo", srTxnObject.lInvNum);

        SharedPreferencesUtil.getInstance(SaleActivity.this).putKey("qpboc_mid",
                srTxnObject.szMID);

        SharedPreferencesUtil.getInstance(SaleActivity.this).putKey("qpboc_tid",
                srTxnObject.szTID);

        // The request is still built and sent in the background while the activity finishes.
        new Thread(sendable).start();

        intentCompelete.putExtra("inv_num",
                srTxnObject.lInvNum);
        // Clearing the handler drops the send result, since the activity is already ending.
        handler = null;
        startActivity(intentCompelete);
        finish();
    }

    /**
     * Parses the reply into srTxn, maps its response code to text, then either asks the reader for
     * a MAC check or sends 117 directly; parse failures and a PAN mismatch send 118.
     */
    public void iParseSaleISOMsg(String psz_ISOMsg, int i_ISOMsgSize) {
        String[] szError = {""};
        // One message starts as 118 and is sent on any early failure; the last step switches it to
        // 117.
        Message message = new Message();
        message.what = 118;
        // Field state is shared inside ISOMSGOperate, so it is cleared before parsing.
        ISOMSGOperate.resetAllFields();
        srTxn.iTxnType = 1;
        srTxn.fVoided = 0;
        // Step 1: Parse ISO packet header
        boolean lRetVal = ISOMSGOperate.ulParse(psz_ISOMsg, i_ISOMsgSize,
                szError);
        if (lRetVal == false) {
            handler.sendMessage(message);
            return;
        }
        // Get TPDU and Message Type Identifier
        ISOMSGOperate.ulGetTPDU();
        if (lRetVal == false) {
            handler.sendMessage(message);
            return;
        }

        ISOMSGOperate.ulGetMTI();
        if (lRetVal == false) {
            handler.sendMessage(message);
            return;
        }

        // Step 2: Check PAN
        srTxn.szPAN = ISOMSGOperate.ulGetField(2);
        // The reply PAN must equal the card PAN taken by the reader.
        if (!srTxn.szPAN.equals(srTxnObject.szPAN)) {
            szError[0] = "PAN is different";
            handler.sendMessage(message);
            return;
        }
        // Amount and STAN fields are read as decimal integers.
        srTxn.lTxnAmt = Integer.parseInt(ISOMSGOperate.ulGetField(4));
        srTxn.lSTAN = Integer.parseInt(ISOMSGOperate.ulGetField(11));
        srTxn.szRRN = ISOMSGOperate.ulGetField(37);
        srTxn.szApprovalCode = ISOMSGOperate.ulGetField(38);

        srTxn.szRespCode = ISOMSGOperate.ulGetField(39);
        if (ISOMSGOperate.ulGetField(43) != null) {
            srTxn.newMerchantName = ISOMSGOperate.ulGetField(43).trim();
        } else {
            srTxn.newMerchantName = "";
        }

        // A 23-character field 47 is split into a 15-character MID and an 8-character TID; other
        // lengths leave both unchanged.
        if (!TextUtils.isEmpty(ISOMSGOperate.ulGetField(47))) {
            if (ISOMSGOperate.ulGetField(47).length() == 23) {
                srTxn.newMid = ISOMSGOperate.ulGetField(47).substring(0, 15);
                srTxn.newTid = ISOMSGOperate.ulGetField(47).substring(15, 23);

                Log.d("TxnLog", "newMerchantName=" + srTxn.newMerchantName);
                Log.d("TxnLog", "newTid=" + srTxn.newTid);
                Log.d("TxnLog", "newMid=" + srTxn.newMid);
            }
        }

        // Numeric codes index the response-text table, e.g. 05 gives entry 5; non-numeric codes
        // throw and fall to the named cases, and any other code that fails yields the
        // unknown-message text with the code in angle brackets.
        if (srTxn.szRespCode != null) {
            try {
                errorMsgString = ISOMSGOperate.srISOMsg[Integer
                        .parseInt(srTxn.szRespCode)];
            } catch (Exception e) {
                if (srTxn.szRespCode.equals("7B")) {
                    errorMsgString = getString(R.string.retn_code_7b) + "<"
                            + srTxn.szRespCode + ">";
                } else if (srTxn.szRespCode.equals("7T")) {
                    errorMsgString = getString(R.string.retn_code_7t) + "<"
                            + srTxn.szRespCode + ">";
                } else if (srTxn.szRespCode.equals("7U")) {
                    errorMsgString = getString(R.string.retn_code_7u) + "<"
                            + srTxn.szRespCode + ">";
                } else if (srTxn.szRespCode.equals("L3")) {
                    errorMsgString = ISOMSGOperate.srISOMsg[3] + "<L3>";
                } else {
                    errorMsgString = getString(R.string.unknown_msg) + "<"
                            + srTxn.szRespCode + ">";
                }
            }
        }
        srTxn.szTID = ISOMSGOperate.ulGetField(41);
        srTxn.szMID = ISOMSGOperate.ulGetField(42);
        srTxn.szField55 = ISOMSGOperate.ulGetField(55);
        String szField61 = ISOMSGOperate.ulGetField(61);
        try {
            // Field 61 starts with the six-digit batch; if that part is missing or not numeric the
            // request's batch is kept.
            srTxn.lBatchNum = Integer.parseInt(szField61.substring(0, 6));
        } catch (Exception e) {
            srTxn.lBatchNum = srTxnObject.lBatchNum;
        }
        // The invoice number is taken from the request, not from the reply.
        srTxn.lInvNum = srTxnObject.lInvNum;
        // Text from character 17 on is stored as the card name.
        if (szField61.length() > 15) {
            srTxn.szCardName = szField61.substring(17);
        }
        szField64 = ISOMSGOperate.ulGetField(64);
        // Transmission Time settings
        ISOMSGOperate.ulGetField(11);
        srTxn.szTxnTime = ISOMSGOperate.ulGetField(12);
        srTxn.szTxnDate = ISOMSGOperate.ulGetField(13);

        // Check MAC
        if (szField64 != null && szField64.length() == 16
                && srTxn.szRespCode.equals("00")) {
            // Only an approved reply (code 00) with a 16-character field 64 gets a MAC check; the
            // reader receives the MAC data as bytes and reports on the handler.
            String macData = ISOMSGOperate.formMacData();
            HYBConnectMethod.getInstance(this).calculateMAC(
                    hexConvert.hexStringToByte(macData), szField64, handler);
        } else {
            // Every other reply goes straight to the success handling as code 117.
            message.what = 117;
            handler.sendMessage(message);
        }
    }

    /**
     * Fills the 0200 header, counters and amount from parameter tables, packs the message and
     * prefixes its byte count as four hex digits; e.g. 200 hex characters are 100 bytes, giving
     * prefix 0064.
     */
    private String performBCBSale() {
        ISOMSGOperate.resetAllFields();

        SimpleDateFormat sDataFormat = new SimpleDateFormat("yyMMdd");
        sDataFormat.format(new Date());

        srTxnObject.szMTI = "0200";
        srTxnObject.szProcCode = "000000";
        ISOMSGOperate.g_acMTI = "0200";
        srTxnObject.szTPDU = PubString.getParamValue(SaleActivity.this, 1, 4);
        ISOMSGOperate.g_acTPDU = srTxnObject.szTPDU;
        srTxnObject.szNII = "008";
        srTxnObject.szTID = PubString.getParamValue(SaleActivity.this, 0, 0);
        srTxnObject.szMID = PubString.getParamValue(SaleActivity.this, 0, 1);
        srTxnObject.lBatchNum = Integer.parseInt(PubString.getParamValue(SaleActivity.this, 2, 1));
        srTxnObject.lSTAN = Integer.parseInt(PubString.getParamValue(SaleActivity.this, 2, 0));
        srTxnObject.lInvNum = Integer.parseInt(PubString.getParamValue(SaleActivity.this, 2, 2));
        srTxnObject.lTxnAmt = newamt;
        sendMsg = formSaleISOMsgGenerateMAC();

        // A failed build throws so that sendable's catch reports TRANS_RECEIVE_FAILED instead of
        // sending.
        if (sendMsg.equals("error")) {
            transResult = false;
            errorMsgString = "";
            throw new IllegalStateException("sale message not formed");
        }

        String pszData = String.format("%04X", sendMsg.length() / 2);
        sendMsg = pszData + sendMsg;
        return sendMsg;
    }

    // 功能:生成MAC并打包
    // 参数:void
    // 返回值:交易ISO包
    private String formSaleISOMsgGenerateMAC() {
        // Each setField stores one field in ISOMSGOperate's shared state; any false return ends
        // with the text error, which performBCBSale checks.
        String acErrMsg = "error";
        String szInvNum = "";
        String szFld61Buf = "";
        String szBatchNo = "";
        String szTxnAmt = "";
        boolean iRetVal;
        iRetVal = ISOMSGOperate.setField(2, srTxnObject.szPAN,
                srTxnObject.szPAN.length());
        if (iRetVal == false)
            return acErrMsg;

        iRetVal = ISOMSGOperate.setField(3, srTxnObject.szProcCode,
                srTxnObject.szProcCode.length());
        if (iRetVal == false)
            return acErrMsg;

        // Field 4 is amount plus tip in cents, zero-padded to 12 digits.
        szTxnAmt = String.format("%012d", srTxnObject.lTxnAmt
                + srTxnObject.lTipAmt);
        iRetVal = ISOMSGOperate.setField(4, szTxnAmt, szTxnAmt.length());
        if (iRetVal == false)
            return acErrMsg;

        iRetVal = ISOMSGOperate.setField(11,
                String.format("%06d", srTxnObject.lSTAN), 6);
        if (iRetVal == false)
            return acErrMsg;
        // 离线， 插卡， 磁条卡 不需要 12，13域
        if (PubString.currentEntryMode == 1) {

            // Time and date are cut from one MMddHHmmss string so they agree.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("MMddHHmmss");
            String pszBuf = sDateFormat.format(new Date());
            String pszTime = pszBuf.substring(4, 10);
            String pszDate = pszBuf.substring(0, 4);

            iRetVal = ISOMSGOperate.setField(12, pszTime, 6);
            if (iRetVal == false)
                return acErrMsg;

            iRetVal = ISOMSGOperate.setField(13, pszDate, 4);
            if (iRetVal == false)
                return acErrMsg;
        }

        if (srTxnObject.szExpDate != null && srTxnObject.szExpDate.length() > 0) {
            // Slashes are removed before field 14, and the record keeps the stripped expiry.
            srTxnObject.szExpDate = srTxnObject.szExpDate.replaceAll("/", "");
            iRetVal = ISOMSGOperate.setField(14, srTxnObject.szExpDate,
                    srTxnObject.szExpDate.length());
            if (iRetVal == false)
                return acErrMsg;
        }

        // getPOSEntryMode fills szPOSEntryMode from the record before field 22 reads it.
        ISOMSGOperate.getPOSEntryMode(srTxnObject);
        iRetVal = ISOMSGOperate.setField(22, srTxnObject.szPOSEntryMode,
                srTxnObject.szPOSEntryMode.length());
        if (iRetVal == false)
            return acErrMsg;

        // The PAN sequence number goes in only for entry modes 8 and 1, and only when the reader
        // supplied one.
        if ((8 == srTxnObject.iEntryMode || 1 == srTxnObject.iEntryMode)
                && srTxnObject.szPANSeqNum.length() > 0) {
            iRetVal = ISOMSGOperate.setField(23, srTxnObject.szPANSeqNum,
                    srTxnObject.szPANSeqNum.length());
            if (iRetVal == false)
                return acErrMsg;
        }

        iRetVal = ISOMSGOperate.setField(24, srTxnObject.szNII,
                srTxnObject.szNII.length());
        if (iRetVal == false)
            return acErrMsg;

        // Service code 14 is stored on the record and reused by the reversal builder.
        srTxnObject.szServiceCode = "14";
        iRetVal = ISOMSGOperate.setField(25, srTxnObject.szServiceCode,
                srTxnObject.szServiceCode.length());
        if (iRetVal == false)
            return acErrMsg;

        // 二磁道
        iRetVal = ISOMSGOperate.setField(35, srTxnObject.szTrack2,
                srTxnObject.szTrack2.length());
        if (iRetVal == false)
            return acErrMsg;

        // Entry mode 1 also sends field 39 as Y1.
        if (1 == srTxnObject.iEntryMode) {
            iRetVal = ISOMSGOperate.setField(39, "Y1", 2);
            if (iRetVal == false)
                return acErrMsg;

        }

        iRetVal = ISOMSGOperate.setField(41, srTxnObject.szTID,
                srTxnObject.szTID.length());
        if (iRetVal == false)
            return acErrMsg;

        iRetVal = ISOMSGOperate.setField(42, srTxnObject.szMID,
                srTxnObject.szMID.length());
        if (iRetVal == false)
            return acErrMsg;

        // The cardholder name is sent for entry modes other than 1, cut to 50 characters.
        if (1 != srTxnObject.iEntryMode
                && srTxnObject.szCHName != null
                && srTxnObject.szCHName.length() > 0) {

            if (srTxnObject.szCHName.length() > 50) {
                srTxnObject.szCHName = srTxnObject.szCHName.substring(0, 50);
            }

            iRetVal = ISOMSGOperate.setField(46, srTxnObject.szCHName,
                    srTxnObject.szCHName.length());
            if (iRetVal == false)
                return acErrMsg;
        }

        // Field 49 is fixed to 156, the ISO 4217 numeric code for yuan.
        iRetVal = ISOMSGOperate.setField(49, "156", 3);
        if (iRetVal == false)
            return acErrMsg;

        // Field 52 carries the PIN block only when the handler set fCVMPin to 1.
        if (1 == srTxnObject.fCVMPin) {
            iRetVal = ISOMSGOperate.setField(52, srTxnObject.szPINBlock,
                    srTxnObject.szPINBlock.length());
            if (iRetVal == false)
                return acErrMsg;
        }

        if (8 == srTxnObject.iEntryMode
                || 1 == srTxnObject.iEntryMode) {
            iRetVal = ISOMSGOperate.setField(55, field55, field55.length());
            if (iRetVal == false)
                return acErrMsg;
        }

        latitude = SharedPreferencesUtil.getInstance(SaleActivity.this)
                .getKey("latitude");
        longitude = SharedPreferencesUtil.getInstance(SaleActivity.this)
                .getKey("longitude");
        posSN = HYBConnectMethod.getInstance(SaleActivity.this).getNativeSNCode();
        deviceType = PubString.getDeviceType(posSN);
        areaCode = SharedPreferencesUtil
                .getInstance(SaleActivity.this).getKey("areaCode");

        externalIp = SharedPreferencesUtil.getInstance(SaleActivity.this)
                .getKey("ip");

        // add location code
        if (TextUtils.isEmpty(externalIp)) {
            // Field 60 joins area code, serial number, external IP, longitude, latitude and device
            // type with a bar after each; a missing IP leaves an empty slot so the later positions
            // stay fixed.
            szFld60Buf = areaCode + "|" + posSN + "|" + "" + "|" + longitude
                    + "|" + latitude + "|"
                    + deviceType + "|";
        } else {
            szFld60Buf = areaCode + "|" + posSN + "|" + externalIp + "|"
                    + longitude + "|" + latitude + "|"
                    + deviceType + "|";
        }
        LogUtils.d("szFld60Buf~~~~~~~~~~" + szFld60Buf);
        iRetVal = ISOMSGOperate.setField(60, szFld60Buf, szFld60Buf.length());
        if (iRetVal == false) {

            return acErrMsg;
        }
        szBatchNo = String.format("%06d", srTxnObject.lBatchNum);
        szInvNum = String.format("%06d", srTxnObject.lInvNum);
        // Field 61 is batch, the fixed 001, then invoice: batch 12 and invoice 34 give
        // 000012001000034, 15 characters, the layout the reply parser reads back.
        szFld61Buf = String.format("%s%s%s", szBatchNo, "001", szInvNum);
        iRetVal = ISOMSGOperate.setField(61, szFld61Buf, szFld61Buf.length());
        if (iRetVal == false) {

            return acErrMsg;
        }

        // Field 64 gets a fixed eight-character value before packing.
        iRetVal = ISOMSGOperate.setField(64, "88888888", 8);
        if (iRetVal == false)
            return acErrMsg;

        // form() packs every field set above into the hex request.
        sendMsg = ISOMSGOperate.form();
        if (iRetVal == false)
            return acErrMsg;

        return sendMsg;
    }

    // ISO8583 packet for reversal
    private String formSALERVSISOMsg() {
        // Builds a 0400 reversal of the current sale from srTxnObject and returns the text error
        // on any field failure.
        String pszISOBuf = "";
        String acErrMsg = "error";
        String szInvNum = "";
        String szFld61Buf = "";
        String szFld62Buf = "";
        String szBatchNo = "";
        String szTxnAmt = "";
        T_TRANS_OBJECT objSrcTxn = new T_TRANS_OBJECT();
        ISOMSGOperate.resetAllFields();
        objSrcTxn.szMTI = "0400";
        objSrcTxn.szProcCode = "000000";
        ISOMSGOperate.g_acMTI = "0400";
        objSrcTxn.szTPDU = PubString.getParamValue(SaleActivity.this,
                1, 4);
        ISOMSGOperate.g_acTPDU = srTxnObject.szTPDU;
        objSrcTxn.szTID = PubString.getParamValue(SaleActivity.this,
                0, 0);
        objSrcTxn.szMID = PubString.getParamValue(SaleActivity.this,
                0, 1);
        objSrcTxn.lBatchNum = Integer.parseInt(PubString.getParamValue(
                SaleActivity.this, 2, 1));

        // The STAN is advanced before it is read, so the reversal gets its own number while field
        // 62 carries the sale's STAN.
        ISOMSGOperate.increaseSTAN(SaleActivity.this);

        objSrcTxn.lSTAN = Integer.parseInt(PubString.getParamValue(
                SaleActivity.this, 2, 0));
        objSrcTxn.lInvNum = srTxnObject.lInvNum;
        objSrcTxn.szPOSEntryMode = srTxnObject.szPOSEntryMode;
        objSrcTxn.szNII = "008";
        boolean iRetVal = ISOMSGOperate.setField(2, srTxnObject.szPAN,
                srTxnObject.szPAN.length());
        if (iRetVal == false)
            return acErrMsg;
        iRetVal = ISOMSGOperate.setField(3, objSrcTxn.szProcCode,
                objSrcTxn.szProcCode.length());
        if (iRetVal == false)
            return acErrMsg;
        szTxnAmt = String.format("%012d", srTxnObject.lTxnAmt
                + srTxnObject.lTipAmt);
        iRetVal = ISOMSGOperate.setField(4, szTxnAmt, szTxnAmt.length());
        if (iRetVal == false)
            return acErrMsg;
        // 交易流水号
        iRetVal = ISOMSGOperate.setField(11,
                String.format("%06d", objSrcTxn.lSTAN), 6);
        if (iRetVal == false)
            return acErrMsg;
        // pos 输入方式
        iRetVal = ISOMSGOperate.setField(22, objSrcTxn.szPOSEntryMode,
                objSrcTxn.szPOSEntryMode.length());
        if (iRetVal == false)
            return acErrMsg;

        if ((8 == srTxnObject.iEntryMode || 1 == srTxnObject.iEntryMode)
                && srTxnObject.szPANSeqNum.length() > 0) {
            iRetVal = ISOMSGOperate.setField(23, srTxnObject.szPANSeqNum,
                    3);
            if (iRetVal == false)
                return acErrMsg;
        }
        iRetVal = ISOMSGOperate.setField(24, objSrcTxn.szNII,
                objSrcTxn.szNII.length());
        if (iRetVal == false)
            return acErrMsg;
        iRetVal = ISOMSGOperate.setField(25, srTxnObject.szServiceCode,
                2);
        if (iRetVal == false)
            return acErrMsg;

        // Track 2 is left out only for entry mode 2.
        if (2 != srTxnObject.iEntryMode) {
            iRetVal = ISOMSGOperate.setField(35, srTxnObject.szTrack2,
                    srTxnObject.szTrack2.length());
            if (iRetVal == false)
                return acErrMsg;

        }

        iRetVal = ISOMSGOperate.setField(41, objSrcTxn.szTID,
                objSrcTxn.szTID.length());
        if (iRetVal == false)
            return acErrMsg;

        iRetVal = ISOMSGOperate.setField(42, objSrcTxn.szMID,
                objSrcTxn.szMID.length());
        if (iRetVal == false)
            return acErrMsg;

        iRetVal = ISOMSGOperate.setField(49, "156", 3);
        if (iRetVal == false)
            return acErrMsg;

        // EMV data goes in here only for entry mode 8.
        if (8 == srTxnObject.iEntryMode) {
            iRetVal = ISOMSGOperate.setField(55, field55, field55.length());
            if (iRetVal == false)
                return acErrMsg;
        }
        szBatchNo = String.format("%06d", objSrcTxn.lBatchNum);
        szInvNum = String.format("%06d", objSrcTxn.lInvNum);
        szFld61Buf = String.format("%s%s%s", szBatchNo, "001", szInvNum);
        iRetVal = ISOMSGOperate.setField(61, szFld61Buf, szFld61Buf.length());
        if (iRetVal == false)
            return acErrMsg;
        // 原交易MTI + 原流水号
        szFld62Buf = String.format("%s%06d%s", srTxnObject.szMTI,
                srTxnObject.lSTAN, "0000000000");
        // Field 62 is the sale MTI, its six-digit STAN and ten zeros: 0200, 000012 and 0000000000
        // make 20 characters.
        iRetVal = ISOMSGOperate.setField(62, szFld62Buf, szFld62Buf.length());
        if (iRetVal == false)
            return acErrMsg;

        // When the card gave no 16-character MAC, sixteen 8s fill field 64.
        if (field64 == null || field64.length() != 16) {
            field64 = "8888888888888888";
        }

        iRetVal = ISOMSGOperate.setField(64, field64, 16);
        if (iRetVal == false)
            return acErrMsg;

        pszISOBuf = ISOMSGOperate.form();
        if (iRetVal == false)
            return acErrMsg;
        return pszISOBuf;
    }

    /**
     * Keypad and cancel handler; the dot button is registered but has no case here, so the
     * watcher's fixed two decimals are the only source of a decimal point.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hrt_home_sale_cancel:
                HYBConnectMethod.getInstance(SaleActivity.this).cancelTransaction();
                finish();
                break;
            case R.id.mpos_sale_button_1:
                setAmt(1);
                break;

            case R.id.mpos_sale_button_2:
                setAmt(2);
                break;
            case R.id.mpos_sale_button_3:
                setAmt(3);
                break;
            case R.id.mpos_sale_button_4:
                setAmt(4);
                break;
            case R.id.mpos_sale_button_5:
                setAmt(5);
                break;
            case R.id.mpos_sale_button_6:
                setAmt(6);
                break;
            case R.id.mpos_sale_button_7:
                setAmt(7);
                break;
            case R.id.mpos_sale_button_8:
                setAmt(8);
                break;
            case R.id.mpos_sale_button_9:
                setAmt(9);
                break;
            case R.id.mpos_sale_button_0:
                setAmt(0);
                break;
            case R.id.mpos_sale_button_clear:
                clearAmt();
                break;

        }

    }

    /**
     * Appends a digit while the sale has not started; the limit of 10 before appending caps the
     * text at 11 characters, e.g. 12345678.90.
     */
    void setAmt(int num) {
        if (button.isClickable() && amText.getText().toString().length() <= 10)
            amText.setText(amText.getText().toString() + num);
    }

    /**
     * Drops the last character, and the watcher then re-reads the digits: 12.34 becomes 12.3,
     * which is 123 cents, shown as 1.23.
     */
    void clearAmt() {
        if (button.isClickable()) {
            int len = amText.getText().toString().length();
            if (len > 0) {
                amText.setText(amText.getText().toString().substring(0, len - 1));
            }
        }
    }

    @Override
    protected void onDestroy() {

        // The password pad is hidden only while the window still has focus; otherwise the case is
        // just logged.
        if (hasWindowFocus())
            CommonMethod.hidePassWdPadView();
        else
            LogUtils.d("onDestroy_hasWindowFocus");


        super.onDestroy();

    }

}
