/*
 * Shows a full-screen popup at the bottom of the activity where the user types a message. OK
 * appends the trimmed, non-empty text to the message list stored through SharedPreferencesUtil and
 * closes the popup. Cancel only closes it. Building the popup opens the input method, and each
 * edit scrolls the text so its last line stays above the keyboard height given by the caller.
 */
package com.melbetra.forest.monitor.view;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.InputMethodManagerUtils;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.ToastUtils;

import java.util.List;

/**
 * 输入框编辑视图
 */
public class TextEditWindow extends PopupWindow implements View.OnClickListener {

    private View mContentView;
    private Activity mContext;
    private EditText mEditText;
    /**
     * Keyboard height in pixels from the caller. It is subtracted from the EditText height to get
     * the visible text area.
     */
    private int mKeyBoardHeight;

    TextEditWindow(Activity context, int keyBoardHeight) {
        this.mContext = context;
        this.mKeyBoardHeight = keyBoardHeight;
        InputMethodManagerUtils.openInputMethod(context);
        mContentView = LayoutInflater.from(context).inflate(R.layout.text_edit_window, null);

        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;


        setContentView(mContentView);
        setWidth(w);
        setHeight(h);
        // Focusable so the EditText can take keyboard input inside the popup.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        Button cancelBtn = mContentView.findViewById(R.id.text_edit_cancel_btn);
        cancelBtn.setOnClickListener(this);

        Button okBtn = mContentView.findViewById(R.id.text_edit_ok_btn);
        okBtn.setOnClickListener(this);

        mEditText = mContentView.findViewById(R.id.text_edit_et);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                scrollEditTextContent();
            }
        });
    }

    /**
     * Example: 10 lines of 40px give 400. A 600px view minus a 300px keyboard leaves 300, so the
     * text scrolls to y=100. Text that fits leaves the scroll where it is.
     */
    private void scrollEditTextContent() {
        mEditText.setMovementMethod(ScrollingMovementMethod.getInstance());
        int textHeight = mEditText.getLineCount() * mEditText.getLineHeight();
        int viewHeight = mEditText.getHeight() - mKeyBoardHeight;
        if (textHeight > viewHeight) {
            mEditText.scrollTo(0, textHeight - viewHeight);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_edit_cancel_btn) {
            dismiss();
        } else if (id == R.id.text_edit_ok_btn) {
            String content = mEditText.getText().toString().trim();
            // Whitespace-only input trims to empty, so a toast appears and the popup stays open.
            if (content.length() == 0) {
                ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.message_add_input_content));
                return;
            }
            // The whole stored list is read, appended to and written back. A repeated message is
            // added again.
            List<String> arrays = SharedPreferencesUtil.getInstance().getMessageList();
            arrays.add(content);
            SharedPreferencesUtil.getInstance().putMessageList(arrays);
            dismiss();
        }
    }

    /**
     * Works as a toggle anchored to the decor view. Calling it while the popup is shown dismisses
     * it.
     */
    void showWindow() {
        if (!isShowing()) {
            showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            dismiss();
        }
    }
}
