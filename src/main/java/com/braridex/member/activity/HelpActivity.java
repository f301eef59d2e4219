/*
 * Shows a web page from the intent's "url" extra under a fixed title and lets the user draw a
 * signature below it. Each exit — upload, the back layout and the back key — returns result code
 * SIGN_SUCCESS with a "signPath" extra. Only an upload whose image was saved carries a non-empty
 * path. saveBitmap takes the image from Utils.takeScreenShot on this activity and writes it as a
 * PNG named by UplodUtil.GetCurrentTime into UplodUtil's folder. The inner Client shows a progress
 * dialog when a page starts loading and hides it one second after the page finishes.
 */
package com.braridex.member.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.activity.UplodUtil;
import com.braridex.hrtpayment.utils.Utils;
import com.braridex.member.view.SignDrawingImageView;

import java.io.File;
import java.io.FileOutputStream;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    SignDrawingImageView regist_sign;

    LinearLayout mSignNameLayout;//签名布局
    private TextView mUpload;

    private static final int RC_WRITE_SIGN_PERM = 123;

    private static final int RC_SETTINGS_SCREEN = 125;

    WebView help_webView;
    private String title;
    private String url;

    private TextView mResign;
    /**
     * Every exit uses this same result code, so a caller learns whether a signature was saved only
     * from whether "signPath" is empty.
     */
    private static final int SIGN_SUCCESS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initViews();
    }

    public void initViews() {
        TextView titleView = (TextView) findViewById(R.id.tv_head);
        titleView.setText("用户协议");

        LinearLayout mBack = (LinearLayout) findViewById(R.id.ll_back);
        mBack.setOnClickListener(this);

        help_webView = (WebView) findViewById(R.id.help_webView);
        regist_sign = (SignDrawingImageView) findViewById(R.id.regist_sign);
        mSignNameLayout = (LinearLayout) findViewById(R.id.ll_signName_layout);
        mResign = (TextView) findViewById(R.id.regist_reSign);
        mUpload = (TextView) findViewById(R.id.sign_upload);

        mResign.setOnClickListener(this);
        mUpload.setOnClickListener(this);

        Client client = new Client();
        WebSettings webSettings = help_webView.getSettings();
        String cacheDirPath = this.getCacheDir().getAbsolutePath();
        // Gives the WebView's app cache a directory inside the app cache dir; LOAD_DEFAULT uses
        // cached content according to normal HTTP rules.
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        help_webView.setWebViewClient(client);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        help_webView.loadUrl(url);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_reSign:
                regist_sign.clearSign();
                break;
            case R.id.sign_upload:
                // An incomplete signature keeps the screen open and returns no result.
                if (!regist_sign.isSignComplete()) {
                    Toast.makeText(this, "请签名", Toast.LENGTH_SHORT).show();
                    return;
                }
                String signPath = saveBitmap(this);
                // saveBitmap returns null on any failure; this makes the caller always receive a
                // string.
                if (TextUtils.isEmpty(signPath))
                    signPath = "";
                Intent intent = new Intent();
                intent.putExtra("signPath", signPath);
                setResult(SIGN_SUCCESS, intent);
                finish();
                break;
            case R.id.ll_back:
                Intent mintent = new Intent();
                // Leaving through the back layout reports no signature, the same way onBackPressed
                // does.
                mintent.putExtra("signPath","" );
                setResult(SIGN_SUCCESS, mintent);
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("signPath", "");
        setResult(SIGN_SUCCESS, intent);
        super.onBackPressed();
    }

    /**
     * 保存签名
     *
     * @return 返回保存结果
     */
    protected String saveBitmap(Context context) {
        String path = null;
        try {
            UplodUtil.initSdcard(context);
            File signPic = new File(UplodUtil.picAllFileFolder + "/" + UplodUtil.GetCurrentTime() + ".png");
            Log.d("chao", "signPic" + signPic);
            // The saved image comes from Utils.takeScreenShot on this activity, not from
            // regist_sign's own drawing.
            Bitmap b = Utils.takeScreenShot(this);
            if (b == null) {
                Toast.makeText(context, "图片截取失败, 请重新签名", Toast.LENGTH_SHORT).show();
            } else {
                FileOutputStream fos = new FileOutputStream(signPic);
                // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                path = signPic.getAbsolutePath();
            }
        } catch (Exception e) {
            // Any exception from the folder setup, file creation or writing leaves path null and
            // shows a failure toast.
            Toast.makeText(context, "图片截取失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return path;
    }

    private class Client extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgressDialog("");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished runs on the UI thread, so this Handler posts back to it and hides the
            // dialog 1000 ms after the page finishes.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    hideProgressDialog();
                }
            }, 1000);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
