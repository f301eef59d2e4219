package com.braridex.member.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.utils.SharedPreferencesUtil;

/**
 * 右上角菜单 (opened by the settings icon of every home tab; dialog-themed, in the top right
 * corner): the merchant's name and the way to the settings screen. A touch outside closes it.
 */
public class ActivityMemberTopRightDialog extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_pop);
        // A touch outside the window finishes the activity.
        setFinishOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is pinned to the top right corner. The changed params only take effect once
        // they are passed back through setAttributes.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        window.setAttributes(params);

        TextView tvUser = (TextView) findViewById(R.id.tv_username);
        // Read from the "merchantName" preference, the same key CertificateActivity uses to
        // pre-fill the shop name.
        tvUser.setText(SharedPreferencesUtil.getInstance(this).getKey("merchantName"));
        findViewById(R.id.ll_user).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_user:
                // 商户设置
                startActivity(new Intent(this, SetupActivity.class));
                // Finished so the menu does not remain behind the settings screen.
                finish();
                break;
            default:
                break;
        }
    }
}
