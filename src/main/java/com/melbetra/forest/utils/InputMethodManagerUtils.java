/*
 * Shows and hides the soft keyboard through the system InputMethodManager, either for a given view
 * or by toggling it for the current input target.
 */
package com.melbetra.forest.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodManagerUtils {
    /**
     * 关闭键盘
     *
     * @param context
     * @param mEditText
     */
    public static void closeInputMethod(Context context, View mEditText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //判断Input method是否打开
        boolean isOpen = imm.isActive();
        // The window token ties the request to the window holding mEditText; HIDE_NOT_ALWAYS
        // leaves a keyboard that was shown with SHOW_FORCED visible.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void openInputMethod(Context context, EditText mEditText) {
        // The view must be focusable and hold focus before showSoftInput; otherwise the keyboard
        // is not shown for it.
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEditText, 0);
        // Posted so that the cursor moves to the end after the focus change and any pending
        // layout; the length is read when the runnable runs, so text set in between is covered.
        mEditText.post(() -> mEditText.setSelection(mEditText.getText().length()));
    }

    public static void openInputMethod(Context context) {

        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles, so it hides a keyboard that is already showing; with 0 as showFlags, a hidden
        // keyboard is shown in the normal, non-forced way.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
