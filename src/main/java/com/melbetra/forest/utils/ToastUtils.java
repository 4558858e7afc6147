/*
 * Shows short messages through one lazily created Toast that every call reuses. getInstance hands
 * out a single lazily built helper, and each showToast either creates the Toast or only swaps its
 * text, then sets its gravity and shows it.
 */
package com.melbetra.forest.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    private static ToastUtils mToastUtils;
    private static Toast mToast;
    private static int duration;

    public static ToastUtils getInstance() {
        if (mToastUtils == null) {
            mToastUtils = new ToastUtils();
        }
        return mToastUtils;
    }

    public void setDuration(int duration) {
        ToastUtils.duration = duration;
    }

    public void showToast(Context context, String message) {
        showToast(context, message, Gravity.BOTTOM);
    }

    public void showToast(Context context, String message, int gravity) {
        initToast(context, message);
        mToast.setGravity(gravity, 0, 0);//设置Toast的位置
        mToast.show();

    }

    private void initToast(Context context, String message) {
        if (mToast == null) {
            // Context and duration are read only here, so setDuration after the first toast has no
            // effect on it; the default duration 0 equals Toast.LENGTH_SHORT.
            mToast = Toast.makeText(context, message, duration);
        } else {
            mToast.setText(message);
        }
    }
}
