/*
 * Reads a card on the bound payment terminal and returns its track-two data and card number to the
 * calling screen. onCreate makes sure the terminal connection is bound, fills a transaction record
 * with the current date and time, and starts a swipe-or-insert that reports to the handler. The
 * handler ends the screen with RESULT_OK and the extras "track2" and "pan", or with
 * RESULT_CANCELED on a parse error, an error or a timeout. A back press cancels the terminal
 * transaction before closing, and onDestroy drops queued handler messages.
 */
package com.braridex.valuecard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.activity.ProxySignInActivity;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.PubString;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 优卡刷卡
 */
public class ValueCardSwipeCardActivity extends BaseActivity {

    /**
     * Both start empty and are filled only from the terminal's card data in the success case, then
     * copied into the result.
     */
    private String track2="", pan ="";


    /**
     * Receives card-reader events; every message first closes the progress dialog, and SHOW_MESSAGE
     * may open it again.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();
            switch(msg.what){
                // The card could not be parsed: the result is RESULT_CANCELED and the screen
                // closes.
                case PubString.READ_CARD_ERROR:
                    Toast.makeText(ValueCardSwipeCardActivity.this, R.string.card_parse_error, Toast.LENGTH_SHORT).show();
                    ValueCardSwipeCardActivity.this.setResult(RESULT_CANCELED);
                    ValueCardSwipeCardActivity.this.finish();
                    break;
                case PubString.READ_CARD_COMPLETE://磁条卡解析成功
                case PubString.EMV_AND_PASSWORD_COMPLETE://IC卡刷卡成功
                    // The card data is read from the connection singleton after the read
                    // completes, and the same path serves magnetic-stripe and chip cards.
                    DataFromCard df = HYBConnectMethod.getInstance(ValueCardSwipeCardActivity.this).getDataFromCard();
                    track2 = df.tracks;
                    pan = df.pan;
                    Intent intent = new Intent();
                    intent.putExtra("track2", track2);
                    intent.putExtra("pan", pan);
                    // The caller receives the two values through the result Intent extras "track2"
                    // and "pan".
                    ValueCardSwipeCardActivity.this.setResult(RESULT_OK, intent);
                    ValueCardSwipeCardActivity.this.finish();
                    break;
                case PubString.TRANS_CANCEL:// 取消输入密码
                    // The user cancelled the PIN entry: the current transaction is cancelled and
                    // the screen stays open.
                    HYBConnectMethod.getInstance(ValueCardSwipeCardActivity.this).cancelTransaction();
                    break;
                case PubString.SHOW_MESSAGE:
                    String showMess = (String) msg.getData().get("message");
                    int type = msg.getData().getInt("message_type");
                    // Message types 106 and 107 end the flow: cancel, show the text centered,
                    // return RESULT_CANCELED and skip super.handleMessage.
                    if(PubString.SHOW_ERROR_MESSAGE == type || PubString.SHOW_TIMEOUT_MESSAGE == type) {
                        HYBConnectMethod.getInstance(ValueCardSwipeCardActivity.this).cancelTransaction();
                        Toast st = Toast.makeText(ValueCardSwipeCardActivity.this, showMess, Toast.LENGTH_LONG);
                        st.setGravity(Gravity.CENTER, 0, 0);
                        st.show();
                        ValueCardSwipeCardActivity.this.setResult(RESULT_CANCELED);
                        ValueCardSwipeCardActivity.this.finish();
                        return;
                    }
                    // Any other message type is progress text, shown in the dialog that was closed
                    // at the top of handleMessage.
                    ValueCardSwipeCardActivity.this.showProgressDialog(showMess);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.value_card_swipe_card);
        // When the terminal is not bound, the sign-in screen is started with bind_type
        // "value_card_bind" and binding is tested again. If it still fails, this screen closes and
        // the swipe never starts.
        if(!HYBConnectMethod.getInstance(ValueCardSwipeCardActivity.this).bindConnect()){
            Intent intent = new Intent(ValueCardSwipeCardActivity.this,ProxySignInActivity.class);
            intent.putExtra("bind_type","value_card_bind");
            startActivity(intent);
            if(!HYBConnectMethod.getInstance(ValueCardSwipeCardActivity.this).bindConnect()){
                finish();
                return;
            }
        }
        showProgressDialog(getString(R.string.swipe_card));
        PosTransactionInfo posTransactionInfo = new PosTransactionInfo();
        // A single Date feeds both formatters, so the eight-digit date and the six-digit time
        // describe the same instant.
        Date dt = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        posTransactionInfo.transType = 3;
        posTransactionInfo.stanNUM = PubString.getParamValue(this, 2, 0);
        posTransactionInfo.transAmt = "000000000000";
        posTransactionInfo.transDate = simpleDateFormat.format(dt);
        SimpleDateFormat simpleTime = new SimpleDateFormat("HHmmss");
        posTransactionInfo.transTime = simpleTime.format(dt);
        // The transaction info is set before swipeOrInsertCard so that the read runs against this
        // record, and the results arrive on handler.
        HYBConnectMethod.getInstance(ValueCardSwipeCardActivity.this).setTransactionInfo(posTransactionInfo);
        HYBConnectMethod.getInstance(ValueCardSwipeCardActivity.this).swipeOrInsertCard(handler);
    }

    @Override
    public void onBackPressed() {
        // The terminal transaction is cancelled before the default back handling finishes the
        // screen. The result then stays RESULT_CANCELED unless it was set earlier.
        HYBConnectMethod.getInstance(ValueCardSwipeCardActivity.this).cancelTransaction();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Removes messages still queued for the handler, so none of them acts on this finished
        // screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
