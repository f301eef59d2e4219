/*
 * Appends timestamped lines to a log file through one shared instance and one static Writer. open
 * creates the instance on its first call. It opens a file in dir_path, named after the current
 * date, in append mode, but only when DcConstant.isWriterLog is true and external storage is
 * mounted. Otherwise there is no writer and both print methods do nothing. close releases the
 * writer, so a later open reopens the file under that day's name.
 */
package com.zaldalia.p27.lib.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {
    private static SimpleDateFormat df;

    private static SimpleDateFormat dfFileName;

    private static final String TAG = "LogWriter";

    private static Writer mWriter = null;

    private static LogWriter mLogWriter = null;

    public static LogWriter open(String dir_path, String file_path) throws IOException {

        if (mLogWriter == null) {
            mLogWriter = new LogWriter(dir_path, file_path);
        }

        // With logging switched off the writer stays null, so every print call returns at once.
        if (DcConstant.isWriterLog == false) {
            return mLogWriter;
        }

        if (mWriter == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                dfFileName = new SimpleDateFormat("yyyy-MM-dd");
                File dir = new File(dir_path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String filePath = dir_path + "/" + dfFileName.format(new Date()) + ".txt";
                File file = new File(filePath);
                // Append mode keeps lines written earlier to the same day's file.
                mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            } else {
                return mLogWriter;
            }
        }

        // df is set only on this path, which is reached only when mWriter exists, so print never
        // formats with an unset df.
        df = new SimpleDateFormat("[yy-MM-dd hh:mm:ss]: ");

        return mLogWriter;
    }

    public void close() throws IOException {
        if (null != mWriter) {
            mWriter.close();
            mWriter = null;
        }
    }

    public void print(String log) throws IOException {
        if (null == mWriter) {
            return;
        }

        DCCharUtils.showLog(TAG, "logStr::" + log);

        mWriter.append(df.format(new Date()) + " ");
        mWriter.append(log);
        mWriter.append("\n");
        // Flushing after each line writes it to the file without waiting for close.
        mWriter.flush();
    }

    public void print(Class<?> cls, String log) throws IOException {
        if (null == mWriter) {
            return;
        }
        mWriter.append(df.format(new Date()));
        mWriter.append(cls.getSimpleName() + " ");
        mWriter.append(log);
        mWriter.append("\n");
        mWriter.flush();
    }

    /**
     * Runs only once, from the first open, and clears the shared writer.
     */
    private LogWriter(String dir_path, String file_path) {
        mWriter = null;
    }
}
