/*
 * Sets up the process on start: shared preferences are initialised, the instance is stored for
 * getInstance, the crash handler singleton is obtained and the middleware is started, and on
 * termination the logcat file manager is stopped. The crash-report helper looks up the current
 * process name in /proc so that report upload is switched on only for the process named after the
 * package.
 */
package com.melbetra.forest;

import android.app.Application;
import android.content.Context;

import com.melbetra.forest.utils.CrashHandler;
import com.melbetra.forest.utils.LogcatFileManager;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.symetia.manager.STManager;
import com.symetia.rmmapdemo.utils.LogManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Process-wide entry point; getInstance returns the instance stored in onCreate, so it is null
 * until onCreate has run.
 */
public class ForestApplication extends Application {

    private static ForestApplication me;
    public static ForestApplication getInstance() {
        return me;
    }

    private static final boolean ISDEBUG = false;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferencesUtil.initSharedPreference(this);
        // Assigned after the preferences are initialised, so getInstance still returns null while
        // initSharedPreference runs.
        me = this;
        //捕捉异常退出
        CrashHandler.getInstance();

        //初始化中间件
        STManager.initMiddleWare();
    }


    //结束时
    @Override
    public void onTerminate() {
        super.onTerminate();
        LogcatFileManager.getInstance().stopLogcatManager();
    }


    /**
     * 注册bugly
     * */
    private void initBugly() {
        Context context = getApplicationContext();

        String packageName = context.getPackageName();

        String processName = getProcessName(android.os.Process.myPid());

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);

        // The main process is named after the package, so other processes of the app do not
        // upload; an unreadable name (null) also enables upload.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy);
    }

    /*
     * 读取指定pid的进程名
     * */
    private String getProcessName(int pid) {
        BufferedReader reader = null;
        String processName = null;
        try {
            // /proc/<pid>/cmdline holds the process command line as NUL-separated parts, and for
            // an app process the first part is its process name.
            reader = new BufferedReader(new FileReader("/proc/"
                    + pid + "/cmdline"));
            // trim also removes trailing NUL characters because they sort below space; an empty
            // file makes readLine return null, and the resulting exception is caught below,
            // leaving the name null.
            processName = reader.readLine().trim();
            return processName;
        } catch (Throwable throwable) {
            LogManager.e("getProcessName throwable is "+ throwable.getLocalizedMessage());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                LogManager.e("getProcessName exception is "+ exception.getLocalizedMessage());
            }
        }
        // Reached only after an exception, so the value here is always null.
        return processName;
    }
}
