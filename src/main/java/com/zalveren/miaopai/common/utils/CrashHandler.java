/*
 * Singleton that init() installs as the process-wide uncaught exception handler, keeping the
 * handler it replaces. On a crash it writes the version, thread name and stack trace to a new
 * crash_*.log file. It then passes the exception to the earlier handler so its normal handling
 * still runs.
 */
package com.zalveren.miaopai.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 异常捕获: writes each uncaught exception to a file in the crash dir, then hands it on to the
 * handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept, since this handler lives for the whole process.
        mContext = context.getApplicationContext();
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        PrintWriter writer = null;
        try {
            File file = FileUtil.createFile(FileUtil.getCacheFileByType(mContext, CacheFile.CRASH),
                    "crash_", ".log");
            writer = new PrintWriter(new FileWriter(file));
            writer.println("version: " + AppUtil.getVersionName(mContext));
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtil.close(writer);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
