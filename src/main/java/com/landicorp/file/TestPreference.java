package com.landicorp.file;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 测试参数（保存在 SharedPreferences "landi_test" 中）。
 */
public class TestPreference {

    private SharedPreferences preferences;

    public TestPreference(Context context) {
        preferences = context.getSharedPreferences("landi_test", Context.MODE_PRIVATE);
    }
}
