/*
 * Shows the merchant's withdrawable amount, amount already withdrawn, transaction amount and
 * balance, all received as intent strings, and lets the user withdraw either a typed amount or the
 * whole withdrawable amount. onCreate binds the views and starts LoginTask, whose success flag and
 * msg later decide whether the real-time trading entry opens. Either withdraw button checks the
 * amount, starts QueryBankCardName to put the default card's last four digits into a confirmation
 * dialog, and the dialog's submit runs withdrawcash. withdrawcash posts mid, bankAccNo and money,
 * and when the server's lag flag is true it moves the amount from money to cashamt on screen. The
 * fields flag, importmoney, bankCardName and success are shared by the click handlers, the
 * dialogs, onActivityResult and the background tasks, so whichever of them wrote last decides what
 * the next step sends or shows.
 */
package com.braridex.hrtpayment.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.utils.Utils;
import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.reconciliation.activity.RealTimeTradingActivity;
import com.braridex.reconciliation.activity.ReceiptItemActivity;
import com.braridex.reconciliation.utils.Constant;
import com.braridex.reconciliation.utils.MyHttp;
import com.braridex.reconciliation.view.SharedPreferencesManager;

import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 提现页面
 */
public class WithdrawCashActivity extends BaseActivity implements OnClickListener {
    //提现按钮
    private Button bt_withdraw_cash;
    //提现记录、实时交易、风险交易布局
    private RelativeLayout Cash_transaction_money, real_time_money, rl_risk_trade;
    //全部提现按钮
    private Button all_bt_withdraw_cash;
    //左上返回
    private LinearLayout btn_back;
    //输入的提现金额
    private EditText et_import_moneys;
    //用于跟网络时间比较
    private String date;
    //用于跟网络时间比较
    private String time;
    //可提现布局
    private TextView tv_withdraw_cash_money, public_money;
    //提现方式标志：1 输入金额提现，2 全部提现
    private int flag = 0;
    //changebankcard布局文字
    private TextView public_voice;
    //布局响应
    private RelativeLayout rl_change_bankcard;
    private TextView tv_add_bankcard;
    //默认银行卡尾号
    private String bankCard;
    //默认银行卡号
    private String bankCardName;
    //银行卡开户行
    private String bankBranch;
    /**
     * nameResule is the raw bank card query reply, massage is the msg of the login reply and
     * becomes the toast when real-time trading is refused, and riskTrade and totalRiskTrade hold
     * the raw risk trade reply and its total.
     */
    private String nameResule, massage, totalRiskTrade, riskTrade;
    /**
     * Set by the card lookup; its value is what the lookup's doInBackground returns.
     */
    private boolean nameSuccess;
    //登录名
    private String userName;
    //提现返回的提示信息
    private String msg;
    //状态
    private boolean success, lag;
    /**
     * mid is reread from preferences on every withdrawal; info is the withdrawal toast text, which
     * is the server's obj.info on success and its msg on failure.
     */
    private String mid, info;
    //传递过来的money，cashamt，txnamt
    private String money, cashamt, txnamt, balance;
    /**
     * Both show the amounts they hold with the currency suffix that init adds.
     */
    private TextView tv_cashamt_money, tv_txnamt;
    private TextView merchant_money;
    //提现金额
    private String importmoney;
    //弹出框
    AlertDialog builderNotice;
    //布局
    private View viewNotice;
    //共同信息
    SharedPreferencesUtil sharedPreferencesUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layou_withdraw_cash);
        // LoginTask starts only after init has bound the views; nothing here waits for its result,
        // which is read later by the real_time_money click.
        init();
        new LoginTask().execute();
    }

    //赋值跟控件关联
    private void init() {
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        et_import_moneys = (EditText) findViewById(R.id.et_import_moneys);
        et_import_moneys.addTextChangedListener(new MoneyTextWatcher());
        bt_withdraw_cash = (Button) findViewById(R.id.bt_withdraw_cash);
        all_bt_withdraw_cash = (Button) findViewById(R.id.all_bt_withdraw_cash);
        tv_withdraw_cash_money = (TextView) findViewById(R.id.tv_withdraw_cash_money);
        Cash_transaction_money = (RelativeLayout) findViewById(R.id.Cash_transaction_money);
        real_time_money = (RelativeLayout) findViewById(R.id.real_time_money);
        rl_risk_trade = (RelativeLayout) findViewById(R.id.risk_trade);
        tv_cashamt_money = (TextView) findViewById(R.id.tv_cashamt_money);
        tv_txnamt = (TextView) findViewById(R.id.tv_txnamt);
        merchant_money = (TextView) findViewById(R.id.merchant_money);
        btn_back.setOnClickListener(this);
        bt_withdraw_cash.setOnClickListener(this);
        all_bt_withdraw_cash.setOnClickListener(this);
        Cash_transaction_money.setOnClickListener(this);
        real_time_money.setOnClickListener(this);
        rl_risk_trade.setOnClickListener(this);

        // Fills the intent field that is declared further down; every extra is shown as it arrives
        // with the yuan suffix, and money must be a number Double.parseDouble accepts, because
        // both withdraw paths and withdrawcash parse it.
        intent = getIntent();
        money = intent.getStringExtra("money");
        cashamt = intent.getStringExtra("cashamt");
        txnamt = intent.getStringExtra("txnamt");
        balance = intent.getStringExtra("balance");
        tv_withdraw_cash_money.setText(money + getResources().getString(R.string.yuan));
        tv_txnamt.setText(txnamt + getResources().getString(R.string.yuan));
        tv_cashamt_money.setText(cashamt + getResources().getString(R.string.yuan));
        merchant_money.setText(balance + getResources().getString(R.string.yuan));
    }

    //获取日期对应的星期
    private String getWeek(String pTime) {
        // Parses a yyyy-MM-dd string and returns one Chinese day character for its weekday.
        String Week = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            // If parsing fails, the calendar keeps the current time, so the weekday of the present
            // moment is returned.
            c.setTime(format.parse(pTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Calendar numbers Sunday as 1 and Saturday as 7; exactly one branch matches, so
        // DAY_OF_WEEK 7 yields "六" and 1 yields "天".
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            Week += "天";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 2) {
            Week += "一";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 3) {
            Week += "二";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 4) {
            Week += "三";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 5) {
            Week += "四";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 6) {
            Week += "五";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 7) {
            Week += "六";
        }
        return Week;
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            //提现按钮
            case R.id.bt_withdraw_cash:
                // Marks typed-amount mode; withdrawcash reads flag to decide whether it sends the
                // money field.
                flag = 1;
                // Keeps only digits and dots, so text formatted by MoneyTextWatcher such as
                // "¥1,234.50" becomes "1234.50".
                importmoney = et_import_moneys.getText().toString().trim().replaceAll("[^\\d\\.]", "");
                // Order of checks: empty or non-positive shows the input hint, an amount up to
                // money opens the dialog, and anything larger shows insufficient_balance; with
                // money "100.00" and "¥150.00" typed, 150 > 100 gives the balance toast.
                if (CommonMethod.isEmpty(importmoney)) {
                    Toast.makeText(this, R.string.input_withdraw_hint, Toast.LENGTH_SHORT).show();
                } else if (Double.parseDouble(importmoney) <= 0) {
                    Toast.makeText(this, R.string.input_withdraw_hint, Toast.LENGTH_SHORT).show();
                } else if (Double.parseDouble(importmoney) <= Double.parseDouble(money)) {
                    // The lookup's onPostExecute runs on the UI thread after this click handler
                    // returns, so public_voice below is already assigned to the new dialog's text
                    // view by then.
                    new QueryBankCardName().execute();
                    // A new dialog is built on every click, and builderNotice always points at the
                    // latest one so submit and cancel dismiss the right dialog.
                    builderNotice = new AlertDialog.Builder(this).create();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    builderNotice.setTitle("提示：");
                    viewNotice = inflater.inflate(R.layout.activity_change_bankcard, null);
                    rl_change_bankcard = (RelativeLayout) viewNotice.findViewById(R.id.rl_change_bankcard);
                    public_voice = (TextView) viewNotice.findViewById(R.id.public_voice);
                    public_money = (TextView) viewNotice.findViewById(R.id.public_money);
                    public_money.setText("提现金额：" + importmoney);

                    Button submit = (Button) viewNotice.findViewById(R.id.btn_public_voice_submit);
                    rl_change_bankcard.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 1 and flag 3 make MyBankBookActivity return a card that
                            // onActivityResult puts into this dialog.
                            Intent intent = new Intent(WithdrawCashActivity.this, MyBankBookActivity.class);
                            intent.putExtra("flag", 3);
                            startActivityForResult(intent, 1);
                        }
                    });
                    submit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // withdrawcash sends the importmoney captured at this click with flag
                            // 1; the dialog closes while the task shows its own progress dialog.
                            new withdrawcash().execute();
                            builderNotice.dismiss();
                        }
                    });
                    Button cancel = (Button) viewNotice.findViewById(R.id.btn_public_voice_cancel);
                    cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builderNotice.dismiss();
                        }
                    });
                    builderNotice.setView(viewNotice);
                    builderNotice.show();
                } else {
                    Toast.makeText(this, R.string.insufficient_balance, Toast.LENGTH_SHORT).show();
                }
                //全部提现按钮
                break;
            case R.id.all_bt_withdraw_cash:
                // Only checks that money is positive; flag and importmoney stay as they were until
                // submit is pressed.
                if (Double.parseDouble(money) <= 0) {
                    Toast.makeText(this, R.string.must_greater_than_0, Toast.LENGTH_SHORT).show();
                } else {
                    new QueryBankCardName().execute();
                    builderNotice = new AlertDialog.Builder(this).create();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Same dialog layout as the typed path, but titled with the default card and
                    // showing the whole withdrawable amount.
                    builderNotice.setTitle("默认卡号：");
                    viewNotice = inflater.inflate(R.layout.activity_change_bankcard, null);
                    rl_change_bankcard = (RelativeLayout) viewNotice.findViewById(R.id.rl_change_bankcard);
                    public_money = (TextView) viewNotice.findViewById(R.id.public_money);
                    public_money.setText("提现金额：" + money);
                    public_voice = (TextView) viewNotice.findViewById(R.id.public_voice);
                    rl_change_bankcard.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(WithdrawCashActivity.this, MyBankBookActivity.class);
                            intent.putExtra("flag", 3);
                            startActivityForResult(intent, 1);
                        }
                    });
                    Button submit = (Button) viewNotice.findViewById(R.id.btn_public_voice_submit);
                    submit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Whole-amount mode is set only on submit, so cancelling leaves the
                            // typed-amount state untouched.
                            flag = 2;
                            importmoney = money;
                            new withdrawcash().execute();
                            builderNotice.dismiss();
                        }
                    });
                    Button cancel = (Button) viewNotice.findViewById(R.id.btn_public_voice_cancel);
                    cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builderNotice.dismiss();
                        }
                    });
                    builderNotice.setView(viewNotice);
                    builderNotice.show();
                }
                break;

            //提现记录
            case R.id.Cash_transaction_money:
                Intent caseTransaction = new Intent(this, CashTransactionRrecordsActivity.class);
                startActivity(caseTransaction);
                break;
            //实时交易
            case R.id.real_time_money:
                // success is written by LoginTask and again by every withdrawcash reply, so after
                // a withdrawal this check follows the latest withdrawal response.
                if (success) {
                    Intent realtimemoney = new Intent(this, RealTimeTradingActivity.class);
                    startActivity(realtimemoney);
                } else {
                    Toast.makeText(this, massage, Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.risk_trade:
                Intent receiptIntent = new Intent(this, ReceiptItemActivity.class);
                // Upload type 1 is handed to ReceiptItemActivity after the hint toast is queued.
                receiptIntent.putExtra("upload_picture_type", 1);
                Toast.makeText(this, R.string.upload_risk_trade_hint, Toast.LENGTH_LONG).show();
                startActivity(receiptIntent);
                break;
        }
    }

    /**
     * Assigned in init and reused there to read the extras.
     */
    Intent intent;

    //更换卡显示信息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes only from the card picker opened in either dialog.
        if (resultCode == RESULT_OK && requestCode == 1) {
            bankCardName = data.getExtras().getString("bankCard");
            Log.i("lyj", bankCardName + ".....");
            // Keeps the last four characters, e.g. "1234567890" gives "7890", while the full
            // number stays in bankCardName for the next withdrawal; a number shorter than four
            // characters makes substring throw.
            bankCard = bankCardName.substring(bankCardName.length() - 4, bankCardName.length());
            bankBranch = data.getExtras().getString("bankBranch");
            // public_voice belongs to the dialog built most recently.
            public_voice.setText(bankBranch + "  尾号  " + bankCard);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    class workerThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                URL url = new URL("http://open.baidu.com");
                URLConnection uc = url.openConnection();//生成连接对象
                uc.connect(); //发出连接
                long ld = uc.getDate(); //取得网站日期时间
                Date d = new Date(ld);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:MM:SS");
                Message message = handler.obtainMessage();
                message.obj = format.format(d).toString();
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //根据网络时间判断是否可提现
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            date = msg.obj.toString().substring(0, 10);
            Log.i("lyj", date + "date");
            time = msg.obj.toString().substring(11, 13);
            Log.i("lyj", time + "time");
            //节假日
            if (getWeek(date).equals("六") || getWeek(date).equals("天")) {
                Toast.makeText(WithdrawCashActivity.this, R.string.non_working_day, Toast.LENGTH_SHORT).show();
                Log.i("lyj", "星期六或者星期日");
            } else if (Integer.parseInt(time) < 9 || Integer.parseInt(time) > 16) {//非法进入时间
                Toast.makeText(WithdrawCashActivity.this, R.string.In_the_withdrawal_period, Toast.LENGTH_SHORT).show();
                Log.i("lyj", "在时间范围外");
            } else { //合法访问时间
                Log.i("lyj", "在时间范围内");
                if (flag == 1) {
                    importmoney = et_import_moneys.getText().toString().trim().replaceAll("[^\\d\\.]", "");
                    if (CommonMethod.isEmpty(importmoney)) {
                        Toast.makeText(WithdrawCashActivity.this, R.string.Value_cannot_be_null, Toast.LENGTH_SHORT).show();
                    } else if (Double.parseDouble(importmoney) <= Double.parseDouble(money)) {
                        new withdrawcash().execute();
                    } else {
                        Toast.makeText(WithdrawCashActivity.this, R.string.insufficient_balance, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    importmoney = money;
                    Log.i("lyj", importmoney + "importmoney");
                    et_import_moneys.setText(importmoney);
                    new withdrawcash().execute();
                }

            }
        }
    };

    //金额格式化监听
    class MoneyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Drops every non-digit and reads the rest as cents: typing 1, 2, 3 gives "123", then
            // 1.23, then "¥1.23".
            String str = s.toString().replaceAll("\\D", "");
            // str is never null after replaceAll; it is empty when no digits remain, and the field
            // is then left as typed.
            if (str != null && !str.equals("")) {
                // Text already shaped like ¥1,234.56 is left alone, and any other text is rebuilt
                // from its digits; s.replace calls this watcher again with the new text.
                if (!s.toString().matches("\\u00A5\\d{1,3}(\\,\\d{3})*\\.\\d\\d")) {
                    // Divides by 100 so the last two digits become the fraction, then formats to
                    // two decimals.
                    String v = Utils.formatDecimal((Double.valueOf(str) / 100), 2);
                    s.replace(0, s.length(), "¥" + v);
                }
            }
        }
    }

    /**
     * 查询风险交易量
     */
    protected class QueryRiskTrade extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String url = Constant.getQueryRiskTrade(WithdrawCashActivity.this);
                riskTrade = MyHttp.httpPost(url, null);
                Log.i("lyj", riskTrade + "");
                if (riskTrade != null) {
                    JSONObject jsonObject = new JSONObject(riskTrade);
                    nameSuccess = jsonObject.getBoolean("success");
                    totalRiskTrade = jsonObject.getJSONObject("obj").getString("total");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return nameSuccess;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                TextView tv_risk_amount = (TextView) findViewById(R.id.tv_risk_amount);
                tv_risk_amount.setText(totalRiskTrade + "笔");
            }
        }
    }

    /**
     * 联网登录
     */
    public class LoginTask extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // The login name sent is the value stored under the "mid" key.
            sharedPreferencesUtil = SharedPreferencesUtil.getInstance(WithdrawCashActivity.this);
            userName = sharedPreferencesUtil.getKey("mid");
            sharedPreferencesUtil = SharedPreferencesUtil.getInstance(WithdrawCashActivity.this);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("loginName", userName));
            Boolean b;
            try {
                String url = Constant.getUserLoginUrl(WithdrawCashActivity.this);
                String resule = MyHttp.httpPost(url, list);
                if (resule != null) {
                    JSONObject jsonObjects = new JSONObject(resule);
                    // success and massage are activity fields, read later by the real_time_money
                    // click.
                    success = jsonObjects.getBoolean("success");
                    massage = jsonObjects.getString("msg");
                    if (success) {
                        // Read only to require the key; if obj is absent, getString throws, the
                        // catch returns false, and the login flags below are not set even though
                        // success is already true.
                        jsonObjects.getString("obj");
                        // Marks the login in both the application-wide flag and the persisted
                        // "isLogin" preference.
                        HRTApplication.isLoginSuccess = true;
                        SharedPreferencesManager.setBoolean(WithdrawCashActivity.this, "isLogin", true);
                    }
                }
                // When the reply is null, b carries whatever success already held, false on a
                // fresh activity.
                b = success;
            } catch (Exception e) {
                e.printStackTrace();
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
        }
    }

    //获取银行卡号
    public class QueryBankCardName extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            // Sends the merchant id stored under "mid".
            list.add(new BasicNameValuePair("mid", SharedPreferencesUtil.getInstance(WithdrawCashActivity.this).getKey("mid")));
            try {
                String url = Constant.getQueryBankCardName(WithdrawCashActivity.this);
                nameResule = MyHttp.httpPost(url, list);
                Log.i("lyj", nameResule + "");
                if (nameResule != null) {
                    JSONObject jsonObject = new JSONObject(nameResule);
                    nameSuccess = jsonObject.getBoolean("success");
                    // Takes the first row's bankAccNo as the default card; with no rows or no obj,
                    // the call throws and the catch reports failure.
                    bankCardName = jsonObject.getJSONObject("obj").getJSONArray("rows").getJSONObject(0).getString("bankAccNo");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed lookup leaves bankCardName as it was, so a card picked earlier or an
                // older lookup still gets sent.
                nameSuccess = false;
            }
            return nameSuccess;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                // Shows only the last four characters in the current dialog, overwriting any card
                // tail chosen before this reply arrived.
                bankCard = bankCardName.substring(bankCardName.length() - 4, bankCardName.length());
                public_voice.setText("尾号  " + bankCard);
            }
        }
    }

    //提现
    public class withdrawcash extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog stays until onPostExecute hides it on both outcomes.
            showProgressDialog("正在提现.....");

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(WithdrawCashActivity.this);
            mid = sharedPreferencesUtil.getKey("mid");
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("mid", mid));
            // bankAccNo is whatever bankCardName holds when the task starts: the lookup's first
            // row or the card picked through MyBankBookActivity.
            list.add(new BasicNameValuePair("bankAccNo", bankCardName));
            // Both modes send importmoney; with flag still 0 no money field is sent.
            if (flag == 1) {
                list.add(new BasicNameValuePair("money", importmoney));
            } else if (flag == 2) {
                list.add(new BasicNameValuePair("money", importmoney));
            }
            // Reset first so a null reply or a parse error returns false.
            lag = false;
            try {
                String url = Constant.getQueryCashWithdrawalUrl(WithdrawCashActivity.this);
                String resule = MyHttp.httpPost(url, list);
                if (resule != null) {
                    JSONObject jsonObject = new JSONObject(resule);
                    success = jsonObject.getBoolean("success");
                    msg = jsonObject.getString("msg");
                    if (success) {
                        String obj = null;
                        // With no obj in a successful reply, lag stays false and info keeps its
                        // previous text.
                        if (jsonObject.has("obj")) {
                            obj = jsonObject.getString("obj");
                        }
                        if (obj != null) {
                            lag = jsonObject.getJSONObject("obj").getBoolean("lag");
                            info = jsonObject.getJSONObject("obj").getString("info");
                        }
                    } else {
                        // On a failed reply the server msg becomes the toast text.
                        info = msg;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is the server's lag flag, not success, so only lag true updates the
            // amounts.
            return lag;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            hideProgressDialog();
            if (aBoolean) {
                // Rounds to cents: money "100.00" minus "30.10" gives 6990.5 after *100 + 0.5,
                // floor 6990, /100 = 69.9, stored as "69.9".
                money = "" + (Math.floor((Double.parseDouble(money) - Double.parseDouble(importmoney)) * 100 + 0.5)) / 100;
                // cashamt grows by the same amount with the same rounding.
                cashamt = "" + (Math.floor((Double.parseDouble(cashamt) + Double.parseDouble(importmoney)) * 100 + 0.5)) / 100;
                // Clearing the field triggers MoneyTextWatcher with no digits, which leaves it
                // empty.
                importmoney = "";
                tv_withdraw_cash_money.setText(money + getResources().getString(R.string.yuan));
                et_import_moneys.setText(importmoney);
                tv_cashamt_money.setText(cashamt);
                Toast.makeText(WithdrawCashActivity.this, info, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(WithdrawCashActivity.this, info, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //点击键盘外时隐藏
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the keyboard on a touch-down that reaches the activity, meaning no child view
        // consumed it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
