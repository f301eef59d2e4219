/*
 * Lets the user confirm the stored identity of an account and submit it with a bank card read from
 * a card reader. On start, initData calls getinfo to fetch the holder's name and ID number by the
 * stored mid; a failure there closes the screen. Tapping the card field starts a zero-amount swipe
 * whose outcome comes back as messages to handler, which fills in the card number and expiry. The
 * submit button runs prepareToSubmit, then a confirm dialog, then submitVerification, which opens
 * IdentityVerificationResult. isSwipeCard is shared by onClick, handler and onKeyDown so back
 * cancels a running swipe instead of leaving the screen.
 */
package com.braridex.hrtpayment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexAsyncHttp;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.utils.BankIDVerification;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdentityVerificationStart extends BaseActivity implements View.OnClickListener {
    /**
     * Shows the expiry in the order handler writes it, first and last character pairs swapped from
     * the card's value; packageParam undoes that swap when submitting.
     */
    private EditText tv_exp;
    private Button verification;
    private TextView tv_card, tv_name, tv_id, et_card;
    /**
     * Set to true just before swipeOrInsertCard starts and cleared by any non-SHOW_MESSAGE
     * message, so it is true only while a swipe is in progress.
     */
    private boolean isSwipeCard = false;
    /**
     * Raw card number and expiry from the latest read; the form fields, not these, are what gets
     * submitted.
     */
    private String pan, exp;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the activity and can update views directly; the reader reports through it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // SHOW_MESSAGE is ignored entirely: it neither clears isSwipeCard nor hides the
            // progress dialog, so the swipe is still treated as running.
            if (msg.what != PubString.SHOW_MESSAGE) {
                LogUtils.dking("what = " + msg.what);
                // Any other message ends the swipe, so back and the back button finish the screen
                // again instead of sending TRANS_CANCEL.
                isSwipeCard = false;
                hideProgressDialog();
                switch (msg.what) {
                    case PubString.READ_CARD_COMPLETE:
                    // Both codes are handled the same way: the card data is fetched from the
                    // reader, not taken from the message.
                    case PubString.EMV_AND_PASSWORD_COMPLETE: // 读取到卡片数据
                        DataFromCard info = HYBConnectMethod.getInstance(IdentityVerificationStart.this).getDataFromCard();
                        pan = info.pan;
                        exp = info.expDate;
                        // A number shorter than 10 or an expiry shorter than 4 leaves the form
                        // unchanged and skips super.handleMessage through the early return.
                        if (pan == null || pan.length() < 10 || exp == null || exp.length() < 4) {
                            Toast.makeText(IdentityVerificationStart.this, "卡片信息读取失败,请重新获取", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            et_card.setText(pan);
                            if (exp != null && exp.length() >= 4)
                                tv_exp.setText(exp.substring(2, 4) + exp.substring(0, 2));
                        }
                        break;

                    case PubString.TRANS_CANCEL: // 取消刷卡
                        // Reached from the back key or back button while a swipe is running;
                        // isSwipeCard is already false by now, so a second back press finishes the
                        // screen.
                        HYBConnectMethod.getInstance(IdentityVerificationStart.this).cancelTransaction();
                        break;
                    case 114: // 卡片解析失败
                        Toast.makeText(IdentityVerificationStart.this, R.string
                                .card_parse_error, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CANCELED);
                        finish();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }

        ;
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_verification_start);
        verification = (Button) findViewById(R.id.mpos_verification_start_btn);
        tv_card = (TextView) findViewById(R.id.mpos_verification_start_btn_card_info);
        tv_name = (TextView) findViewById(R.id.mpos_verification_start_name);
        tv_id = (TextView) findViewById(R.id.mpos_verification_start_id);
        tv_exp = (EditText) findViewById(R.id.mpos_verification_start_exp);
        et_card = (TextView) findViewById(R.id.mpos_verification_start_card);
        ((TextView) findViewById(R.id.tv_head)).setText(R.string.id_verification);


        // The back button, the submit button and the card field all share this activity's onClick.
        findViewById(R.id.ll_back).setOnClickListener(this);
        verification.setOnClickListener(this);
        tv_card.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        getinfo();
    }


    /**
     * Loads the name and ID number for the stored mid into the read-only fields that
     * prepareToSubmit later checks. The first element of obj.rows is used, so an empty rows array
     * throws, lands in the catch and closes the screen with the network message, as does a success
     * flag of false or any HTTP failure.
     */
    private void getinfo() {
        RequestParams params = new RequestParams();
        params.put("mid", SharedPreferencesUtil.getInstance(getApplicationContext())
                .getKey("mid"));

        showProgressDialog("");
        BrariDexAsyncHttp.uploadFiles_post(this, Constant.queryCertInfo(),
                params,
                new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {
                    @Override
                    public void onSuccess(String result) {
                        hideProgressDialog();
                        JSONObject json;
                        try {
                            json = new JSONObject(result);
                            Boolean flag = json.getBoolean("success");
                            String msg = json.getString("msg");

                            if (flag) {
                                if (json.has("obj")) {
                                    String obj = json.getString("obj");
                                }

                                JSONArray jsonArray = json.getJSONObject("obj")
                                        .getJSONArray("rows");
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String name = jsonObject.getString("bankAccName");
                                String id = jsonObject.getString("legalNum");
                                tv_name.setText(name);
                                tv_id.setText(id);
                            } else {
                                Toast.makeText(IdentityVerificationStart.this, msg, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (Exception e) {
                            Toast.makeText(IdentityVerificationStart.this, getString(R.string
                                    .poor_network), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailed(String result) {
                        hideProgressDialog();
                        Toast.makeText(IdentityVerificationStart.this, getString(R.string
                                .poor_network), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }


    /**
     * Returns true only when every check passes, in this order: name and ID present, ID of 15 or
     * 18 characters, age, card fields present, expiry of exactly 4 characters, card number
     * accepted by BankIDVerification. The first failing check shows its toast and returns false.
     */
    private boolean prepareToSubmit() {
        boolean flag = false;

        String id = tv_id.getText().toString();
        Date date = new Date();
        if (CommonMethod.isEmpty(tv_name.getText().toString()) || CommonMethod.isEmpty(id) ||
                (id.length() != 18 && id.length() != 15)) {
            Toast.makeText(this, "身份信息有误,请在\"设备激活\"中修改信息", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Only 18-character IDs get the age check: the four characters at positions 6 to 9
                // are read as a year and subtracted from the current year, so a difference of 12
                // is rejected and 13 passes.
                if (id.length() == 18 && (date.getYear() + 1900 - Integer.parseInt(id
                        .substring(6, 10))) < 13) {
                    Toast.makeText(this, "持卡人应大于13岁", Toast.LENGTH_SHORT).show();
                    return flag;
                }
            } catch (Exception e) {
                // A non-numeric year slice fails parseInt and rejects the form with no toast.
                return flag;
            }
            if (CommonMethod.isEmpty(tv_exp.getText().toString()) || CommonMethod
                    .isEmpty(et_card.getText().toString())) {
                Toast.makeText(this, "请刷卡获取信用卡信息", Toast.LENGTH_SHORT).show();
            } else if (!CommonMethod.isEmpty(tv_exp.getText().toString()) && tv_exp.length() !=
                    4) {
                Toast.makeText(this, "有效期格式错误", Toast.LENGTH_SHORT).show();
            } else if (!BankIDVerification.checkBankCard(et_card.getText().toString().trim())) {
                Toast.makeText(this, "银行卡输入有误", Toast.LENGTH_SHORT).show();
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Finishes this screen after starting the result screen, so back from the result does not
     * return here.
     */
    private void redirectToResult(boolean success, String msg) {
        Intent intent = new Intent(this, IdentityVerificationResult.class);
        intent.putExtra("success", success);
        intent.putExtra("message", msg);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the submission from the visible fields plus the stored loginNumber and mid; it
     * assumes prepareToSubmit has already ensured the expiry has 4 characters, otherwise substring
     * throws.
     */
    private RequestParams packageParam() {
        RequestParams params = new RequestParams();
        params.put("username", SharedPreferencesUtil.getInstance(this).getKey("loginNumber"));
        params.put("mid", SharedPreferencesUtil.getInstance(this).getKey("mid"));
        params.put("legalNum", tv_id.getText().toString());
        params.put("bankAccName", tv_name.getText().toString());
        params.put("bankAccNo", et_card.getText().toString());
        String exp = tv_exp.getText().toString().trim();
        // Reverses the display swap and prefixes "20": a field showing "3412" is sent as "201234".
        params.put("accnoExpdate", "20" + exp.substring(2, 4) + exp.substring(0, 2));
        return params;
    }

    /**
     * Mirrors the back-button branch of onClick; returning false reports the key as not consumed
     * after the screen has been finished or the cancel posted.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSwipeCard) {
                // Cancellation goes through handler so the flag is cleared and the progress dialog
                // hidden in the same place as other swipe outcomes.
                handler.sendEmptyMessage(PubString.TRANS_CANCEL);
            } else
                finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Adds a confirmation step between a passing prepareToSubmit and the network call; only the
     * positive button submits.
     */
    private void checkSubmit() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.hint);
        dialog.setMessage("您只有三次认证机会,确定提交认证吗?");
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitVerification();
            }
        });
        dialog.show();
    }

    private void submitVerification() {
        showProgressDialog("");
        // packageParam is evaluated here, before the request is sent, so the fields are read at
        // confirmation time.
        BrariDexAsyncHttp.uploadFiles_post(this, Constant.verification(),
                packageParam(),
                new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {
                    @Override
                    public void onSuccess(String result) {
                        hideProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            Boolean flag = jsonObject.getBoolean("success");
                            String msg = jsonObject.getString("msg");
                            // Any parseable reply goes to the result screen, with the server's
                            // success flag and message passed through whether the flag is true or
                            // false.
                            redirectToResult(flag, msg);
                        } catch (Exception e) {
                            hideProgressDialog();
                            // Parse and network failures keep this screen open with the form
                            // filled, so the user can confirm and submit again.
                            Toast.makeText(IdentityVerificationStart.this, "数据异常,请重试",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(String result) {
                        hideProgressDialog();
                        Toast.makeText(IdentityVerificationStart.this, getString(R.string
                                .poor_network), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                if (isSwipeCard) {
                    handler.sendEmptyMessage(PubString.TRANS_CANCEL);
                } else
                    finish();
                break;
            case R.id.mpos_verification_start_btn_card_info:
                // When the reader is not connected, the sign-in screen is opened and a reconnect
                // is attempted, but no swipe starts; the user has to tap the card field again.
                if (!HYBConnectMethod.getInstance(this).connect()) {
                    Intent intent = new Intent(this, ProxySignInActivity.class);
                    startActivity(intent);
                    HYBConnectMethod.getInstance(this).connect();
                    break;
                }

                // Describes a transaction of type 1 with a twelve-digit all-zero amount and the
                // current date and time, given to the reader before the swipe starts.
                PosTransactionInfo info = new PosTransactionInfo();
                Date dt = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                info.transType = 1;
                info.stanNUM = PubString.getParamValue(this, 2, 0);

                info.transAmt = "000000000000";
                info.transDate = sdf.format(dt);
                SimpleDateFormat sdf1 = new SimpleDateFormat("HHmmss");
                info.transTime = sdf1.format(dt);
                HYBConnectMethod.getInstance(this).setTransactionInfo(info);
                // Set before the swipe begins so that a back press during the read is turned into
                // TRANS_CANCEL.
                isSwipeCard = true;
                showProgressDialog(getString(R.string.swipe_card));
                HYBConnectMethod.getInstance(this).swipeOrInsertCard(handler);
                break;
            case R.id.mpos_verification_start_btn:
                // The confirm dialog appears only when every form check passes; a failing check
                // has already shown its own toast.
                if (prepareToSubmit()) {
                    checkSubmit();
                }
                break;
            default:
                break;
        }
    }
}
