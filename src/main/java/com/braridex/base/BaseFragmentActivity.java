/*
 * Gives each subclass activity an overlay loading view and an idle timeout. onCreate inflates the
 * overlay once, and showProgressDialog and hideProgressDialog attach and detach it on the UI
 * thread. onStop and onResume share isActive through a delayed handler message. Leaving the app
 * for five minutes marks the session inactive, and the next resume sends the user to
 * LoginActivity.
 */
package com.braridex.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.common.util.CommonUtil;
import com.braridex.member.activity.LoginActivity;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class BaseFragmentActivity extends FragmentActivity {
    private Timer timer;
    private TimerTask task;
    private boolean isActive = true;
    /**
     * Runs only when the delayed message from onStop fires, so isActive turns false only after a
     * full timeout with no resume in between.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            isActive = false;
        }
    };
    private RelativeLayout mProgressDialog;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent. The show and hide methods depend on this field, so they must
        // not run before onCreate.
        mProgressDialog = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_progressbar, null);
        title = (TextView) mProgressDialog.findViewById(R.id.tv_loading_title);
    }

    public void showProgressDialog(String content) {
        if (content != null) {
            title.setText(content);
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A view can have only one parent, so the overlay is detached before it is added.
                // Calling show twice therefore keeps a single copy on top.
                ViewGroup parent = (ViewGroup) mProgressDialog.getParent();
                if (parent != null) {
                    parent.removeView(mProgressDialog);
                }
                ViewGroup root = (ViewGroup) getWindow().getDecorView();
                root.addView(mProgressDialog);
            }
        });

    }

    public void hideProgressDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) mProgressDialog.getParent();
                if (parent != null) {
                    parent.removeView(mProgressDialog);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Cancels any pending timeout. Resuming within 300000 ms (5 × 60 × 1000) leaves isActive
        // true and skips the login redirect.
        handler.removeMessages(0);
        if (!isActive) {
            LogUtils.d("onResume");
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            SharedPreferencesUtil.getInstance(this).putKey("transNo", 0);
        }
        isActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping while the app is still reported as in the foreground schedules nothing, so only
        // a move to the background starts the timer.
        boolean b= CommonUtil.isAppOnForeground(this);
        if (!b) {
            LogUtils.d("BaseFrag_onStop");
            //5分钟后发送消息, 标记为不活跃
            handler.sendEmptyMessageDelayed(0, 5 * 60 * 1000);
        }
    }
}
