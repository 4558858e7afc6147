/*
 * The handler takes effect only once getInstance has been called, because construction does the
 * installing. The synchronized getter keeps that from happening twice, which would chain the
 * handler to itself. On a crash it logs the trace, writes the file and then hands off.
 */
package com.melbetra.forest.utils;

import android.util.Log;

import com.melbetra.forest.constant.Constant;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 捕捉未处理的异常：首次 getInstance 时把自己设为默认处理器，把异常堆栈写入外部存储根目录下的
 * crash 文件夹，再交给原来的处理器（结束进程）。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();

    private static CrashHandler instance;

    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
        // The current handler is read before it is replaced, so the previous handler still gets
        // every exception afterwards.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), throwable);
        // The file is written before handing on, because the earlier handler may end the process.
        saveCrashInfo(thread, throwable);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable throwable) {
        File dir = new File(Constant.SDCARD_ROOT_PATH, "crash");
        // Names have second precision, so two crashes in the same second share a name, and
        // FileWriter without append overwrites the first.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")))) {
            writer.println("thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "saveCrashInfo failed", e);
        }
    }
}
