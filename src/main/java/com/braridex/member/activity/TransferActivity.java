/*
 * Collects a payee name, a card number entered twice, and an amount, validates them, and shows a
 * confirmation dialog. The card number can also come from the card reader. The swipe button hands
 * HYBConnectMethod a transaction of type 3 with a zero amount, and the handler copies the read
 * card number into both card fields. initView inflates the layout and binds the views, initData
 * runs on the roll-in button to validate, and refer/dialog show the summary. A read error shows
 * its text and closes the screen.
 */
package com.braridex.member.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.PubString;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_card_name, et_first_card, et_second_card, et_transfer_amount;
    private ImageView iv_eliminate;
    private Button bt_roll_in, bt_swipe_card;
    private String card_name, card_password, first_card, second_card, transfer_amount;
    private String errorMsgString;
    /**
     * Set to false when the card read fails.
     */
    private boolean transResult = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initListener uses views bound in initView, so initView must already have run when this
        // line executes.
        initListener();
    }

    private void initListener() {
        iv_eliminate.setOnClickListener(this);
        bt_roll_in.setOnClickListener(this);
        bt_swipe_card.setOnClickListener(this);
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_transfer);
        et_card_name = (EditText) this.findViewById(R.id.et_card_name);
        et_first_card = (EditText) this.findViewById(R.id.et_first_card);
        et_second_card = (EditText) this.findViewById(R.id.et_second_card);
        et_transfer_amount = (EditText) this.findViewById(R.id.et_transfer_money);
        bt_roll_in = (Button) this.findViewById(R.id.bt_roll_in);
        bt_swipe_card = (Button) this.findViewById(R.id.bt_swipe_card);
        iv_eliminate = (ImageView) this.findViewById(R.id.iv_eliminate);

    }

    private void transFailedHandle() {
        Toast.makeText(this, errorMsgString, Toast.LENGTH_LONG).show();
        // The error is shown as a toast and also through the card-reader connection; the screen
        // then closes, discarding anything typed.
        HYBConnectMethod.getInstance(this).showMessage(2, 3, errorMsgString, 5);//弹出框 提示刷卡失败 信息
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_eliminate:
                finish();
                break;
            case R.id.bt_swipe_card:

                //刷卡
                PosTransactionInfo pInfo = new PosTransactionInfo();
                // Date and time are both taken from this one Date, so the two fields cannot
                // straddle midnight.
                Date dt = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                pInfo.transType = 3;
                pInfo.stanNUM = PubString.getParamValue(this, 2, 0);
                // Twelve zero digits: the read carries a zero amount.
                pInfo.transAmt = "000000000000";
                pInfo.transDate = sdf.format(dt);
                SimpleDateFormat sdf1 = new SimpleDateFormat("HHmmss");
                pInfo.transTime = sdf1.format(dt);
                HYBConnectMethod.getInstance(this).setTransactionInfo(pInfo);
                // The result arrives through handler: READ_CARD_COMPLETE and EMV_AND_PASSWORD_COMPLETE
                // fill in the card number, READ_CARD_ERROR reports failure.
                HYBConnectMethod.getInstance(this).swipeOrInsertCard(handler);  //刷卡


                break;
            case R.id.bt_roll_in://点击汇入按钮

                initData();

                break;
            default:

                break;
        }
    }

    @Override
    protected void initData() {
        //获取输入框内容
        card_name = et_card_name.getText().toString();
        first_card = et_first_card.getText().toString();
        second_card = et_second_card.getText().toString();
        transfer_amount = et_transfer_amount.getText().toString();
        //信息输入判断
        if (card_name.length() == 0 || first_card.length() == 0 || second_card.length() == 0 || transfer_amount.length() == 0) {
            Toast.makeText(this, "请输入姓名、银行卡号或转账金额，不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // Each card number must be 14 to 19 characters inclusive. Example: 16 digits passes,
            // while 13 clears both card fields and keeps the name and amount.
            if (first_card.length() < 14 || first_card.length() > 19 || second_card.length() < 14 || second_card.length() > 19) {
                Toast.makeText(this, "您输入的银行卡号有误，请重新输入", Toast.LENGTH_SHORT).show();
                et_first_card.setText("");
                et_second_card.setText("");
            } else {
                // Exact string match; any difference clears both card fields so they are entered
                // again.
                if (first_card.equals(second_card)) {


                    JSONObject jsonRequest;
                    try {
                        jsonRequest = new JSONObject();

                        // Only the name goes into this object; dialog builds its message from the
                        // fields instead.
                        jsonRequest.put("未知", card_name);

                        refer(jsonRequest);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "您输入的银行卡号不一致，请重新输入", Toast.LENGTH_SHORT).show();
                    et_first_card.setText("");
                    et_second_card.setText("");
                }
            }

        }

    }

    /**
     * 弹出转账确认框
     *
     * @param jsonRequest
     */
    private void refer(JSONObject jsonRequest) {
        //弹出提示框
        dialog();
    }

    /**
     * 弹出提示框
     */
    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TransferActivity.this);
        builder.setTitle("转账信息");
        // first_card can stand for both numbers here because initData only reaches this point when
        // the two are equal.
        String transferMessage = "您向银联卡 " + first_card + "，户名：" + card_name + "，转账" + transfer_amount + "元，手续费xxx元，本次共需扣款xxx元，请确认以上信息。";

        builder.setMessage(transferMessage);
        // OK starts an activity from this intent and shows a waiting toast.
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();

                startActivity(intent);
                Toast.makeText(TransferActivity.this, "请等待，正在请求数据", Toast.LENGTH_SHORT).show();

            }
        });

        // The neutral "取消" button clears all four inputs, so the whole form must be filled again.
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(TransferActivity.this, "转账已取消，如需转账请重新填写转账信息", Toast.LENGTH_SHORT).show();
                et_card_name.setText("");
                et_first_card.setText("");
                et_second_card.setText("");
                et_transfer_amount.setText("");
            }
        });

        builder.create().show();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both completion messages copy the card number into both fields, so the equality
                // check in initData passes without typing; the name and amount are still required.
                case PubString.READ_CARD_COMPLETE:
                    // 刷卡成功
                    DataFromCard dfc = HYBConnectMethod.getInstance(TransferActivity.this).getDataFromCard();
                    first_card = dfc.pan;

                    et_first_card.setText(first_card);
                    et_second_card.setText(first_card);


                    break;
                case PubString.READ_CARD_ERROR:
                    transResult = false;
                    // msg.obj is expected to hold the error text as a String.
                    errorMsgString = (String) msg.obj;
                    transFailedHandle();
                    break;

                case PubString.EMV_AND_PASSWORD_COMPLETE:
                    DataFromCard dfc1 = HYBConnectMethod.getInstance(TransferActivity.this).getDataFromCard();
                    first_card = dfc1.pan;

                    et_first_card.setText(first_card);
                    et_second_card.setText(first_card);

                    break;
                default:
                    break;
            }
            // Runs after every case, including unknown messages.
            super.handleMessage(msg);
        }
    };

}
