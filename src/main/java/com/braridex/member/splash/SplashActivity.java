package com.braridex.member.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.member.activity.LoginActivity;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 启动页 (the launcher). Shows the start picture, records today's date (pref "system_date",
 * yyyy-MM-dd; the sale record takes its year from it) and the device information sent after login,
 * then opens the login screen, handing on the date as "sysDate" for the home screen. It stays at
 * the bottom of the task: LoginActivity's second back press comes back here with "exit"=true and
 * CLEAR_TOP, which closes the app.
 */
public class SplashActivity extends Activity {
    private static final long SPLASH_DELAY = 1500;

    /**
     * This Handler is created on the main thread, so toLogin runs on the UI thread.
     */
    private final Handler handler = new Handler();
    private final Runnable toLogin = new Runnable() {
        @Override
        public void run() {
            // The delayed post can fire after finish(). Starting login then would reopen the app
            // while it is closing.
            if (isFinishing()) {
                return;
            }
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            intent.putExtra("sysDate", sysDate);
            startActivity(intent);
        }
    };
    private String sysDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is reached with exit=true if the activity is created fresh. It skips the layout,
        // date and device setup and closes at once.
        if (getIntent().getBooleanExtra("exit", false)) {
            exitApp();
            return;
        }
        setContentView(R.layout.splash);
        HRTApplication.getInstance().addActivity(this);

        // Locale.CHINA keeps the digits and separators fixed whatever the device locale is.
        sysDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        SharedPreferencesUtil.getInstance(this).putKey("system_date", sysDate);
        Utils.initDeviceInfo(getApplicationContext());

        handler.postDelayed(toLogin, SPLASH_DELAY);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("exit", false)) {
            exitApp();
        }
    }

    /**
     * The pending toLogin is removed first, so login cannot open after everything has been
     * finished.
     */
    private void exitApp() {
        handler.removeCallbacks(toLogin);
        HRTApplication.getInstance().finishAllActivities();
        finish();
    }

    /**
     * Back closes the whole app, not just this screen.
     */
    @Override
    public void onBackPressed() {
        exitApp();
    }

    @Override
    protected void onDestroy() {
        // The pending toLogin is also removed here, so a destroy without exitApp cannot start
        // login either.
        handler.removeCallbacks(toLogin);
        HRTApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
