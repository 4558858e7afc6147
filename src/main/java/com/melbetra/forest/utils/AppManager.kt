/*
 * Keeps one process-wide stack of live activities behind a single lock, so adds and the finish-all
 * pass cannot interleave.
 */
package com.melbetra.forest.utils

import android.app.Activity
import java.util.Stack

/**
 * Activity 栈管理：BaseActivity 创建时入栈，退出登录时全部关闭
 */
class AppManager private constructor() {

    private val activityStack = Stack<Activity>()

    fun addActivity(activity: Activity) {
        synchronized(activityStack) {
            // Destroyed activities are pruned on every add, so the stack does not keep them.
            activityStack.removeAll { it.isDestroyed }
            // Removing before adding moves a re-added activity to the top without making a
            // duplicate.
            activityStack.remove(activity)
            activityStack.add(activity)
        }
    }

    /**
     * 结束栈内所有 Activity 并清空栈
     */
    fun finishAllActivity() {
        synchronized(activityStack) {
            for (activity in activityStack) {
                if (!activity.isFinishing) {
                    activity.finish()
                }
            }
            activityStack.clear()
        }
    }

    companion object {
        private val instance = AppManager()

        fun get(): AppManager = instance
    }
}
