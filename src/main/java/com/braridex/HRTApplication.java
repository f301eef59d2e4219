package com.braridex;

import android.app.Activity;

import com.baidu.frontia.FrontiaApplication;
import com.braridex.member.model.LoginResult;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.CrashHandler;

import java.util.ArrayList;
import java.util.List;

public class HRTApplication extends FrontiaApplication {
    /**
     * 标记是否登录
     */
    public static boolean isLoginSuccess = false;
    /**
     * 标记应付金额
     */
    public static int real_total = 0;
    private static HRTApplication instance = new HRTApplication();

    private LoginResult loginResult;

    public List<Activity> activies;

    public static String cache_root_path = "";

    public static HRTApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        activies = new ArrayList<Activity>();
        super.onCreate();
        instance = this;
        cache_root_path = CommonMethod.getDiskCacheDir(this, "files").getAbsolutePath();
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
    }
}
