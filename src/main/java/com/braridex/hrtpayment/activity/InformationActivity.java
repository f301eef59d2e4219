/*
 * Shows the sales slip for one stored transaction, lets the cardholder sign on an image view by
 * finger, and uploads a cropped screenshot of the slip with the transaction fields. onCreate looks
 * up the record by invoice number, which fills the shared object field, and wires the listeners.
 * The touch listener draws onto baseBitmap and adds stroke length to drawLine, which the save
 * click checks before calling saveBitmap. saveBitmap writes the screenshot to a PNG, then posts it
 * on a worker thread that reports SUCCESS or FAIL to handler on the main thread. When type is not
 * 1, the back key is blocked and the cancel image closes the screen only after three save
 * attempts.
 */
package com.braridex.hrtpayment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.SQLiteDBOpenHelper.DatabseDao;
import com.braridex.hrtpayment.data.T_TRANS_OBJECT;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.hexConvert;
import com.braridex.member.activity.VoucherActivity;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.FormFile;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.ToastUtil;
import com.braridex.member.utils.ndk.JniUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 签购单
 */

public class InformationActivity extends BaseActivity {
    /**
     * Used only in onCreate, to load the slip text and fill object.
     */
    private DatabseDao dao;

    /**
     * Shows baseBitmap while the user draws; the touch listener is attached to it.
     */
    private ImageView iv_canvas;        // 签名截取图片
    private Button btn_save, btn_resume;
    private Paint paint;// 画笔
    private Canvas canvas;// 画布
    private Bitmap baseBitmap;// 空白图片
    private TextView text_info, text_holderName;
    private ImageView image_back;
    private List<String> pics;
    private List<String> allPics;
    private List<String> objs;
    private Context context;
    private Intent intent;
    private String saleType;
    /**
     * From the ticket_type extra, default 0. The value 1 lifts the back-key block and the
     * three-attempt rule on cancel, and skips opening MainActivity after a successful upload.
     */
    private int type;
    /**
     * Invoice number from the intent, the key for the database lookup.
     */
    private int inv_num;
    private String paramsName = "";
    private String newAmt = "";
    /**
     * Filled by getInfoByStanNum in onCreate, then read by the upload thread and by handler.
     */
    private T_TRANS_OBJECT object = new T_TRANS_OBJECT();
    private String memberID;
    /**
     * Read from the intent only when sale_type is "1". When true, a successful upload also opens
     * VoucherActivity.
     */
    private boolean isreturnvoucher=false;
    private File fileAllPic;
    private RelativeLayout rl_layou, rl_view;
    /**
     * Counts save clicks that pass the stroke-length check, whatever the upload result. Cancel
     * needs at least 3 when type is not 1.
     */
    private int uploadTime = 0;
    /**
     * Incremented on each FAIL message. Only when it equals 3 is the picture kept and recorded as
     * failed; on every other failure the PNG is deleted.
     */
    private int uploadfailed = 0;
    private Date timeDate;
    private File file_picFiled;
    private final int SUCCESS = 1;
    private final int FAIL = 2;
    private String info;
    /**
     * Sum of the horizontal and vertical distances of all stroke segments since the last clear.
     * Save requires at least 300.
     */
    private int drawLine = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mpos_activity_information);
        // 隐藏状态栏
        //定义全屏参数
        int flag= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        //设置当前窗体为全屏显示
        getWindow().setFlags(flag, flag);
        context = this;
        text_info = (TextView) findViewById(R.id.text_info);
        text_holderName = (TextView) findViewById(R.id.text_info_name);
        image_back = (ImageView) findViewById(R.id.hrt_home_sign_cancel);
        dao = new DatabseDao(this);
        // Called before the Getpic and Getobj calls that read UplodUtil's folder fields.
        UplodUtil.initSdcard(context);
        pics = UplodUtil.Getpic(UplodUtil.picFolder);
        objs = UplodUtil.Getobj(UplodUtil.objFolder);
        intent = getIntent();
        saleType = intent.getStringExtra("sale_type");
        type = intent.getIntExtra("ticket_type", 0);
        inv_num = intent.getIntExtra("inv_num", 0);
        memberID = intent.getStringExtra("memberID");

        if (saleType != null) {
            if (saleType.equals("1")) {
                isreturnvoucher = intent.getBooleanExtra("isreturnvoucher",false);
                memberID = intent.getStringExtra("memberID");
            }
        }
        // Returns the slip text to display and, as a side effect, copies the stored fields into
        // object. Everything uploaded later depends on this call.
        info = dao.getInfoByStanNum(inv_num, PubString.getParamValue(this, 0, 1), PubString.getParamValue(this, 0, 0),object);
        text_info.setText(info);
        // The holder line is set only for a non-null, non-blank name, which is passed through
        // hexConvert.hexConvertString before display.
        if (null != object.szCHName && !object.szCHName.trim().equals("")) {
            text_holderName.getPaint().setFakeBoldText(true);
            text_holderName.setText("持卡人姓名:" + hexConvert.hexConvertString(object.szCHName));
        }
        // One red, 2-pixel paint is used for every segment of the signature.
        paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setColor(Color.RED);
        iv_canvas = (ImageView) findViewById(R.id.iv_canvas);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_resume = (Button) findViewById(R.id.btn_resume);
        rl_layou = (RelativeLayout) findViewById(R.id.rl_layou);
        rl_view = (RelativeLayout) findViewById(R.id.hrt_screen_view);
        btn_save.setOnClickListener(click);
        btn_resume.setOnClickListener(click);
        image_back.setOnClickListener(click);
        iv_canvas.setOnTouchListener(touch);
    }

    private View.OnTouchListener touch = new View.OnTouchListener() {


        // The previous touch point, so that each MOVE event draws a segment from it to the new
        // point.
        float startX;
        float startY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:// 手指按下

                    // The bitmap is created on the first touch rather than in onCreate, because
                    // the view has no measured width or height until layout has run.
                    if (baseBitmap == null) {
                        // 先初始化一个空白图画
                        baseBitmap = Bitmap.createBitmap(iv_canvas.getWidth(),
                                iv_canvas.getHeight(), Bitmap.Config.RGB_565);
                        // 找到画布并在上面展开画面
                        canvas = new Canvas(baseBitmap);
                        // 填充颜色，开始作画
                        canvas.drawColor(Color.WHITE);
                    }
                    startX = event.getX();
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:// 手指移动
                    // Example: a move from (10,10) to (13,14) adds 3 + 4 = 7. The compound
                    // assignment casts the float sum back to int, so fractions are dropped.
                    float stopX = event.getX();
                    float stopY = event.getY();
                    // 累计笔迹长度，用于判断签名是否过短
                    drawLine += (Math.abs(stopX - startX) + Math.abs(stopY - startY));
                    canvas.drawLine(startX, startY, stopX, stopY, paint);
                    startX = event.getX();
                    startY = event.getY();
                    // 更改画布上的内容
                    iv_canvas.setImageBitmap(baseBitmap);
                    break;
                default:
                    break;
            }
            // Consuming every event, including ACTION_DOWN, is what makes the view keep receiving
            // the MOVE events of the same gesture.
            return true;
        }
    };

    private View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_save:
                    LogUtils.d("drawLine==" + drawLine);
                    // Example: strokes totalling 299 are rejected with a toast, and uploadTime is
                    // not increased.
                    if (drawLine < 300) {
                        ToastUtil.shortShow(InformationActivity.this, "签名为空或者长度过短");
                        return;
                    }
                    // Counted before saveBitmap runs, so an attempt counts even if the screenshot
                    // or the upload then fails.
                    uploadTime++;
                    saveBitmap();
                    break;
                case R.id.hrt_home_sign_cancel:
                    // With type 1 the cancel image finishes at once, with no minimum number of
                    // attempts.
                    if (type != 1) {
                        if (uploadTime < 3) {
                            new AlertDialog.Builder(InformationActivity.this).setMessage("请在强制返回之前,最少上传三次电子签名!").setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                            return;
                        }
                    }
                    finish();
                    break;
                case R.id.btn_resume:
                    resumeCanvas();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key when type is not 1 keeps the user on this screen until cancel's
        // attempt rule is met.
        if (keyCode == KeyEvent.KEYCODE_BACK && type != 1) {
            Toast.makeText(this, "请您签名", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 保存图片
     */
    protected void saveBitmap() {
        try {
            // Each save gets a new file in picAllFileFolder, named from the current time.
            fileAllPic = new File(UplodUtil.picAllFileFolder + "/" + UplodUtil.GetCurrentTime()+".png");
            Log.i("lyj",fileAllPic+"fileAllPic");

            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(fileAllPic);
            Log.i("lyj",uri+"uri");
            intent.setData(uri);
            context.sendBroadcast(intent);
            // A null screenshot ends the screen without uploading; the toast tells the user to
            // re-upload from the slip records.
            Bitmap bitmap = takeScreenShot(this);
            if (bitmap == null) {
                Toast.makeText(this, "图片截取失败, 请在签购单记录中重新上传,否则将无法结算", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
              FileOutputStream fileOutputStream = new FileOutputStream(
                    fileAllPic);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            // The absolute path is stored in a field so the worker thread can attach the same
            // file.
            paramsName = fileAllPic.getAbsolutePath();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The amount is stored in cents. Example: 12345 becomes "123.45". Locale.US
                    // keeps the decimal point a dot.
                    newAmt = String.format(Locale.US, "%.2f", object.lTxnAmt / 100.0);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String year=String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                    // The stored date carries no year, so the current year is prepended before
                    // parsing with yyyyMMddHHmmss. Example: "2024" + "0315" + "142530" gives
                    // 2024-03-15 14:25:30. If parsing fails, the attempt is reported to handler
                    // as a failed upload.
                    String date = year+object.szTxnDate + object.szTxnTime;
                    try {
                        timeDate = sdf.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(FAIL);
                        return;
                    }
                    String newTransType;
                    // Type 1 is labelled as a sale; every other type is labelled as a void.
                    if (object.iTxnType==1){
                        newTransType = "消费";
                    }else{
                        newTransType = "撤销";
                    }

                    // Amount, batch number, card number, expiry date and reference number go
                    // through JniUtils.encode; the other fields are sent as they are.
                    params.put("amount", JniUtils.encode(newAmt));
                    params.put("authCode", object.szApprovalCode);
                    LogUtils.d("object.lBatchNum==" + object.lBatchNum);
                    // Zero-padded to six digits. Example: batch 12 becomes "000012".
                    params.put("batchNo", JniUtils.encode(String.format("%06d", object.lBatchNum)));
                    params.put("cardNum", JniUtils.encode(object.szPAN));
                    params.put("cardType", object.szCardName);
                    params.put("expireDate", JniUtils.encode(object.szExpDate));
                    params.put("merName", PubString.getParamValue(InformationActivity.this, 0, 2));
                    params.put("mid", object.szMID);
                    params.put("refNo", JniUtils.encode(object.szRRN));
                    params.put("tid", object.szTID);
                    params.put("traceNo", String.format("%06d", object.lInvNum));
                    // The parsed time is sent reformatted. Example: 2024-03-15 14:25:30.
                    params.put("txnDate", df.format(timeDate));
                    params.put("txnType", newTransType);
                    params.put("longitude",SharedPreferencesUtil.getInstance(InformationActivity.this).getKey("longitude"));
                    params.put("latitude",SharedPreferencesUtil.getInstance(InformationActivity.this).getKey("latitude"));


                    try {
                        // handler hides this dialog on both SUCCESS and FAIL.
                        showProgressDialog("正在上传.....");
                        FormFile formFile = new FormFile("update.png", new File(paramsName), "image", null);
                        // Success means only that post returned without throwing; any exception
                        // becomes a FAIL message.
                        FormFile.post("", Constant.MPS_SYNC_MESSAGE, params, formFile);
                        Message msgMessage = new Message();
                        msgMessage.what = SUCCESS;
                        handler.sendMessage(msgMessage);
                    } catch (Exception e) {
                        Message msgMessage = new Message();
                        msgMessage.what = FAIL;
                        handler.sendMessage(msgMessage);
                    }
                }
            }).start();

        } catch (Exception e) {
            Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Created with the activity on the main thread, so the messages sent from the worker thread
     * are handled there, where toasts and activity starts are allowed.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    hideProgressDialog();
                    Toast.makeText(InformationActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    // Example extras: lSTAN 57 is sent as "000057", and lTxnAmt 5000 as "50.00".
                    if (type != 1) {
                        Intent intent = new Intent(InformationActivity.this, MainActivity.class);
                        intent.putExtra("cardpan", object.szPAN);
                        intent.putExtra("stan", String.format("%06d", object.lSTAN));
                        intent.putExtra("mount", String.format("%.2f", object.lTxnAmt / 100.0));
                        intent.putExtra("rrn", object.szRRN);
                        startActivity(intent);
                    }
                    // Checked independently of type, so both MainActivity and VoucherActivity can
                    // be started before this screen finishes.
                    if (isreturnvoucher){
                        Intent intent=new Intent(InformationActivity.this, VoucherActivity.class);
                        intent.putExtra("memberID", memberID);
                        startActivity(intent);
                    }
                    finish();
                    break;
                case FAIL:
                    hideProgressDialog();
                    uploadfailed++;
                    // On the third failure the latest PNG is copied into picFolder and passed to
                    // UplodUtil.setFailed with object. setFailed is still called if the copy
                    // throws.
                    if (uploadfailed == 3) {
                        try {
                            file_picFiled = new File(UplodUtil.picFolder + "/" + fileAllPic.getName());
                            UplodUtil.copyFile(fileAllPic, file_picFiled);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        UplodUtil.setFailed(context, file_picFiled, object);
                    } else {
                        fileAllPic.delete();
                    }
                    Toast.makeText(InformationActivity.this, "上传失败， 请重新上传！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Captures the window's drawing cache, crops away the status bar and the rl_layou header, and
     * halves the result in both directions. Example: status bar 50, header 100, rl_view height
     * 1000, width 720 gives a 720x900 source starting at y=150, scaled to 360x450. Any exception
     * leaves the result null.
     */
    private Bitmap takeScreenShot(Activity activity) {
        // 获取Window层的DecorView
        View view = activity.getWindow().getDecorView();
        // 允许执行绘图缓存
        view.setDrawingCacheEnabled(true);
        // 调用这个方法表示开始绘图缓存，这样可以获取绘图缓存的结果
        view.buildDrawingCache();
        // 声明一个Bitmap
        Bitmap bitmap = null;
        try {
            Bitmap bmp1 = view.getDrawingCache();
            Rect frame = new Rect();
            // 获取可见区域，用于得到状态栏高度
            activity.getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(frame);
            int statusHeight = frame.top;
            int width = activity.getWindowManager().getDefaultDisplay()
                    .getWidth();
            int height = rl_view.getHeight();
            // 去掉状态栏和顶部布局，并缩小一半
            Matrix matrix = new Matrix();
            // The matrix scales the cropped region by half when createBitmap applies it.
            matrix.postScale(0.5f, 0.5f);
            bitmap = Bitmap.createBitmap(bmp1, 0, statusHeight
                            + rl_layou.getHeight(), width, height - (rl_layou.getHeight())
                    , matrix, true);

        } catch (Exception e) {
        }
        // 销毁缓存
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 清除画布
     */
    protected void resumeCanvas() {
        // Does nothing before the first touch. Otherwise it swaps in a new white bitmap of the
        // view's size and resets drawLine, so the next save needs 300 units of new strokes.
        if (baseBitmap != null) {
            baseBitmap = Bitmap.createBitmap(iv_canvas.getWidth(),
                    iv_canvas.getHeight(), Bitmap.Config.RGB_565);
            // 找到画布并在上面展开画面
            canvas = new Canvas(baseBitmap);
            // 填充颜色，开始作画
            canvas.drawColor(Color.WHITE);
            iv_canvas.setImageBitmap(baseBitmap);
            Toast.makeText(InformationActivity.this, "清除画板成功，可以重新开始绘图",
                    Toast.LENGTH_SHORT).show();
            drawLine = 0;
        }
    }

    /**
     * Asks the media scanner to scan the external storage root and logs each scanned path and URI
     * when the scan completes.
     */
    private void sendBroadCaseRemountSDcard() {
        String sdcard = null;

        sdcard = Environment.getExternalStorageDirectory().toString();
        String[] paths = new String[]{sdcard};
        MediaScannerConnection.scanFile(this, paths, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }
}
