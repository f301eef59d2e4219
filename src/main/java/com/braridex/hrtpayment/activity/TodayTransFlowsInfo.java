/*
 * Shows the details of one stored card transaction, looked up by the inv_num intent extra.
 * onCreate binds the TextViews and passes srTxnObject, the number and two parameter values to
 * DatabseDao. It then formats the object's fields for display: a date rebuilt from stored MMdd and
 * HHmmss, an amount from minor units, a masked card number and zero-padded batch and invoice
 * numbers. The back image is the only click target, and it closes the screen.
 */
package com.braridex.hrtpayment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.SQLiteDBOpenHelper.DatabseDao;
import com.braridex.hrtpayment.data.T_TRANS_OBJECT;
import com.braridex.hrtpayment.utils.PubString;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TodayTransFlowsInfo extends BaseActivity implements View.OnClickListener{
    private TextView  text_mid,text_tid,text_card_type,text_expDate,text_batch,
            text_rnn,text_date,text_pan,text_trans_type,text_inv_num,text_code,text_amt,text_merchant_name ;

    private ImageView imageBack;

    DatabseDao dao;
    private Intent intent;
    private int inv_num;
    private String merchantName;
    private Date date;
    private String name;

    /**
     * Passed to getInfoByStanNum, after which every displayed transaction field below is read from
     * it.
     */
    private T_TRANS_OBJECT srTxnObject=new T_TRANS_OBJECT();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpos_information);

        imageBack= (ImageView) findViewById(R.id.hrt_home_searchdetail_cancel);
        text_mid= (TextView) findViewById(R.id.detail_mid);
        text_tid= (TextView) findViewById(R.id.detail_tid);
        text_card_type= (TextView) findViewById(R.id.detail_cardType);
        text_expDate= (TextView) findViewById(R.id.detail_expDate);
        text_batch= (TextView) findViewById(R.id.detail_batch);
        text_rnn= (TextView) findViewById(R.id.detail_rrn);
        text_date= (TextView) findViewById(R.id.detail_date);
        text_pan= (TextView) findViewById(R.id.detail_pan);
        text_trans_type= (TextView) findViewById(R.id.detail_trans_type);
        text_inv_num= (TextView) findViewById(R.id.detail_inv_num);
        text_code= (TextView) findViewById(R.id.detail_provalcode);
        text_amt= (TextView) findViewById(R.id.detail_amt);
        text_merchant_name= (TextView) findViewById(R.id.detail_merchantName);


        imageBack.setOnClickListener(this);
        // The DAO is created here and used only for the single lookup below.
        dao=new DatabseDao(this);
        intent=getIntent();

        // A missing extra gives 0, and that value is still used for the lookup.
        inv_num=intent.getIntExtra("inv_num",0);
        Log.i("lyj","111"+inv_num);

          merchantName=dao.getInfoByStanNum(inv_num, PubString.getParamValue(this, 0, 1)
                ,PubString.getParamValue(this, 0, 0),srTxnObject);
        merchantName=PubString.getParamValue(this, 0, 2);


        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar=Calendar.getInstance();
        // The stored transaction date has no year, so the current year is prepended
        String yeah=String.valueOf(calendar.get(Calendar.YEAR));
        // Year plus MMdd plus HHmmss gives the yyyyMMddHHmmss text that sdf expects. A transaction
        // from an earlier year gets the current year. If parsing fails, date stays null and the
        // date field below is left empty.
        String dateTimeText=yeah+srTxnObject.szTxnDate+srTxnObject.szTxnTime;
        try {
            date = sdf.parse(dateTimeText);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The stored amount is divided by 100 and shown with two decimals, so 12345 becomes 123.45
        // and is displayed as RMB 123.45 with the currency suffix.
        String  newAmt=String.format("%.2f",srTxnObject.lTxnAmt / 100.0);
        // Type 1 gets the first label, and every other type value gets the second.
        String transType=srTxnObject.iTxnType==1?"消费":"撤销";
        // The card number keeps its first six and last four characters with six asterisks between
        // them, so 6222001234567890 shows as 622200******7890. A number shorter than six
        // characters makes substring throw.
        String start=srTxnObject.szPAN.substring(0,6);
        String endString=srTxnObject.szPAN.substring(srTxnObject.szPAN.length()-4,srTxnObject.szPAN.length());
        String centerString="******";
        String new_pan=start+centerString+endString;
        text_merchant_name.setText(merchantName);
        text_mid.setText(srTxnObject.szMID);
        text_tid.setText(srTxnObject.szTID);
        text_card_type.setText(srTxnObject.szCardName);
        text_date.setText(date != null ? df.format(date) : "");
        text_expDate.setText(srTxnObject.szExpDate);
        // Batch and invoice numbers are zero-padded to six digits, so 42 becomes 000042.
        text_batch.setText(String.format("%06d",srTxnObject.lBatchNum));
        text_rnn.setText(srTxnObject.szRRN);
        text_pan.setText(new_pan);
        text_trans_type.setText(transType);
        text_inv_num.setText(String.format("%06d",srTxnObject.lInvNum));
        text_code.setText(srTxnObject.szApprovalCode);
        text_amt.setText("RMB "+newAmt+"元");








    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hrt_home_searchdetail_cancel:
                finish();
                break;
            default:break;
        }

    }

}
