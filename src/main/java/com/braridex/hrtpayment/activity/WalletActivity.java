/*
 * Shows a merchant's wallet totals and opens its detail and trade-record screens, putting the
 * trade screens behind a reconciliation login keyed by the stored mid. Amounts first come from
 * intent extras and are later reloaded by the wallet query, which on success goes on to either
 * login or the risk-trade count query. The three request handlers pass each network reply to the
 * matching handle method. functionFlag remembers which trade tile was tapped, so that once login
 * succeeds, handler can open that screen.
 */
package com.braridex.hrtpayment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexHttpApi;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.reconciliation.activity.RealTimeTradingActivity;
import com.braridex.reconciliation.activity.ReceiptItemActivity;
import com.braridex.reconciliation.view.SharedPreferencesManager;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends BaseActivity implements View.OnClickListener {

    private String dinterest;//每日收益
    private String sinterest;//总收益
    private String asset;//我的零钱
    private String balance;//我的余额
    /**
     * Holds the reply's status field. Only "1" lets the wallet screen stay open after a refresh.
     */
    private String curAmt;//拨出金额
    private String status;
    /**
     * Last server message, shown as a toast when a login or wallet query fails.
     */
    private String msg;
    private String mid;
    /**
     * Set only from a login reply's success flag. While false, every trade tile starts a login
     * instead of opening its screen.
     */
    private boolean loginStatus = false;
    /**
     * Success flag of the latest risk-trade or wallet reply. It is set to false when a risk-trade
     * reply cannot be parsed.
     */
    private boolean rtnStatus = false;
    /**
     * Makes the upload-card tip dialog appear at most once for this activity instance.
     */
    private boolean showTip = false;
    /**
     * Lets onResume tell the first showing, which logs in, from later ones, which reload the
     * wallet.
     */
    private boolean firstTime = true;
    private String riskTradeTotalNum;
    /**
     * Pending action: 0 none, 1 real-time trades, 2 withdrawal records, 3 risk trades. The same
     * numbers are the message codes that handler accepts.
     */
    private int functionFlag = 0;
    /**
     * Auto flag taken from the "ifauto" extra or the IFAUTO field, defaulting to 1. It is passed
     * unchanged to the balance screen.
     */
    private int interest = 1;
    private int approvalStatus;
    private String noaccmoney;//在途金额
    private String interestrate;//银行利率
    private String wanEarning;//万元收益
    /**
     * Value read from the login reply's obj. It stays -1 until a login succeeds and is passed to
     * the risk-trade screen.
     */
    private int isM35 = -1;
    /**
     * Pattern gives two decimals and at least one integer digit, so 3.5 becomes "3.50" and 0.5
     * becomes "0.50".
     */
    private DecimalFormat df;

    {
        // 设置数字格式，保留两位小数
        df = new DecimalFormat("######0.00");
    }

    /**
     * Shared by all login requests. HTTP_ERR means a network failure and closes the activity, and
     * HTTP_OK carries the reply under HTTP_RESULT.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            hideProgressDialog();
            switch (msg.what) {
                case BrariDexHttpApi.HTTP_ERR:
                    errorHandler(getString(R.string.poor_network));
                    finish();
                    break;
                case BrariDexHttpApi.HTTP_OK:
                    handleLogin(msg.getData().getString(BrariDexHttpApi.HTTP_RESULT, ""));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Opens the screen matching a pending functionFlag once login is known to have succeeded. Code
     * 0 matches no case, so sending it does nothing. Unlike a direct tap, code 3 shows a hint
     * toast and adds no isM35 extra.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1://实时交易
                    if (loginStatus) {
                        Intent realtimemoney = new Intent(WalletActivity.this, RealTimeTradingActivity.class);
                        startActivity(realtimemoney);
                    }
                    break;
                case 2://提现交易
                    if (loginStatus) {
                        Intent caseTransaction = new Intent(WalletActivity.this, CashTransactionRrecordsActivity.class);
                        startActivity(caseTransaction);
                    }
                    break;
                case 3://风险交易
                    if (loginStatus) {
                        Intent receiptIntent = new Intent(WalletActivity.this, ReceiptItemActivity.class);
                        receiptIntent.putExtra("upload_picture_type", 1);
                        Toast.makeText(WalletActivity.this, R.string.upload_risk_trade_hint, Toast.LENGTH_LONG).show();
                        startActivity(receiptIntent);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Same contract as loginHandler: HTTP_ERR closes the activity and HTTP_OK passes the reply to
     * handleQueryRiskTrade.
     */
    private Handler queryRiskTradeHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            hideProgressDialog();
            switch (msg.what) {
                case BrariDexHttpApi.HTTP_ERR:
                    errorHandler(getString(R.string.poor_network));
                    finish();
                    break;
                case BrariDexHttpApi.HTTP_OK:
                    handleQueryRiskTrade(msg.getData().getString(BrariDexHttpApi.HTTP_RESULT, ""));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Same contract as loginHandler: HTTP_ERR closes the activity, and HTTP_OK passes the reply to
     * handleQueryWalletInfo.
     */
    private Handler queryWalletInfoHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            hideProgressDialog();
            switch (msg.what) {
                case BrariDexHttpApi.HTTP_ERR:
                    errorHandler(getString(R.string.poor_network));
                    finish();
                    break;
                case BrariDexHttpApi.HTTP_OK:
                    handleQueryWalletInfo(msg.getData().getString(BrariDexHttpApi.HTTP_RESULT, ""));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_purse);
        findViewById(R.id.ll_my_cashbox).setOnClickListener(this);
        findViewById(R.id.ll_my_banlance).setOnClickListener(this);
        findViewById(R.id.ll_realtime_trading).setOnClickListener(this);
        findViewById(R.id.ll_withdraw_trading).setOnClickListener(this);
        findViewById(R.id.ll_my_bankCard).setOnClickListener(this);
        findViewById(R.id.ll_my_risk_trading).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.iv_help).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //从启动页面传过来的数据
        asset = getIntent().getStringExtra("asset");
        curAmt = getIntent().getStringExtra("curAmt");
        balance = getIntent().getStringExtra("balance");
        dinterest = getIntent().getStringExtra("dinterest");
        sinterest = getIntent().getStringExtra("sinterest");
        // Missing extras fall back to 1 for ifauto and 0 for approvalStatus. The string extras
        // stay null when absent.
        interest = getIntent().getIntExtra("ifauto", 1);
        approvalStatus = getIntent().getIntExtra("approvalStatus", 0);
        noaccmoney = getIntent().getStringExtra("noaccmoney");
        interestrate = getIntent().getStringExtra("interestrate");
        wanEarning = getIntent().getStringExtra("wanEarning");

        // When either amount extra is missing, the three amount labels keep their layout text
        // until the wallet refresh fills them.
        if (asset != null && balance != null) {
            String totalAmt;
            String assetAmt;
            String balanceAmt;
            // If either amount cannot be parsed, the sum and both amounts shown fall back to
            // "0.00".
            try {
                // The total is the sum of both parsed values, so asset "1.5" and balance "2" give
                // "3.50".
                totalAmt = df.format(Double.parseDouble(asset) + Double.parseDouble(balance));
                assetAmt = df.format(Double.parseDouble(asset));
                balanceAmt = df.format(Double.parseDouble(balance));
            } catch (Exception e) {
                e.printStackTrace();
                totalAmt = "0.00";
                assetAmt = "0.00";
                balanceAmt = "0.00";
            }
            ((TextView)findViewById(R.id.total_assets)).setText(totalAmt);

            ((TextView) findViewById(R.id.tv_my_cashbox)).setText(assetAmt);
            ((TextView) findViewById(R.id.tv_my_balance)).setText(balanceAmt);
        }
        mid = SharedPreferencesUtil.getInstance(this).getKey("mid");
        // A fresh screen starts with no pending trade action.
        functionFlag = 0;
    }

    @Override
    public void onClick(View view) {
        LogUtils.d("报单登录状态 loginStatus：" + loginStatus);
        switch (view.getId()) {
            case R.id.btn_back://返回
                finish();
                break;
            case R.id.iv_help:
                Intent intent1 = new Intent(this, HelpWebViewActivity.class);
                startActivity(intent1);
                break;
            // Both the cashbox and balance screens use request code 10010. When either returns
            // result 100086, onActivityResult reloads the wallet.
            case R.id.ll_my_cashbox://我的零钱
                Intent assetIntent = new Intent(this, AssetActivity.class);
                assetIntent.putExtra("asset", asset);
                assetIntent.putExtra("dinterest", dinterest);
                assetIntent.putExtra("sinterest", sinterest);
                assetIntent.putExtra("interestrate", interestrate);
                assetIntent.putExtra("wanEarning", wanEarning);
                startActivityForResult(assetIntent, 10010);
                break;
            case R.id.ll_my_banlance://我的余额
                Intent intent = new Intent(this, MyBalanceActivity.class);
                intent.putExtra("curAmt", curAmt);
                intent.putExtra("balance", balance);
                intent.putExtra("interest", interest);
                intent.putExtra("approvalStatus", approvalStatus);
                intent.putExtra("noaccmoney", noaccmoney);
                startActivityForResult(intent, 10010);
                break;
            case R.id.ll_realtime_trading://实时交易
                // The flag is set before the login request, so handleLogin can send message 1 and
                // open the screen once the reply says success.
                functionFlag = 1;
                if (loginStatus) {
                    Intent realtimemoney = new Intent(WalletActivity.this, RealTimeTradingActivity.class);
                    startActivity(realtimemoney);
                } else {
                    showProgressDialog("");
                    BrariDexHttpApi.loginReconciliation(this, packageLoginList(), loginHandler);
                }
                break;
            case R.id.ll_withdraw_trading://提现交易
                functionFlag = 2;
                if (loginStatus) {
                    Intent realtimemoney = new Intent(WalletActivity.this, CashTransactionRrecordsActivity.class);
                    startActivity(realtimemoney);
                } else {
                    showProgressDialog("");
                    BrariDexHttpApi.loginReconciliation(this, packageLoginList(), loginHandler);
                }
                break;
            case R.id.ll_my_bankCard://我的银行卡
                String mid = SharedPreferencesUtil.getInstance(this).getKey("mid");
                // matches() requires the whole string to be digits. So "12345" opens the bank card
                // screen, while null, "888123" or "12a" only show the toast.
                if (null == mid || mid.startsWith("888") || !mid.matches("^\\d+")) {
                    Toast.makeText(WalletActivity.this, "您没有mid，请先报单", Toast.LENGTH_SHORT).show();
                } else {
                    Intent myBankBookIntent = new Intent(WalletActivity.this, MyBankBookActivity.class);
                    myBankBookIntent.putExtra("flag", 0);
                    startActivity(myBankBookIntent);
                }
                break;
            case R.id.ll_my_risk_trading://风险交易
                // Flag 3 sends handleLogin through the risk-trade query first, and that query's
                // reply then sends message 3 to open the receipt screen.
                functionFlag = 3;
                if (loginStatus) {
                    Intent receiptIntent = new Intent(WalletActivity.this, ReceiptItemActivity.class);
                    receiptIntent.putExtra("upload_picture_type", 1);
                    receiptIntent.putExtra("isM35", isM35);
                    startActivity(receiptIntent);
                } else {
                    showProgressDialog("");
                    BrariDexHttpApi.loginReconciliation(this, packageLoginList(), loginHandler);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the first showing, each return to this screen reloads the wallet. That reload
        // either logs in again or refreshes the risk-trade count, depending on loginStatus.
        if (!firstTime) {
            onRefresh();
        } else {
            firstTime = false;
            showProgressDialog("");
            //首次进入时登录
            BrariDexHttpApi.loginReconciliation(this, packageLoginList(), loginHandler);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a return from the cashbox or balance screen with result 100086 triggers a reload
        // here.
        if (requestCode==10010&&resultCode==100086) {
            onRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onRefresh() {
        showProgressDialog("");
        BrariDexHttpApi.queryWalletInfo(WalletActivity.this, packageQueryWalletInfo(), queryWalletInfoHandler);
    }

    /**
     * Parses a login reply. The isM35 read comes before the global login flags, so a success reply
     * whose obj lacks isM35 lands in the catch with loginStatus false.
     */
    private void handleLogin(String result) {
        try {
            JSONObject jsonObjects = new JSONObject(result);
            loginStatus = jsonObjects.getBoolean("success");
            msg = jsonObjects.getString("msg");
            if (loginStatus) {
                isM35 = jsonObjects.getJSONObject("obj").getInt("isM35");
                HRTApplication.isLoginSuccess = true;
                SharedPreferencesManager.setBoolean(this, "isLogin", true);
                // Flags 1 and 2 open their screen at once. Flag 0 and flag 3 first query the
                // risk-trade count, whose reply then sends the same flag to handler.
                if (functionFlag != 0 && 3 != functionFlag) {
                    handler.sendEmptyMessage(functionFlag);
                } else {
                    showProgressDialog("");
                    BrariDexHttpApi.queryRiskTrade(WalletActivity.this, packageLoginList(), queryRiskTradeHandler);
                }
            } else {
                errorHandler(msg);
            }
        } catch (JSONException e) {
            loginStatus = false;
            e.printStackTrace();
        }
    }

    /**
     * Login uses the stored mid as loginName. The risk-trade query reuses these same parameters.
     */
    private RequestParams packageLoginList() {
        RequestParams params = new RequestParams();
        params.put("loginName", SharedPreferencesUtil.getInstance(WalletActivity.this).getKey("mid"));
        return params;
    }

    /**
     * Parses the risk-trade count. obj is read before success is checked, so a reply without obj
     * goes to the catch and the count becomes "0".
     */
    private void handleQueryRiskTrade(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            rtnStatus = jsonObject.getBoolean("success");
            riskTradeTotalNum = jsonObject.getJSONObject("obj").getString("total");
            if (rtnStatus) {
                // Sends the pending flag after the count is known. With flag 0 (initial load or
                // refresh) nothing opens.
                handler.sendEmptyMessage(functionFlag);
                ((TextView) findViewById(R.id.risk_trade_num)).setText(riskTradeTotalNum + "笔");
                // This is a string comparison, so "0" shows no tip, while a count such as "5"
                // shows the dialog once.
                if (!showTip && riskTradeTotalNum.compareTo("0") > 0) {
                    showTip = true;
                    new AlertDialog.Builder(WalletActivity.this).setTitle("提示").
                    setMessage("您稍后如果需要提现，请点击上传银行卡正面照片").
                    setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                    }).create().show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            rtnStatus = false;
            riskTradeTotalNum = "0";
        }
    }

    /**
     * Reloads all wallet figures. On success it updates the labels and then either logs in or
     * fetches the risk-trade count. Any other reply, or any parse or number failure, shows a toast
     * and closes the activity.
     */
    private void handleQueryWalletInfo(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject obj = jsonObject.getJSONObject("obj");
            if (obj != null) {
                status = jsonObject.getJSONObject("obj").optString("STATUS");//钱包状态
                rtnStatus = jsonObject.getBoolean("success");
                msg = jsonObject.getString("msg");
                    asset = obj.optString("ASSET");
                    curAmt = obj.optString("CURAMT");
                    balance = obj.optString("BALANCE");
                    dinterest = obj.optString("DINTEREST");
                    sinterest = obj.optString("SINTEREST");
                    // Missing IFAUTO and STA fall back to 1 and 0. The three rate fields fall back
                    // to "0.00".
                    interest = obj.optInt("IFAUTO", 1);
                    approvalStatus = obj.optInt("STA", 0);
                    noaccmoney = obj.optString("NOACCMONEY", "0.00");
                    interestrate = obj.optString("INTERESTRATE", "0.00");
                    wanEarning = obj.optString("WANEARNING", "0.00");

                // optString returns "" for absent fields. Replacing "" with "0.00" keeps the
                // parseDouble calls below from failing on missing amounts.
                if (asset.equals("")) {
                    asset = "0.00";
                }

                if (curAmt.equals("")) {
                    curAmt = "0.00";
                }

                if (balance.equals("")) {
                    balance = "0.00";
                }
                if (dinterest.equals("")) {
                    dinterest = "0.00";
                }
                if (sinterest.equals("")) {
                    sinterest = "0.00";
                }
                // Only a wallet status of "1" keeps the screen open. Any other status shows the
                // zero-wallet message and closes the activity.
                if (status.equals("1")) {
                    String totalAmt = df.format(Double.parseDouble(asset) + Double.parseDouble(balance));
                    ((TextView) findViewById(R.id.total_assets)).setText(totalAmt);

                    ((TextView) findViewById(R.id.tv_my_cashbox)).setText(df.format(Double.parseDouble(asset)));
                    ((TextView) findViewById(R.id.tv_my_balance)).setText(df.format(Double.parseDouble(balance)));
                    // The flag is cleared so the login or risk-trade reply that follows a refresh
                    // opens no screen.
                    functionFlag=0;
                    if (!loginStatus){
                        showProgressDialog("");
                        BrariDexHttpApi.loginReconciliation(this, packageLoginList(), loginHandler);
                    }else {
                        //风险交易笔数
                        showProgressDialog("");
                        BrariDexHttpApi.queryRiskTrade(WalletActivity.this, packageLoginList(), queryRiskTradeHandler);
                    }
                }else {
                    errorHandler(getString(R.string.you_wallet_is_zero));
                    finish();
                }
            }else {
                msg = jsonObject.getString("msg");
                errorHandler(msg);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorHandler("查询失败,请重试");
            finish();
        }
    }

    /**
     * 请求错误的提示
     */
    private void errorHandler(String msg) {
        // Null or empty messages are dropped, so a failed login whose reply has an empty msg shows
        // nothing.
        if (msg != null && !msg.equals(""))
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private RequestParams packageQueryWalletInfo() {
        RequestParams params = new RequestParams();
        // The wallet query sends the same stored mid, under the key "mid".
        params.put("mid", SharedPreferencesUtil.getInstance(this).getKey("mid"));
        return params;
    }

}
