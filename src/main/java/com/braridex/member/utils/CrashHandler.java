package com.braridex.member.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常处理: writes an uncaught exception with the device details to crash/crash-&lt;time&gt;.log in
 * the app's files directory, then hands it to the system's default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    /**
     * This is created eagerly, so every getInstance call returns the same handler.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The context is kept for the life of the process, so the application context should be
        // passed.
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A CrashHandler already in place (this one, or one loaded by another class loader when the
        // application is created again in the same process) is not chained to: two of them would
        // hand each exception back and forth.
        if (current == null || !current.getClass().getName().equals(CrashHandler.class.getName())) {
            defaultHandler = current;
        }
        // This handler is installed even when the previous one is not chained, so a log is always
        // attempted.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Saving is wrapped so that a failure while logging cannot replace the original crash.
        try {
            saveCrashInfo(ex);
        } catch (Exception e) {
            Log.e(TAG, "saveCrashInfo", e);
        }
        // With no previous handler, nothing further is done after the log is written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) throws Exception {
        // Before init there is no context, so nothing is written.
        if (context == null) {
            return;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        pw.println("model=" + Build.MODEL);
        pw.println("sdk=" + Build.VERSION.SDK_INT);
        ex.printStackTrace(pw);
        pw.flush();
        // The trace is logged before any file work, so it is seen even if the file cannot be
        // created.
        Log.e(TAG, sw.toString());
        File dir = new File(context.getFilesDir(), "crash");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // The millisecond timestamp gives each crash its own file name.
        File file = new File(dir, "crash-" + System.currentTimeMillis() + ".log");
        FileWriter writer = new FileWriter(file);
        try {
            writer.write(sw.toString());
        } finally {
            // The writer is closed in finally, so the handle is released even if write fails. The
            // exception still reaches the catch in uncaughtException.
            writer.close();
        }
    }
}
