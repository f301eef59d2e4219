/*
 * Captures a handwritten signature drawn with a finger on a white bitmap, then saves a screenshot
 * of the signing area as a PNG and uploads it with the amount, agent, login name and location. The
 * upload result reaches the UI thread through the Handler. A status of "0" returns signID and
 * money to the caller with RESULT_OK and closes the screen. Failures toast, and the third one
 * keeps a copy of the picture for a later retry. After layout, the canvas view's size and position
 * are stored in SharedPreferences so InformationActivity3 can crop the same area from the saved
 * screenshot.
 */
package com.braridex.hrtpayment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexAsyncHttp;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.T_TRANS_OBJECT;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationActivity2 extends BaseActivity {
    private ImageView iv_canvas;
    private Button btn_save, btn_resume;
    private Bitmap baseBitmap;
    private Canvas canvas;
    private Paint paint;
    private ImageView image_back;
    private String money;
    private Context context;
    private RelativeLayout rl_view, rl_layou;
    private Intent intent;
    private String memberID,paramsName = "";
    private String newAmt = "";
    private File file_picFiled, fileAllPic;
    private T_TRANS_OBJECT object = new T_TRANS_OBJECT();
    /**
     * uploadTime counts save presses that passed the length check; uploadfailed counts FAIL
     * messages and, at exactly 3, decides that the picture is kept instead of deleted.
     */
    private int uploadTime = 0, uploadfailed = 0;
    private List<String> pic;
    private List<String> picall;
    private List<String> obj;
    /**
     * Filled once, 500 ms after onCreate, and persisted under the same names so
     * InformationActivity3 can scale them onto the decoded screenshot.
     */
    private int signPicWidth,signPicHeight,signPicMarginTop,signPicMarginLeft;

    /**
     * Message codes shared by the HTTP callbacks and the handler below; they are compared against
     * msg.what.
     */
    private final int FAIL = 2;
    private final int SUCCESS = 1;

    /**
     * 取消操作时使用
     */
    private int chancle_ok = 2;

    /**
     * Running stroke length in pixels, summed as |dx|+|dy| per move event; save requires at least
     * 300, and resumeCanvas resets it to 0.
     */
    private int drawLine = 0;
    private Date timeDate;
    /**
     * Created as a field initializer, so it binds to the main thread's looper and its UI calls run
     * on the main thread even when the HTTP callbacks post from elsewhere.
     */
    private final Handler handler = new Handler() {
        //新增加接口请求成功返回SUCCESS，失败返回FAIL
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FAIL:
                    hideProgressDialog();
                    // The count only grows, so failures 1 and 2 delete the local PNG, failure 3
                    // copies it to picFolder and records it with setFailed, and failures 4 and
                    // later delete again.
                    uploadfailed++;
                    if (uploadfailed == 3) {
                        try {
                            // The copy keeps the original file name but lives in picFolder rather
                            // than picAllFileFolder.
                            file_picFiled = new File(UplodUtil.picFolder + "/" + fileAllPic.getName());
                            UplodUtil.copyFile(fileAllPic, file_picFiled);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        UplodUtil.setFailed(context, file_picFiled, object);
                    } else {
                        fileAllPic.delete();
                    }
                    Toast.makeText(InformationActivity2.this, "上传失败， 请重新上传！", Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    hideProgressDialog();

                    // obj holds the raw response body passed in by onSuccess in setSMposSign.
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        // getString throws JSONException when a key is absent; the catch below
                        // then only logs, so the screen stays open with no toast.
                        if ("0".equals(status)) {
                            String signID = jsonObject.getString("signID");
                            LogUtils.dlyj(signID + "lyjid");
                            Intent intent=new Intent();
                            intent.putExtra("signID",signID);
                            intent.putExtra("money",money);
                            // The caller receives signID and the original money string; finish
                            // happens only on success, so any other status leaves the signature on
                            // screen for another save.
                            setResult(RESULT_OK,intent);
                            Toast.makeText(InformationActivity2.this, "上传成功", Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                        } else {
                            Toast.makeText(InformationActivity2.this, message, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mpos_activity_information2);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;

        image_back = (ImageView) findViewById(R.id.hrt_home_sign_cancel);
        // initSdcard runs before picFolder and objFolder are read here and before picAllFileFolder
        // is used in saveBitmap.
        UplodUtil.initSdcard(context);
        pic = UplodUtil.Getpic(UplodUtil.picFolder);
        obj = UplodUtil.Getobj(UplodUtil.objFolder);

        intent = getIntent();
        memberID = intent.getStringExtra("memberID");

        paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setColor(Color.BLACK);
        this.iv_canvas = (ImageView) this.findViewById(R.id.iv_canvas);
        this.btn_save = (Button) this.findViewById(R.id.btn_save);
        this.btn_resume = (Button) this.findViewById(R.id.btn_resume);
        this.rl_layou = (RelativeLayout) this.findViewById(R.id.rl_layou);
        this.rl_view = (RelativeLayout) this.findViewById(R.id.hrt_screen_view);
        this.btn_save.setOnClickListener(click);
        this.btn_resume.setOnClickListener(click);
        this.image_back.setOnClickListener(click);
        this.iv_canvas.setOnTouchListener(touch);
        money = getIntent().getStringExtra("money");
        LogUtils.dlyj(money + "金额");
        // Delayed so the view has been laid out; read any earlier, the width, height and offsets
        // would still be 0.
        iv_canvas.postDelayed(new Runnable() {
            @Override
            public void run() {
                signPicWidth=iv_canvas.getWidth();
                // The stored height is the view height minus its top offset, e.g. height 800 and
                // top 120 store 680.
                signPicHeight=iv_canvas.getHeight()-iv_canvas.getTop();
                signPicMarginTop=iv_canvas.getTop();
                signPicMarginLeft=iv_canvas.getLeft();
                SharedPreferencesUtil.getInstance(context).putKey("signPicWidth", signPicWidth);
                SharedPreferencesUtil.getInstance(context).putKey("signPicHeight", signPicHeight);
                SharedPreferencesUtil.getInstance(context).putKey("signPicMarginTop", signPicMarginTop);
                SharedPreferencesUtil.getInstance(context).putKey("signPicMarginLeft", signPicMarginLeft);
                LogUtils.d("signPicWidth"+signPicWidth+",signPicHeight"+signPicHeight+",signPicMarginTop"+signPicMarginTop+",signPicMarginLeft"+signPicMarginLeft);
            }
        },500);
    }

    /**
     * ACTION_DOWN only records the start point, and on the first touch creates a view-sized white
     * RGB_565 bitmap. Each ACTION_MOVE draws a segment from the last point and adds its length,
     * e.g. moving from (10,10) to (13,14) adds 3+4=7. Returning true keeps the move events of the
     * gesture coming to this listener.
     */
    private View.OnTouchListener touch = new View.OnTouchListener() {
        float startX, startY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Created lazily on first touch, when the view already has its laid-out size.
                    if (baseBitmap == null) {
                        // 背景图片
                        baseBitmap = Bitmap.createBitmap(
                                iv_canvas.getWidth(),
                                iv_canvas.getHeight(), Bitmap.Config.RGB_565);
                        // 创建画布对象
                        canvas = new Canvas(baseBitmap);
                        // 给画布设置背景颜色
                        canvas.drawColor(Color.WHITE);
                    }
                    startX = event.getX();
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float stopX = event.getX();
                    float stopY = event.getY();
                    drawLine = (int) (drawLine + (Math.abs(stopX - startX) + Math.abs(stopY - startY)));
                    canvas.drawLine(startX, startY, stopX, stopY, paint);
                    startX = event.getX();
                    startY = event.getY();
                    // 把画布放到画板中
                    iv_canvas.setImageBitmap(baseBitmap);
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return true;
        }
    };


    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_save:
                    LogUtils.d("drawLine==" + drawLine);
                    // A short scribble whose moves total, say, 250 px is rejected here with no
                    // upload and no file written.
                    if (drawLine < 300) {
                        ToastUtil.shortShow(InformationActivity2.this, "签名为空或者长度过短");
                        return;
                    }
                    uploadTime++;
                    saveBitmap();
                    break;
                case R.id.hrt_home_sign_cancel:
                    Intent intent = new Intent();
                    // Cancelling also calls cancelTransaction on the connection singleton,
                    // matching the back-key path in onKeyDown.
                    setResult(chancle_ok, intent);
                    HYBConnectMethod.getInstance(InformationActivity2.this)
                            .cancelTransaction();
                    Toast.makeText(InformationActivity2.this, "用户取消操作",
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case R.id.btn_resume:
                    resumeCanvas();
                    break;
            }

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is intercepted; other keys follow the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(chancle_ok, intent);
            HYBConnectMethod.getInstance(InformationActivity2.this)
                    .cancelTransaction();
            Toast.makeText(InformationActivity2.this, "用户取消操作", Toast.LENGTH_SHORT)
                    .show();
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 保存位图
    protected void saveBitmap() {
        try {

            // The name comes from the current time; the field keeps the file so the handler can
            // later delete or copy it.
            fileAllPic = new File(UplodUtil.picAllFileFolder + "/"
                    + UplodUtil.GetCurrentTime() + ".png");

            // Asks the media scanner to index this path so the picture shows up to gallery apps.
            Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(fileAllPic);
            i.setData(uri);
            context.sendBroadcast(i);
            Bitmap myCaptureFile1 = takeScreenShot(this);
            // With no screenshot, the screen finishes without calling setResult here, so the
            // caller gets the default RESULT_CANCELED.
            if (myCaptureFile1 == null){
                Toast.makeText(this, "图片截取失败, 请在签购单记录中重新上传,否则将无法结算",Toast.LENGTH_LONG).show();
                finish();
            }else{
                FileOutputStream fos = new FileOutputStream(fileAllPic);
                myCaptureFile1.compress(Bitmap.CompressFormat.PNG, 100, fos);
                // The path is both the upload source for setSMposSign and, through
                // Constant.SIGNPATH, the file that InformationActivity3 decodes to display the
                // signature.
                paramsName = fileAllPic.getAbsolutePath();

                Constant.SIGNPATH=paramsName;
                setSMposSign();
            }

        } catch (Exception e) {
            Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Builds the decor view's drawing cache and cuts out the part below the status bar and
     * rl_layou. The cut is full screen width and rl_view height minus rl_layou height, scaled to
     * half. For example, width 1080, status bar 0, rl_layou 150 and rl_view 1200 cut 1080x1050
     * from y=150 and yield about 540x525. Any exception leaves the result null, which saveBitmap
     * treats as a failed capture.
     */
    private Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();

        // 设置是否可以进行绘图缓存
        view.setDrawingCacheEnabled(true);
        // 如果绘图缓存无法，强制构建绘图缓存
        view.buildDrawingCache();
        Bitmap dBitmap = null;
        try {
            // 返回这个缓存视图
            Bitmap cacheBitmap = view.getDrawingCache();

            // 去掉状态栏
            Rect frame = new Rect();

            activity.getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            // 获取屏幕宽度和签名区域高度
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            int height = rl_view.getHeight();

            // 去掉标题栏

            Matrix matrix = new Matrix();
            // Halving the size is why InformationActivity3 derives a ratio from the bitmap width
            // instead of using the stored pixel values directly.
            matrix.postScale(0.5f, 0.5f);

            dBitmap = Bitmap.createBitmap(cacheBitmap, 0,
                    statusBarHeight + rl_layou.getHeight(), width, height - rl_layou.getHeight(), matrix, true);

        } catch (Exception e) {

        }

        // 销毁绘图缓存
        view.destroyDrawingCache();

        return dBitmap;
    }

    /**
     * Does nothing before the first touch; otherwise it swaps in a fresh white bitmap and zeroes
     * drawLine, so the length check starts over.
     */
    protected void resumeCanvas() {
        if (baseBitmap != null) {
            baseBitmap = Bitmap.createBitmap(iv_canvas.getWidth(),
                    iv_canvas.getHeight(), Bitmap.Config.RGB_565);
            canvas = new Canvas(baseBitmap);
            canvas.drawColor(Color.WHITE);
            iv_canvas.setImageBitmap(baseBitmap);
            Toast.makeText(this, "清除画板成功，可以重新开始绘图", Toast.LENGTH_SHORT).show();
            drawLine = 0;
        }
    }

    /**
     * Shows the progress dialog and builds multipart parameters, with the PNG as "pic" and the
     * other values from Constant and SharedPreferences. A FileNotFoundException posts FAIL. Both
     * callbacks hide the dialog and forward to the handler, which hides it again.
     */
    private void setSMposSign() {
        showProgressDialog("");
        RequestParams params = new RequestParams();
        try {
            params.put("pic", new File(paramsName));
            params.put("agentId", Constant.AGENT_ID + "");
            params.put("loginName", SharedPreferencesUtil.getInstance(this)
                    .getKey("loginNumber"));
            params.put("amount", money);
            params.put("longitude", SharedPreferencesUtil.getInstance(this)
                    .getKey("longitude"));
            params.put("latitude", SharedPreferencesUtil.getInstance(this)
                    .getKey("latitude"));

        } catch (FileNotFoundException e1) {
            handler.sendEmptyMessage(FAIL);
        }

        // onSuccess hands the body to the handler as msg.obj, and onFailed sends only the FAIL
        // code with no details.
        BrariDexAsyncHttp.setSMposSignNew(this, params,
                new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {

                    @Override
                    public void onSuccess(String content) {
                        hideProgressDialog();
                        Message message = new Message();
                        message.what = SUCCESS;
                        message.obj = content;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailed(String msg) {
                        hideProgressDialog();
                        handler.sendEmptyMessage(FAIL);
                    }
                });

    }
}
