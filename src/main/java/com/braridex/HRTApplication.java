/*
 * Installs a crash handler and tracks the app's open activities, login result and version name for
 * the whole process. getInstance returns an object built by the field initializer until onCreate
 * replaces it with the running application. onCreate sets up the activity list and cache path and
 * resolves the version name.
 */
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
    /**
     * Until onCreate reassigns it, this is a directly constructed object, not the one the system
     * starts.
     */
    private static HRTApplication instance = new HRTApplication();

    private LoginResult loginResult;

    public List<Activity> activies;

    public static String cache_root_path = "";

    /**
     * 版本名称, sent as version_no in request headers
     */
    public static String versionName = BuildConfig.VERSION_NAME;

    public static HRTApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // Before this runs, addActivity and removeActivity do nothing, because both check for a
        // null list.
        activies = new ArrayList<Activity>();
        super.onCreate();
        instance = this;
        cache_root_path = CommonMethod.getDiskCacheDir(this, "files").getAbsolutePath();
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            versionName = BuildConfig.VERSION_NAME;
        }
        // The manifest may declare no version name, which leaves this null, so the build constant
        // is used.
        if (versionName == null) {
            versionName = BuildConfig.VERSION_NAME;
        }
    }

    public void addActivity(Activity activity) {
        // The contains check keeps each activity at most once, so a single remove takes it out
        // completely.
        if (activies != null && !activies.contains(activity)) {
            activies.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activies != null) {
            activies.remove(activity);
        }
    }

    /**
     * 关闭所有记录的Activity
     */
    public void finishAllActivities() {
        if (activies == null) {
            return;
        }
        // A copy is iterated so that finish callbacks calling removeActivity cannot change the
        // list during the loop.
        for (Activity activity : new ArrayList<Activity>(activies)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activies.clear();
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
    }
}
