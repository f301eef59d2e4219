/*
 * Downloads an apk on a worker thread, checks it, and opens the system installer on it. The worker
 * writes the file into the app's files directory and reports through a Handler whose messages
 * carry a progress percentage, the finished file or a failure. A file whose package name or
 * signatures differ from the running app is deleted and reported as a failure. The volatile
 * cancelled flag, set by the back button and by onDestroy, stops the read loop and suppresses any
 * final message once the screen is leaving.
 */
package com.braridex.member.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.member.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 下载新版本: downloads the apk of the "url" extra (else this partner's address,
 * Constant.getLoadApkUrl()) with a progress bar, keeps it only when it is this app signed by the
 * same signer, and hands it to the installer.
 */
public class LoadApkActivity extends Activity implements View.OnClickListener {
    private static final int MSG_PROGRESS = 0;
    private static final int MSG_DONE = 1;
    private static final int MSG_FAIL = 2;

    private ProgressBar pbLoad;
    private TextView tvPercent;
    private volatile boolean cancelled;

    /**
     * Built with the activity on the main thread, so handleMessage runs there and may update views
     * and start the installer.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    pbLoad.setProgress(msg.arg1);
                    tvPercent.setText(msg.arg1 + "%");
                    break;
                case MSG_DONE:
                    // A VIEW intent with the apk MIME type on a file Uri asks the system to
                    // install the package, and this screen closes behind it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(Uri.fromFile((File) msg.obj), "application/vnd.android.package-archive");
                    startActivity(intent);
                    finish();
                    break;
                case MSG_FAIL:
                    Toast.makeText(LoadApkActivity.this, R.string.fail_to_download, Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        ((TextView) findViewById(R.id.tv_head)).setText(R.string.downloading);
        findViewById(R.id.ib_back).setOnClickListener(this);
        pbLoad = (ProgressBar) findViewById(R.id.pb_load);
        tvPercent = (TextView) findViewById(R.id.tv_load_percent);

        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = Constant.getLoadApkUrl();
        }
        final String apkUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = download(apkUrl);
                // The signer check runs before cancelled is looked at, so a rejected file is
                // deleted even when the screen has already closed.
                if (file != null && !hasSameSigner(file)) {
                    file.delete();
                    file = null;
                }
                // After cancellation nothing is sent, so a finished screen neither shows a toast
                // nor starts the installer.
                if (cancelled) {
                    return;
                }
                if (file == null) {
                    handler.sendEmptyMessage(MSG_FAIL);
                } else {
                    handler.obtainMessage(MSG_DONE, file).sendToTarget();
                }
            }
        }).start();
    }

    private File download(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Falls back to internal storage when external storage is unavailable.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        // The file takes its name from the last path segment: ".../files/app-release.apk" becomes
        // "app-release.apk", overwriting an earlier file of that name.
        File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(path).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(30000);
            // Any status other than 200 counts as a failure, before any file is opened for
            // writing.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // getContentLength() is -1 when the server sends no length, and then the bar is never
            // updated.
            int total = con.getContentLength();
            InputStream is = con.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                long done = 0;
                int lastPercent = -1;
                while ((len = is.read(buffer)) != -1) {
                    if (cancelled) {
                        return null;
                    }
                    fos.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // done is a long, so done * 100 cannot overflow; 2,500,000 of 10,000,000
                        // bytes gives 25, and a message is posted only when the whole percentage
                        // changes, at most 101 times.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            handler.obtainMessage(MSG_PROGRESS, percent, 0).sendToTarget();
                        }
                    }
                }
            } finally {
                fos.close();
                is.close();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * 下载的apk须与当前应用包名及签名一致
     */
    private boolean hasSameSigner(File file) {
        try {
            PackageManager pm = getPackageManager();
            // getPackageArchiveInfo returns null for a file that is not a readable package, which
            // fails the check.
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            if (!getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Arrays.equals needs the same number of signatures in the same order, each Signature
            // compared by its bytes.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back) {
            // Setting the flag before finish stops the loop at its next read and keeps the worker
            // from posting.
            cancelled = true;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Covers the other ways of leaving, such as the system back key.
        cancelled = true;
        super.onDestroy();
    }
}
