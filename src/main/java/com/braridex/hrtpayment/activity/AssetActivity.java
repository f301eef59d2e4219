/*
 * Shows asset and income figures passed in through the launching Intent, and withdraws either a
 * typed amount or the whole displayed balance. Both withdraw buttons check the amount against the
 * balance label, start a bank-card lookup and build the confirmation dialog right away. The
 * Handlers deliver their results only after onClick returns, so viewNotice already exists when the
 * lookup fills in the card tail. The dialog's submit button sends mid, bankCardName and amount. On
 * success the balance label is lowered locally instead of being fetched again. amount, asset,
 * bankCardName and viewNotice are fields shared across these steps.
 */
package com.braridex.hrtpayment.activity;

import android.app.AlertDialog;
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
import android.widget.EditText;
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

/**
 * 资产管理
 *
 */
public class AssetActivity extends BaseActivity implements View.OnClickListener {
    private AlertDialog builderNotice;
    private EditText amt;
    private TextView currentAsset;
    private String status;
    /**
     * Written by handleWithdrawAsset and then passed to errorHandler; it is separate from the
     * Message parameters of the handlers.
     */
    private String msg;
    private String mid;
    private String amount;
    private String asset;
    private String dinterest;
    private String sinterest;
    private String interestrate;
    private String wanEarning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_cashbox);
        amt = (EditText) findViewById(R.id.et_import_moneys);
        amt.addTextChangedListener(new MyTextChangeListener());
        currentAsset = (TextView) findViewById(R.id.current_assets);
        findViewById(R.id.bt_withdraw_cash).setOnClickListener(this);
        findViewById(R.id.all_bt_withdraw_cash).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Writes to currentAsset below, so initView must already have run.
        mid = SharedPreferencesUtil.getInstance(this).getKey("mid");
        asset = getIntent().getStringExtra("asset");
        dinterest = getIntent().getStringExtra("dinterest");
        sinterest = getIntent().getStringExtra("sinterest");
        interestrate = getIntent().getStringExtra("interestrate");
        wanEarning = getIntent().getStringExtra("wanEarning");
        // If asset, dinterest or sinterest fails to parse, those three fall back to "0.00".
        // interestrate and wanEarning are parsed separately and keep whatever they held at that
        // point, formatted or raw.
        try {
            // df is a field initializer, so it is ready before any lifecycle method runs even
            // though it is declared further down. A missing extra gives Double.parseDouble(null),
            // which throws and is caught, so "12.5" becomes "12.50" while a missing value becomes
            // "0.00".
            asset = df.format(Double.parseDouble(asset));
            dinterest = df.format(Double.parseDouble(dinterest));
            sinterest = df.format(Double.parseDouble(sinterest));
        } catch (Exception e) {
            e.printStackTrace();
            asset = "0.00";
            dinterest = "0.00";
            sinterest = "0.00";
        }
        try {
            interestrate = df.format(Double.parseDouble(interestrate));
            wanEarning = df.format(Double.parseDouble(wanEarning));
        } catch (Exception e) {
            e.printStackTrace();
        }

        currentAsset.setText(asset);
        ((TextView) findViewById(R.id.today_income)).setText(dinterest);
        ((TextView) findViewById(R.id.accumulated_income)).setText(sinterest);
        ((TextView) findViewById(R.id.today_income_percent)).setText(interestrate);
        ((TextView) findViewById(R.id.today_income_million_copies)).setText(wanEarning);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.bt_withdraw_cash://提现
                // The typed text has already been reformatted by MyTextChangeListener, for example
                // "25.00".
                amount = amt.getText().toString().trim();
                if (perpareForWithDrawCash()) {
                    showProgressDialog("");
                    // The lookup runs asynchronously and its handler writes into viewNotice, which
                    // is why createDialog must run in the same click before any message is
                    // handled.
                    BrariDexHttpApi.queryBankCardName(this, packageQueryWalletInfo(), queryBankCardNameHandler);
                    createDialog(amount);
                }
                break;
            case R.id.all_bt_withdraw_cash://全部提现
                // The full balance is taken from the label, so a withdraw-all always equals the
                // balance and passes the tra_money > money check.
                amount = currentAsset.getText().toString().trim();
                if (perpareForWithDrawCash()) {
                    showProgressDialog("");
                    BrariDexHttpApi.queryBankCardName(this, packageQueryWalletInfo(), queryBankCardNameHandler);
                    createDialog(amount);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Null or empty messages are dropped silently.
     */
    private void errorHandler(String msg) {
        if (msg != null && !msg.equals("")) {
            Toast.makeText(AssetActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Blank or non-numeric text makes parseDouble throw, which shows the same hint. With a balance
     * of "100.00", "100.00" passes while "100.01" and "0.00" fail.
     */
    private boolean perpareForWithDrawCash() {
        boolean flag = false;
        try {
            double tra_money = Double.parseDouble(amount);
            double money = Double.parseDouble(currentAsset.getText().toString().trim());
            if (CommonMethod.isEmpty(amount) || tra_money <= 0 || tra_money > money) {
                Toast.makeText(AssetActivity.this, R.string.input_withdraw_hint,
                        Toast.LENGTH_SHORT).show();
            } else {
                flag = true;
            }
        } catch (Exception e) {
            Toast.makeText(AssetActivity.this, R.string.input_withdraw_hint,
                    Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * Shared by createDialog, handleQueryBankCard and onActivityResult; each click replaces it, so
     * late results land in the newest dialog.
     */
    private View viewNotice;

    /**
     * Builds a new dialog on every valid click instead of reusing the previous one.
     */
    private void createDialog(String importmoney) {
        builderNotice = new AlertDialog.Builder(AssetActivity.this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        builderNotice.setTitle("提示：");
        viewNotice = inflater.inflate(R.layout.activity_change_bankcard, null);
        ((TextView) viewNotice.findViewById(R.id.public_money)).setText("提现金额：" + importmoney);

        Button submit = (Button) viewNotice.findViewById(R.id.btn_public_voice_submit);

        viewNotice.findViewById(R.id.rl_change_bankcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(AssetActivity.this, MyBankBookActivity.class);
                intent1.putExtra("flag", 3);
                // Request code 1 is the one onActivityResult checks before reading the chosen
                // card.
                startActivityForResult(intent1, 1);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog("");
                // bankCardName holds whatever the lookup or the card picker set most recently when
                // submit is tapped.
                BrariDexHttpApi.withdrawAsset(AssetActivity.this,
                        packageAssetList(), withdrawAssetHandler);
                builderNotice.dismiss();
            }
        });
        Button cancel = (Button) viewNotice
                .findViewById(R.id.btn_public_voice_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                builderNotice.dismiss();
            }
        });
        builderNotice.setView(viewNotice);
        builderNotice.show();
    }

    private RequestParams packageQueryWalletInfo() {
        RequestParams params = new RequestParams();
        params.put("mid", SharedPreferencesUtil.getInstance(AssetActivity.this)
                .getKey("mid"));
        return params;
    }

    private RequestParams packageAssetList() {
        RequestParams params = new RequestParams();
        params.put("mid", SharedPreferencesUtil.getInstance(AssetActivity.this).getKey("mid"));
        params.put("bankAccNo", bankCardName);
        params.put("money", amount);
        return params;
    }

    /**
     * Toggled around the nested onTextChanged call that amt.setText triggers.
     */
    private boolean changed;

    /**
     * Treats the digits as cents: dots are removed and the result is divided by 100. Typing "1"
     * gives "0.01"; typing "5" then makes "0.015", which becomes "15" and then "0.15"; a backspace
     * gives "0.1", which becomes "1" and then "0.01".
     */
    private class MyTextChangeListener implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This is the echo of our own setText, so the flag is reset and the text is left
            // alone.
            if (changed) {
                changed = !changed;
                return;
            }
            changed = !changed;
            String s1 = s.toString().replace(".", "");
            // nothing left to format once the field is cleared
            if (s1.length() == 0) {
                // No setText follows, so the toggle made above is undone; otherwise the next real
                // keystroke would be skipped as if it were an echo.
                changed = false;
                return;
            }
            long money = Long.parseLong(s1);
            amt.setText(df.format(money / 100.0));
            // setText moves the caret, so it is put back at the end so typing can continue.
            amt.setSelection(amt.getText().length());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));

    /**
     * HTTP_ERR means a network failure. HTTP_OK carries the response body under HTTP_RESULT.
     */
    private Handler withdrawAssetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is hidden for every message, including unknown what codes.
            hideProgressDialog();
            switch (msg.what) {
                case BrariDexHttpApi.HTTP_ERR:// 网络异常
                    errorHandler(getString(R.string.poor_network));
                    break;
                case BrariDexHttpApi.HTTP_OK:
                    handleWithdrawAsset(msg.getData().getString(BrariDexHttpApi.HTTP_RESULT, ""));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The top-level success and msg are overridden by obj.lag and obj.info when obj is present.
     * Any missing key, or an obj that is not a JSON object, throws JSONException and gives a
     * failure with a fixed message.
     */
    private void handleWithdrawAsset(String result) {
        boolean flag = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            flag = jsonObject.getBoolean("success");
            msg = jsonObject.getString("msg");
            if (flag) {
                // org.json's getString returns any non-null value as text, so str is non-null
                // whenever obj exists; getJSONObject then requires it to be an object.
                String str = null;
                if (jsonObject.has("obj")) {
                    str = jsonObject.getString("obj");
                }
                if (str != null) {
                    flag = jsonObject.getJSONObject("obj").getBoolean("lag");
                    msg = jsonObject.getJSONObject("obj").getString("info");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            flag = false;
            msg = "数据异常,请重试";
        }
        // The server message is shown for both success and failure.
        errorHandler(msg);
        if (flag) {
            try {
                // Example: asset "100.00" minus amount "30.50" gives "69.50". A negative result is
                // clamped to "0.00". If parsing fails, the activity closes.
                double last_asset = Double.parseDouble(asset) - Double.parseDouble(amount);
                asset  = df.format((last_asset < 0.0 ? 0.0 : last_asset));
                currentAsset.setText(asset);
            } catch (Exception e) {
                msg = "数据异常,请重试";
                errorHandler(msg);
                finish();
            }
        }
    }

    private String bankCardName, bankCard;

    private Handler queryBankCardNameHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Handles messages the same way as withdrawAssetHandler, but for the bank-card lookup.
            hideProgressDialog();
            switch (msg.what) {
                case BrariDexHttpApi.HTTP_ERR:// 网络异常
                    errorHandler(getString(R.string.poor_network));
                    break;
                case BrariDexHttpApi.HTTP_OK:
                    handleQueryBankCard(msg.getData().getString(BrariDexHttpApi.HTTP_RESULT, ""));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 根据商户编号查询商户绑定银行卡
     */
    private void handleQueryBankCard(String result) {
        // Only the first row is used. bankCardName is set before success is checked, so submit can
        // send it even when the label is not updated.
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean flag = jsonObject.getBoolean("success");
            JSONObject obj = jsonObject.getJSONObject("obj");
            JSONArray rows = obj.getJSONArray("rows");
            JSONObject item = rows.getJSONObject(0);
            bankCardName = item.getString("bankAccNo");
            // The tail display assumes bankAccNo has at least four characters; for example
            // "ABCD1234" shows "1234".
            if (flag) {
                //截取银行卡后4位
                bankCard = bankCardName.substring(bankCardName.length() - 4, bankCardName.length());
                ((TextView) viewNotice.findViewById(R.id.public_voice)).setText("尾号" + "  " + bankCard);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Replaces the looked-up card with the picked one, so the next submit sends the picked
            // card's number, and the label shows the branch and the last four characters.
            if (requestCode == 1) {
                /**
                 * 银行卡信息选择回传
                 */
                bankCardName = data.getExtras().getString("bankCard");
                Log.i("AssetActivity", bankCardName + ".....");
                bankCard = bankCardName.substring(bankCardName.length() - 4, bankCardName.length());
                String bankBranch = data.getExtras().getString("bankBranch");
                ((TextView) viewNotice.findViewById(R.id.public_voice)).setText(bankBranch + "  " + "尾号" + "  " + bankCard);

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
