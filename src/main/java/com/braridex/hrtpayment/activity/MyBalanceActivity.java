/*
 * Shows a wallet's balance, in-transit amount and withdrawable amount, all passed in as Intent
 * extras, and lets the user withdraw part or all of the withdrawable amount. A withdrawal is first
 * validated, then starts a bank-card lookup and opens a confirmation dialog; the dialog can pick
 * another card through MyBankBookActivity and sends the withdrawal when submitted. A switch turns
 * an automatic balance transfer on or off after a confirm dialog and a server call. The shared
 * uploadFailed flag lets the code flip the switch itself without opening another dialog. Replies
 * from the three HTTP calls come back through Handlers that hide the progress dialog and parse the
 * JSON.
 */
package com.braridex.hrtpayment.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexHttpApi;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBalanceActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private String bankCard;
    private String bankCardName;
    private String curAmt;
    private String balance;
    private String noaccmoney;
    private int interest;
    /**
     * Locale.US keeps '.' as the decimal separator on every device, which both the text watcher
     * (it strips '.') and Double.parseDouble rely on.
     */
    private DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
    private String mid;
    private String msg;
    private String status;
    /**
     * Indexed by approvalStatus; only indices 1, 3 and 4 have text, so 0 and 2 show an empty
     * label.
     */
    private String[] state = {"","待审核","","退回","审核通过"};
    private boolean rtnStatus;
    private String amount;
    private Switch switch_interest;
    private AlertDialog builderNotice;
    private View viewNotice;
    private EditText amt;
    /**
     * Toggled on every onTextChanged call so the call triggered by the watcher's own setText is
     * skipped.
     */
    private boolean changed;
    private int approvalStatus;
    private TextView tv_approvalStatus;
    private TextView cash;
    private String onWayMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_balance);
        findViewById(R.id.bt_withdraw_cash).setOnClickListener(this);
        findViewById(R.id.all_bt_withdraw_cash).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        switch_interest = (Switch) findViewById(R.id.switch_interest);
        tv_approvalStatus = (TextView) findViewById(R.id.tv_approvalStatus);
        switch_interest.setOnCheckedChangeListener(this);
        amt = (EditText) findViewById(R.id.et_import_moneys);
        amt.addTextChangedListener(new MyTextChangeListener());
        cash = (TextView) findViewById(R.id.withdraw_cash_balance);
    }

    @Override
    protected void initData() {

        mid = SharedPreferencesUtil.getInstance(this).getKey("mid");
        curAmt = getIntent().getStringExtra("curAmt");
        balance = getIntent().getStringExtra("balance");
        // When the extras are missing, interest defaults to 1 (switch off) and approvalStatus
        // defaults to 0 (empty label).
        interest = getIntent().getIntExtra("interest", 1);
        approvalStatus = getIntent().getIntExtra("approvalStatus", 0);
        noaccmoney = getIntent().getStringExtra("noaccmoney");
        // curAmt and balance are formatted in order, so one failure skips the other and both fall
        // back to "0.00". onWayMoney is formatted separately and keeps its earlier value on failure.
        try {

            curAmt = df.format(Double.parseDouble(curAmt));
            balance = df.format(Double.parseDouble(balance));
        } catch (Exception e) {
            e.printStackTrace();
            curAmt = "0.00";
            balance = "0.00";
        }
        try {
            onWayMoney = df.format(Double.parseDouble(noaccmoney));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.my_balance)).setText(balance);
        ((TextView) findViewById(R.id.my_balance_noaccmoney)).setText(onWayMoney);
        cash.setText(curAmt);

        // uploadFailed is set before setChecked(true) so that, if this call changes the switch,
        // onCheckedChanged consumes the change without opening the confirm dialog.
        if (interest == 0) {
            uploadFailed = true;
            switch_interest.setChecked(true);
        } else {
            switch_interest.setChecked(false);
        }

        // The range check keeps state[approvalStatus] inside the five-element array; values
        // outside 0..4 leave the label unchanged.
        if (approvalStatus <= 4 && approvalStatus >= 0) {
            tv_approvalStatus.setText(state[approvalStatus]);
        }
        // A status of 1 makes the switch unclickable; handleAutoAssetResponse sets the same lock
        // after a failed change.
        if (approvalStatus == 1 ) {
            switch_interest.setClickable(false);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.bt_withdraw_cash:
                // The typed amount has already been reformatted by MyTextChangeListener to two
                // decimals, for example "12.34".
                amount = ((EditText) findViewById(R.id.et_import_moneys)).getText().toString();
                if (perpareForWithDrawCash()) {
                    showProgressDialog("");
                    // The lookup is issued first and createDialog runs right after it, building
                    // viewNotice, which handleQueryBankCard later writes the card's last four
                    // digits into.
                    BrariDexHttpApi.queryBankCardName(this, packageQueryWalletInfo(), queryBankCardNameHandler);
                    createDialog(amount);

                }
                break;
            case R.id.all_bt_withdraw_cash:
                // The withdraw-all button takes the amount from the withdrawable label, so it
                // always passes the upper-bound check unless that text fails to parse.
                amount = ((TextView) findViewById(R.id.withdraw_cash_balance)).getText().toString();
                if (perpareForWithDrawCash()) {
                    showProgressDialog("");
                    BrariDexHttpApi.queryBankCardName(this, packageQueryWalletInfo(), queryBankCardNameHandler);
                    createDialog(amount);
                }
                break;
        }

    }

    /**
     * Returns true only when amount parses and lies in (0, withdrawable]. A parse failure, for
     * example on empty text, reaches the catch and shows the same hint toast.
     */
    private boolean perpareForWithDrawCash() {

        boolean ok = false;
        try {
            double lamount = Double.parseDouble(amount);
            double lcurAmt = Double.parseDouble(((TextView) findViewById(R.id.withdraw_cash_balance)).getText()
                    .toString().trim());
            // With "100.00" withdrawable, "100.00" passes while "0.00" and "100.01" fail.
            if (CommonMethod.isEmpty(amount)
                    || lamount <= 0
                    || lamount > lcurAmt) {
                Toast.makeText(this, R.string.input_withdraw_hint, Toast.LENGTH_SHORT).show();
                return ok;
            }
            ok = true;
        } catch (Exception e) {

            Toast.makeText(this, R.string.input_withdraw_hint, Toast.LENGTH_SHORT).show();
            return ok;
        }
        return ok;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {

            case R.id.switch_interest:
                // uploadFailed true means the code flipped the switch itself; the else branch
                // clears the flag and skips the dialog for that one change.
                if (!uploadFailed) {
                    // isChecked is the switch's new state, so unchecking asks whether to turn the
                    // transfer off, with a review time of up to 24 hours.
                    if (!isChecked) {
                        msg = "关闭余额转入小金库?此操作最长审核时间为24小时";
                    } else {
                        msg = "开启余额转入小金库?";
                    }
                    new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The positive button is labeled as cancel; it flips the
                                    // switch back, and setting uploadFailed first keeps that flip
                                    // from opening another dialog.
                                    uploadFailed = true;
                                    switch_interest.setChecked(!switch_interest.isChecked());
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RequestParams params = new RequestParams();
                            String ifauto = "1";
                            // The switch already holds the new state here: checked sends ifauto
                            // "0", unchecked sends "1".
                            if (switch_interest.isChecked()) {
                                ifauto = "0";
                            }
                            params.put("mid", SharedPreferencesUtil.getInstance(MyBalanceActivity.this).getKey("mid"));
                            params.put("ifauto", ifauto);
                            showProgressDialog("");
                            BrariDexHttpApi.updateAutoToAsset(MyBalanceActivity.this, params, autoAsset);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog with back or an outside touch reverts the
                            // switch just like the cancel button.
                            uploadFailed = true;
                            switch_interest.setChecked(!switch_interest.isChecked());
                        }
                    }).create().show();
                } else {
                    // Resetting here limits the suppression to exactly one programmatic change.
                    uploadFailed = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set to true just before each programmatic setChecked on the switch, and read and cleared by
     * onCheckedChanged.
     */
    private boolean uploadFailed;

    /**
     * Builds a new confirmation dialog on each withdraw tap and stores it in builderNotice and
     * viewNotice, which the card lookup and onActivityResult update later.
     */
    private void createDialog(String importmoney) {
        // 动态创建一个提现确认提示框
        builderNotice = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        builderNotice.setTitle("提示：");
        viewNotice = (inflater.inflate(R.layout.activity_change_bankcard, null));
        ((TextView) viewNotice.findViewById(R.id.public_money)).setText("提现金额：" + importmoney);
        Button submit = (Button) viewNotice.findViewById(R.id.btn_public_voice_submit);
        viewNotice.findViewById(R.id.rl_change_bankcard).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 1 with flag 3 starts card selection; onActivityResult handles the
                // result only for that code.
                Intent intent = new Intent(MyBalanceActivity.this, MyBankBookActivity.class);
                intent.putExtra("flag", 3);
                startActivityForResult(intent, 1);

            }
        });
        // 设置按钮监听

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgressDialog("");
                // The withdrawal uses bankCardName and amount as they are when submit is tapped,
                // so a card picked in between replaces the one from the lookup.
                BrariDexHttpApi.withdrawcash(MyBalanceActivity.this, packageAssetList(), withdrawCashHandler);
                builderNotice.dismiss();
            }
        });

        Button cancel = ((Button) viewNotice.findViewById(R.id.btn_public_voice_cancel));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builderNotice.dismiss();
            }
        });
        builderNotice.setView(viewNotice);
        builderNotice.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 选择银行卡绑定回调
         */
        if (resultCode == RESULT_OK && requestCode == 1) {
            // The full account number is kept for the withdrawal request; only its last four
            // characters are shown.
            bankCardName = data.getExtras().getString("bankCard");
            // Takes the last four characters, for example substring(12, 16) for a 16-character
            // number; the number must have at least four characters.
            bankCard = bankCardName.substring(bankCardName.length() - 4, bankCardName.length());
            Log.i("lyj", "****" + bankCard + ".....");
            String bankBranch = data.getExtras().getString("bankBranch");

            ((TextView) viewNotice.findViewById(R.id.public_voice)).setText(bankBranch + "  尾号  " + bankCard);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends only the stored member id, which is all the card lookup uses.
     */
    private RequestParams packageQueryWalletInfo() {
        RequestParams params = new RequestParams();
        params.put("mid", SharedPreferencesUtil.getInstance(this).getKey("mid"));
        return params;
    }

    /**
     * Sends the full account number and the amount string exactly as it was validated.
     */
    private RequestParams packageAssetList() {
        RequestParams params = new RequestParams();
        params.put("mid", SharedPreferencesUtil.getInstance(this).getKey("mid"));
        params.put("bankAccNo", bankCardName);
        params.put("money", amount);
        return params;
    }

    /**
     * Parses success and msg. On success, a present "obj" replaces both with its "lag" and "info"
     * fields, so the nested result decides the outcome. Any JSONException becomes a failure with a
     * retry message.
     */
    private void handleWithdrawCash(String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            rtnStatus = jsonObject.getBoolean("success");
            msg = jsonObject.getString("msg");
            if (rtnStatus) {
                String objString = null;
                if (jsonObject.has("obj")) {
                    objString = jsonObject.getString("obj");
                }
                if (objString == null) {
                } else {
                    rtnStatus = jsonObject.getJSONObject("obj").getBoolean("lag");
                    msg = jsonObject.getJSONObject("obj").getString("info");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            rtnStatus = false;
            msg = "数据异常,请重试";
        }
        // The message is shown whether the withdrawal succeeded or failed; errorHandler skips only
        // an empty one.
        errorHandler(msg);

        if (rtnStatus) {
            try {
                // The withdrawable figure is reduced on the device: "100.00" minus "30.5" gives
                // 69.5, shown as "69.50". A negative result is clamped to 0.00, and a parse
                // failure shows an error toast and closes the screen.
                double remain = Double.parseDouble(curAmt) - Double.parseDouble(amount);
                if (remain < 0) {
                    remain = 0.0;
                }
                curAmt = df.format(remain);
                cash.setText(curAmt);
            } catch (Exception e) {
                msg = "数据异常,请重试";
                errorHandler(msg);
                finish();
            }
        }
    }

    /**
     * Fills in the card for the confirmation dialog from the first row of obj.rows. An empty or
     * malformed reply throws JSONException and leaves the dialog without a card tail.
     */
    private void handleQueryBankCard(String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            rtnStatus = jsonObject.getBoolean("success");
            JSONArray jsonArray = jsonObject.getJSONObject("obj").getJSONArray("rows");
            // bankCardName is taken before success is checked, so it is replaced even when the
            // text is not updated.
            bankCardName = jsonArray.getJSONObject(0).getString("bankAccNo");
            if (rtnStatus) {
                bankCard = bankCardName.substring(bankCardName.length() - 4, bankCardName.length());
                ((TextView) viewNotice.findViewById(R.id.public_voice)).setText("尾号  " + bankCard);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * Shows a toast only for non-null, non-empty text.
     */
    private void errorHandler(String msg) {
        if (msg == null || msg.equals("")) {
        } else {
            Toast.makeText(MyBalanceActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each of the three Handlers hides the progress dialog first, so any message value clears it,
     * and only HTTP_OK and HTTP_ERR are acted on.
     */
    private Handler withdrawCashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();
            switch (msg.what) {
                case BrariDexHttpApi.HTTP_OK:
                    handleWithdrawCash(msg.getData().getString(BrariDexHttpApi.HTTP_RESULT, ""));
                    break;
                case BrariDexHttpApi.HTTP_ERR:
                    errorHandler(getString(R.string.poor_network));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Handler queryBankCardNameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();
            switch (msg.what) {
                case BrariDexHttpApi.HTTP_OK:
                    handleQueryBankCard(msg.getData().getString(BrariDexHttpApi.HTTP_RESULT, ""));
                    break;
                case BrariDexHttpApi.HTTP_ERR:
                    errorHandler(getString(R.string.poor_network));
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private Handler autoAsset = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();
            switch (msg.what) {
                case BrariDexHttpApi.HTTP_OK:
                    handleAutoAssetResponse(msg.getData().getString(BrariDexHttpApi.HTTP_RESULT, ""));
                    break;
                case BrariDexHttpApi.HTTP_ERR:
                    errorHandler(getString(R.string.poor_network));
                    // A network failure reverts the switch to its state before the confirm, using
                    // uploadFailed so no dialog opens.
                    uploadFailed = true;
                    switch_interest.setChecked(!switch_interest.isChecked());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reads obj.result and obj.info. A parse failure counts as a failed change with a retry
     * message.
     */
    private void handleAutoAssetResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            rtnStatus = jsonObject.getJSONObject("obj").getBoolean("result");
            msg = jsonObject.getJSONObject("obj").getString("info");
        } catch (JSONException e) {
            e.printStackTrace();
            rtnStatus = false;
            msg = "修改失败,请重试";
        }
        // On failure the switch is reverted, the label shows state[1] and the switch becomes
        // unclickable, the same lock initData applies for approvalStatus 1.
        if (!rtnStatus) {
            errorHandler(msg);
            uploadFailed = true;
            switch_interest.setChecked(!switch_interest.isChecked());
            tv_approvalStatus.setText(state[1]);
            switch_interest.setClickable(false);
        } else {
            errorHandler(msg);
        }
    }

    /**
     * Treats the input as cents typed from the right: each edit removes the '.', reads the digits
     * as an integer and shows it divided by 100.
     */
    private class MyTextChangeListener implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // setText below re-triggers this callback; the flag skips that second call
            if (changed) {
                changed = !changed;
                return;
            }
            changed = !changed;
            // Typing "2" after "0.01" gives "0.012", then "0012", then 12, then "0.12". Deleting
            // from "0.12" gives "0.1", then 1, then "0.01". Text that does not parse, such as more
            // digits than an int holds, resets the field to "0.00".
            String highPrice = s.toString().replace(".", "");
            int price = 0;
            try {
                price = Integer.parseInt(highPrice);
            } catch (NumberFormatException e) {

            }
            // Moving the cursor to the end keeps the next digit appended after the reformatted
            // text.
            amt.setText(df.format(price / 100.0));
            amt.setSelection(amt.getText().length());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
