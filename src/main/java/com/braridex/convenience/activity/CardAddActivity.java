/*
 * Collects a credit card's details on one screen and submits them to the server. Typing the eighth
 * card digit queues a delayed FIND_BANK message, which sends a card-number lookup. Its reply fills
 * in the bank label, paymentLine and the logo. Picking a bank in ChangedBankActivity fills the
 * same fields, and whichever result arrives last wins. The header's OK button runs creditCard(),
 * which validates through check() and posts the JSON request. Every network callback only posts a
 * message to the shared handler, which changes the views on the handler's thread.
 */
package com.braridex.convenience.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.UI.CustomNumberPicker;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexVolleyApi;
import com.braridex.common.util.CommonUtil;
import com.braridex.member.activity.ChangedBankActivity;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.ToastUtil;
import com.braridex.member.utils.cache.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;

/**
 * @notes 添加信用卡
 */
public class CardAddActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_ok;
    private LinearLayout ll_back,ll_payment_day;
    private TextView tv_head;
    private TextView tv_sel_bank,et_bill_date,tv_payment_day,tv_payment_day_title;
    private EditText et_card_own_name, et_credit_line, et_card_num, et_card_expiry_date;
    private ImageView iv_bank;
    private ImageLoader mImageLoader;
    private Switch switch_compat;


    /**
     * SELECT_BANK is the request code for the bank picker, and ADD_CARD_SUCCESS is the result code
     * returned to the caller. The other four are handler message codes, so all six values must
     * stay distinct.
     */
    private final int SELECT_BANK = 9;
    private final int SUCCESS = 10;
    private final int FAILE = 11;
    private final int FIND_BANK_SUCCEESS = 12;
    private final int FIND_BANK = 13;
    private final int ADD_CARD_SUCCESS=14;

    /**
     * paymentLine is set only by the bank picker or the card-number lookup, and check() requires
     * it. The other strings are reread from the views by check() on every submit.
     */
    private String paymentLine, bankName, creditCardNo, cardHolderName, expiryDate, paymentDay, billingDate, creditLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // The layout must be set before any findViewById call below, or those calls find nothing.
        setContentView(R.layout.activity_card_add);
        tv_head = (TextView) findViewById(R.id.tv_head);
        tv_head.setText("添加信用卡");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        // The header's right button acts as the submit button; onClick sends its id to
        // creditCard().
        btn_ok = (Button) findViewById(R.id.btn_head_right);
        btn_ok.setText(getString(R.string.ok));
        btn_ok.setVisibility(View.VISIBLE);
        btn_ok.setOnClickListener(this);

        tv_sel_bank = (TextView) findViewById(R.id.tv_sel_bank);
        tv_sel_bank.setOnClickListener(this);

        et_card_own_name = (EditText) findViewById(R.id.et_card_own_name);
        et_bill_date = (TextView) findViewById(R.id.et_bill_date);
        et_bill_date.setOnClickListener(this);
        et_credit_line = (EditText) findViewById(R.id.et_credit_line);
        et_card_num = (EditText) findViewById(R.id.et_card_num);
        et_card_expiry_date = (EditText) findViewById(R.id.et_card_expiry_date);

        iv_bank = (ImageView) findViewById(R.id.iv_bank);

        ll_payment_day= (LinearLayout) findViewById(R.id.ll_payment_day);

        switch_compat= (Switch) findViewById(R.id.switch_compat);
        tv_payment_day= (TextView) findViewById(R.id.tv_payment_day);
        tv_payment_day.setOnClickListener(this);
        tv_payment_day_title= (TextView) findViewById(R.id.tv_payment_day_title);
        // Both the title and the value open the same payment-day picker.
        tv_payment_day_title.setOnClickListener(this);



        // Look up the issuing bank shortly after the first 8 digits (card BIN) are entered
        et_card_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only reaching exactly 8 characters schedules the lookup, and typing more digits
                // does not cancel it. For example, if "12345678" is typed, a lookup fires 2 s
                // later with the full text. Deleting back below 8 within those 2 s removes the
                // pending message.
                if (et_card_num.getText().toString().trim().length() == 8) {
                    // The delay lets the user keep typing, since the handler reads the field's
                    // text only when the message runs.
                    handler.sendEmptyMessageDelayed(FIND_BANK, 2000l);
                } else if (et_card_num.getText().toString().trim().length() < 8) {
                    handler.removeMessages(FIND_BANK);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        switch_compat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hiding the row is not the only effect: creditCard() sends paymentDay only while
                // this switch is checked.
                if(isChecked) ll_payment_day.setVisibility(View.VISIBLE);
                else ll_payment_day.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initData() {
        mImageLoader = ImageLoader.getInstance(this);
    }

    /**
     * Copies every field into the shared strings, then tests them in a fixed order: limit, card
     * length, bank, holder name, expiry. It shows a toast for the first failure only and returns
     * false. On success it returns true and leaves expiryDate reordered for the request.
     */
    private boolean check() {
        boolean b = false;
        creditCardNo = et_card_num.getText().toString();
        cardHolderName = et_card_own_name.getText().toString();
        billingDate = et_bill_date.getText().toString();
        creditLimit = et_credit_line.getText().toString();
        expiryDate = et_card_expiry_date.getText().toString();
        paymentDay=tv_payment_day.getText().toString();
        bankName = tv_sel_bank.getText().toString();


        // BigInteger compares digit strings of any length without overflow, and an empty limit is
        // allowed. For example, "1000000" passes and "1000001" is rejected.
        if (!TextUtils.isEmpty(creditLimit) && new BigInteger(creditLimit).compareTo(BigInteger.valueOf(1000000)) > 0) {
            ToastUtil.shortShow(this, "信用卡额度最高100w");
        } else if (TextUtils.isEmpty(creditCardNo) || creditCardNo.length() < 13 || creditCardNo.length() > 19) {
            ToastUtil.shortShow(this, "卡号必须为13-19位");
        } else if (TextUtils.isEmpty(paymentLine) || TextUtils.isEmpty(bankName) || "选择发卡行".equals(bankName)) {
            ToastUtil.shortShow(this, "请选择发卡银行");
        } else if (TextUtils.isEmpty(cardHolderName.trim())) {
            ToastUtil.shortShow(this, "请输入持卡人姓名");
        } else if (TextUtils.isEmpty(expiryDate) || expiryDate.length() < 4) {
            ToastUtil.shortShow(this, "请输入有效的卡有效期");
        } else {
            LogUtils.d("expiryDate.substring(1, 3)==" + expiryDate.substring(2, 4) + "," + expiryDate.substring(0, 2));
            // Swaps the two character pairs; for example, "0827" becomes "2708".
            expiryDate = expiryDate.substring(2, 4) + expiryDate.substring(0, 2);
            LogUtils.d("expiryDate==" + expiryDate);
            b = true;
        }
        return b;
    }

    //信用卡
    private void creditCard() {
        // Nothing is sent unless check() passes, and check() also refreshes every field value used
        // to build the request.
        LogUtils.d("creditCard");

        if (check()) {
            // The dialog is closed by the handler, which hides it on every message it receives.
            showProgressDialog("");

            JSONObject jsonObject = new JSONObject();
            try {
                // The user id comes from the "merchantID" key stored in shared preferences.
                jsonObject.put("userId", SharedPreferencesUtil.getInstance(this).getKey("merchantID"));
                jsonObject.put("cardNo", creditCardNo);
                jsonObject.put("bankName", bankName);
                jsonObject.put("cnaps", paymentLine);
                jsonObject.put("userName", cardHolderName);
                jsonObject.put("expiryDate", expiryDate);

                if(!TextUtils.isEmpty(billingDate)){
                    // Strips the picker's wrapper text, so "每月15日" is sent as "15". An unpicked
                    // bill date is sent as an empty string.
                    jsonObject.put("billDay", billingDate.replace("每月","").replace("日",""));
                }else{
                    jsonObject.put("billDay","");
                }

                // The paymentDay key is left out entirely when the switch is off.
                if(switch_compat.isChecked()){
                    jsonObject.put("paymentDay",paymentDay.replace("每月","").replace("日",""));
                }

                jsonObject.put("creditLimit", TextUtils.isEmpty(creditLimit) ? "" : creditLimit);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The callbacks touch no views; they post SUCCESS with the response, or FAILE, to the
            // handler.
            BrariDexVolleyApi.insertCreditCardInfo(this, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtils.d("creditCard==" + response);
                    Message message = new Message();
                    message.what = SUCCESS;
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sel_bank:
                CommonUtil.hideInput(this);
                Intent intent = new Intent(this, ChangedBankActivity.class);
                // The chosen bank comes back through onActivityResult under SELECT_BANK.
                startActivityForResult(intent, SELECT_BANK);
                break;
            case R.id.et_bill_date:

                // The picker offers only days 1 to 28, labelled "每月1日" through "每月28日".
                String[] date = new String[28];
                for (int i = 0; i < date.length; i++) {
                    date[i] = "每月" + (i + 1) + "日";
                }

                final CustomNumberPicker npView = new CustomNumberPicker(CardAddActivity.this, date);
                new AlertDialog.Builder(CardAddActivity.this)
                        .setTitle(getString(R.string.bill_date))
                        .setView(npView)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Shows the picker's chosen text; creditCard() later strips the
                                // wrapper to get the number.
                                et_bill_date.setText(npView.getDate());
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create().show();
                break;
            case R.id.tv_payment_day_title:
            case R.id.tv_payment_day:
                // Uses the same 28-day list as the bill-date picker; the choice is sent only if
                // the switch is on.
                String[] date1 = new String[28];
                for (int i = 0; i < date1.length; i++) {
                    date1[i] = "每月" + (i + 1) + "日";
                }

                final CustomNumberPicker npView1 = new CustomNumberPicker(CardAddActivity.this, date1);
                new AlertDialog.Builder(CardAddActivity.this)
                        .setTitle(getString(R.string.pay_bill_caution_time))
                        .setView(npView1)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                tv_payment_day.setText(npView1.getDate());
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create().show();
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_head_right:
                creditCard();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of the picker, leaves the current
        // bank unchanged.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case SELECT_BANK:
                    // Reads the extras "BankName", "paymentLine" and "BankImage". This replaces
                    // whatever an earlier card-number lookup set.
                    bankName = data.getStringExtra("BankName");
                    tv_sel_bank.setText(bankName);
                    paymentLine = data.getStringExtra("paymentLine");
                    String imagrurl = data.getStringExtra("BankImage");
                    iv_bank.setVisibility(View.VISIBLE);
                    mImageLoader.DisplayImage(imagrurl, iv_bank, false);
                    break;
                default:
                    break;
            }
    }

    /**
     * Builds the lookup request body: the card text under "cardBin" and the agent id as a string.
     */
    private JSONObject uploadInformation(String cardNu) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("cardBin", cardNu);
            jobj.put("agent_id", Constant.AGENT_ID + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }

    /**
     * Called only from the handler's FIND_BANK case, with the whole card-number text.
     */
    private void toFindTheBank(String bacrTypenu) {
        BrariDexVolleyApi.getBinBnak(CardAddActivity.this, uploadInformation(bacrTypenu), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Message message = new Message();
                message.what = FIND_BANK_SUCCEESS;
                message.obj = response;
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A lookup failure reuses FAILE, so the user sees the same poor-network toast as a
                // failed submit.
                handler.sendEmptyMessage(FAILE);
            }
        });
    }

    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity.
     * Because of that, the network callbacks can hand it view updates. hideProgressDialog() runs
     * for every message, including FIND_BANK and lookup replies.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();
            switch (msg.what) {
                case SUCCESS:
                    try {
                        // msg.obj holds the response object and is reparsed from its string form.
                        // A missing "status" or "message" key throws, and the exception is caught,
                        // so no toast appears.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        ToastUtil.shortShow(CardAddActivity.this, message);
                        // The server's message is shown whatever the status. Only "0" closes the
                        // screen, and it returns ADD_CARD_SUCCESS rather than RESULT_OK.
                        if ("0".equals(status)) {
                            CardAddActivity.this.setResult(ADD_CARD_SUCCESS);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case FAILE:
                    ToastUtil.shortShow(CardAddActivity.this, getString(R.string.poor_network));
                    break;
                case FIND_BANK_SUCCEESS:
                    try {
                        JSONObject response = new JSONObject(msg.obj.toString());
                        LogUtils.d("FIND_BANK_SUCCEESS==" + response);
                        // optString returns an empty string when "status" is missing, so a reply
                        // without it takes the else branch.
                        String status = response.optString("status");
                        if ("0".equals(status)) {
                            iv_bank.setVisibility(View.VISIBLE);
                            // Only the label is set here, not the bankName field. check() rereads
                            // bankName from tv_sel_bank, so the label's text is what gets
                            // submitted.
                            paymentLine = response.optString("paymentLine");
                            String paymentBank = response.optString("paymentBank");
                            tv_sel_bank.setText(paymentBank);

                            String imagrurl = response.optString("paymentBankImg");
                            mImageLoader.DisplayImage(imagrurl, iv_bank, false);
                        } else {
                            iv_bank.setVisibility(View.GONE);
                            tv_sel_bank.setText(getString(R.string.select_bank));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case FIND_BANK:
                    // This runs 2 s after the eighth character and sends the text as it is at that
                    // moment.
                    toFindTheBank(et_card_num.getText().toString());
                    break;
            }
        }
    };

}
