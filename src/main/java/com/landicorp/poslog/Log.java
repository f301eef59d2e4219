package com.landicorp.poslog;

/**
 * Landi 日志输出：写到系统日志 (logcat)。
 */
public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
