/*
 * Single shared owner of one logcat process, whose stop method destroys that process under a lock.
 */
package com.melbetra.forest.utils;

/**
 * 日志文件管理：持有把 logcat 写入文件的进程，退出时结束它
 */
public class LogcatFileManager {

    private static final LogcatFileManager instance = new LogcatFileManager();

    private Process mLogcatProcess;

    public static LogcatFileManager getInstance() {
        return instance;
    }

    public synchronized void stopLogcatManager() {
        if (mLogcatProcess != null) {
            mLogcatProcess.destroy();
            // Clearing the field makes repeated stops do nothing.
            mLogcatProcess = null;
        }
    }
}
