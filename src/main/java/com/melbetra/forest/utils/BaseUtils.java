/*
 * Static helpers that look up a child view by id under either a View or an Activity, then read its
 * text, write its text or change its visibility. Each helper repeats the same lookup: a View
 * searches its own subtree, an Activity searches its content, and any other object leaves the view
 * null, so the call does nothing.
 */
package com.melbetra.forest.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class BaseUtils {

    /**
     * 获取view的值
     *
     * @param obj
     * @param id
     * @return
     */
    public static String getViewText(Object obj, int id) {
        View view = null;
        String str = "";
        if (obj instanceof View) {
            view = ((View) obj).findViewById(id);
        } else if (obj instanceof Activity) {
            view = ((Activity) obj).findViewById(id);
        }
        // A missing id or an unsupported host yields the empty string rather than null, so callers
        // can compare or concatenate the result without a null check.
        if (view == null) {
            return str;
        }

        // Only text-bearing widgets are read; any other view type falls through, and the empty
        // string is returned.
        if (view instanceof Button) {
            str = ((Button) view).getText().toString();
        } else if (view instanceof TextView) {
            str = ((TextView) view).getText().toString();
        } else if (view instanceof EditText) {
            str = ((EditText) view).getText().toString();
        }

        return str;
    }

    /**
     * 设置view的值
     *
     * @param obj
     * @param id
     * @param str
     */
    public static void setViewText(Object obj, int id, String str) {
        View view = null;
        if (obj instanceof View) {
            view = ((View) obj).findViewById(id);
        } else if (obj instanceof Activity) {
            view = ((Activity) obj).findViewById(id);
        }
        // A null str is ignored rather than clearing the text; pass an empty string to clear a
        // widget.
        if (view == null || str == null) {
            return;
        }

        if (view instanceof Button) {
            ((Button) view).setText(str);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(str);
        } else if (view instanceof EditText) {
            ((EditText) view).setText(str);
        }
    }

    /**
     * 隐藏或者显示控件
     *
     * @param obj
     * @param id
     * @param type
     */
    public static void hideOrShowView(Object obj, int id, int type) {
        View view = null;
        if (obj instanceof View) {
            view = ((View) obj).findViewById(id);
        } else if (obj instanceof Activity) {
            view = ((Activity) obj).findViewById(id);
        }
        if (view == null) {
            return;
        }

        // Only GONE and VISIBLE are applied; any other value, INVISIBLE included, leaves the
        // visibility unchanged.
        if (type == View.GONE || type == View.VISIBLE) {
            view.setVisibility(type);
        }
    }
}
