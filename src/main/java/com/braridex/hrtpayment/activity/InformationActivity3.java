/*
 * Shows a transaction receipt. It loads the record matching the invoice number into a
 * T_TRANS_OBJECT via DatabseDao, prints its text and the cardholder name, and shows the signature
 * cropped from the image at Constant.SIGNPATH. The crop uses the canvas geometry that
 * InformationActivity2 stored in SharedPreferences. Leaving by the back arrow, the back key or the
 * confirm button first saves a screenshot of this screen as a PNG. The confirm button also opens
 * MainActivity with the card number, STAN, amount and RRN.
 */
package com.braridex.hrtpayment.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.SQLiteDBOpenHelper.DatabseDao;
import com.braridex.hrtpayment.data.T_TRANS_OBJECT;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.Utils;
import com.braridex.hrtpayment.utils.hexConvert;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;

public class InformationActivity3 extends BaseActivity {
    private LinearLayout ll_back;
    private Button information_bt;
    private TextView text_info;
    private TextView text_holderName;
    private TextView tv_head;
    private Context context;
    private DatabseDao dao;
    private int inv_num, type;
    private String saleType, trans_type, info;
    private Intent intent;
    private boolean isreturnvoucher = false;
    private String memberID;
    private ImageView mSign;
    private Bitmap bitmap,bmp;

    private T_TRANS_OBJECT object = new T_TRANS_OBJECT();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mpos_activity_information3);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;

        tv_head = (TextView) findViewById(R.id.tv_head);
        tv_head.setText("签购单");
        information_bt = (Button) findViewById(R.id.information_bt);
        text_info = (TextView) findViewById(R.id.text_info);
        text_holderName = (TextView) findViewById(R.id.text_info_name);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        mSign = (ImageView)findViewById(R.id.iv_sign);
        dao = new DatabseDao(this);
        UplodUtil.initSdcard(context);


        intent = getIntent();
        saleType = intent.getStringExtra("sale_type");
        type = intent.getIntExtra("ticket_type", 0);
        trans_type = intent.getStringExtra("type");
        inv_num = intent.getIntExtra("inv_num", 0);

        memberID = intent.getStringExtra("memberID");
        // Only sale type "1" reads the isreturnvoucher flag; memberID is read the same way in both
        // branches.
        if (null != saleType && saleType.equals("1")) {
            isreturnvoucher = intent.getBooleanExtra("isreturnvoucher", false);

            memberID = intent.getStringExtra("memberID");
        }


        // Besides returning the display text, the call fills object, whose fields the name label
        // and the confirm button use later.
        info = dao.getInfoByStanNum(inv_num,
                PubString.getParamValue(this, 0, 1),
                PubString.getParamValue(this, 0, 0), object);

        text_info.setText(info);
        // The name line is shown only when szCHName is non-blank after trimming, and it is
        // converted with hexConvertString before display.
        if(null!=object.szCHName&&!object.szCHName.trim().equals("")){
            text_holderName.getPaint().setFakeBoldText(true);
            text_holderName.setText("持卡人姓名:"+hexConvert.hexConvertString(object.szCHName));
        }

        ll_back.setOnClickListener(click);
        information_bt.setOnClickListener(click);
        getBitmap();
    }
    /**
     * 获取bitmap
     */
    private void getBitmap(){
        try{
            bitmap = BitmapFactory.decodeFile(Constant.SIGNPATH);
            int signPicWidth = SharedPreferencesUtil.getInstance(context).getIntKey("signPicWidth");
            int signPicHeight = SharedPreferencesUtil.getInstance(context).getIntKey("signPicHeight");
            int signPicMarginTop = SharedPreferencesUtil.getInstance(context).getIntKey("signPicMarginTop");
            int signPicMarginLeft = SharedPreferencesUtil.getInstance(context).getIntKey("signPicMarginLeft");
            // The ratio maps the stored view coordinates onto the saved bitmap. With a 540 px wide
            // bitmap and a stored width of 1080, the ratio is 0.5, so left 20 becomes 10, width
            // 540-2*10=520, height 680 becomes 340 and top 120 becomes 60.
            float ratio=bitmap.getWidth()*1.0f/signPicWidth;
            int realMarginLeft=(int) (signPicMarginLeft*ratio);
            // The width assumes equal left and right margins, removing the left margin from both
            // sides.
            int realWidth=bitmap.getWidth()-2*realMarginLeft;
            int realHeight=(int) (signPicHeight*ratio);
            int realMarginTop=(int) (signPicMarginTop*ratio);
            Log.d("hxs", "bitmap width ="+bitmap.getWidth()+"  height="+bitmap.getHeight());
            Log.d("hxs", "bitmap realwidth ="+realWidth+"  realheight="+realHeight+"  realtop="+realMarginTop);
            // If the rectangle exceeds the bitmap, or the decode returned null, an exception lands
            // in the catch below, bmp stays null and no signature is shown.
            bmp=Bitmap.createBitmap(bitmap,realMarginLeft,realMarginTop,realWidth,realHeight,null,false);
            // Only the cropped copy is kept, so the full decoded screenshot is recycled right
            // away.
            if (bitmap!=null){
                bitmap.recycle();
                bitmap=null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if ((bmp!=null)){
            mSign.setImageBitmap(bmp);
        }
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_back:
                    saveBitmap();
                    finish();
                break;
                case R.id.information_bt:
                    Intent mainIntent = new Intent(InformationActivity3.this,MainActivity.class);
                    mainIntent.putExtra("cardpan", object.szPAN);
                    // The STAN is zero-padded to six digits (42 becomes "000042"), and lTxnAmt is
                    // treated as cents, so 12345 becomes "123.45".
                    mainIntent.putExtra("stan", String.format("%06d", object.lSTAN));
                    mainIntent.putExtra("mount", String.format("%.2f", object.lTxnAmt / 100.0));
                    mainIntent.putExtra("rrn", object.szRRN);
                    startActivity(mainIntent);
                    // The screenshot is taken after startActivity but before finish, while this
                    // receipt is still the visible window.
                    saveBitmap();
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    // 保存位图
    @Override
    public void onBackPressed() {
        // The receipt image is saved before the default back handling closes the screen.
        saveBitmap();
        super.onBackPressed();
    }

    protected void saveBitmap() {
        try {

            // Uses the same timestamped naming and folder as InformationActivity2, but this copy
            // is only written to storage and never uploaded.
            File fileAllPic = new File(UplodUtil.picAllFileFolder + "/"
                    + UplodUtil.GetCurrentTime() + ".png");

            Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(fileAllPic);
            i.setData(uri);
            sendBroadcast(i);
            Bitmap myCaptureFile1 = Utils.takeScreenShot(this);
            if (myCaptureFile1 == null){
                // A null capture finishes the screen right away; the write below runs only when a
                // bitmap was obtained.
                Toast.makeText(this ,"图片保存失败",Toast.LENGTH_SHORT).show();
                finish();
            }else{
                FileOutputStream fos = new FileOutputStream(fileAllPic);
                myCaptureFile1.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }

        } catch (Exception e) {
            Toast.makeText(this,"图片保存失败",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
