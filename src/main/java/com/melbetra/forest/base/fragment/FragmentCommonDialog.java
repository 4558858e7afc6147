/*
 * A non-cancelable confirmation dialog fragment that shows one message with a yes button and a no
 * button. getInstance stores the message in the arguments bundle, onCreate reads it back into
 * mText, and onCreateDialog inflates the layout, puts the text in the view and wires both buttons
 * to notify the optional OnSelectListener and then dismiss. The window is sized from the display:
 * half the width and height in landscape, otherwise two thirds of the width with a 16:9 height.
 * The listener is a plain field kept outside the arguments, so it has to be set on the same
 * instance that is shown.
 */
package com.melbetra.forest.base.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.ScreenUtil;
import com.symetia.rmmapdemo.utils.LogManager;

public class FragmentCommonDialog extends DialogFragment {
    private static final String TAG = FragmentCommonDialog.class.getSimpleName();
    private static final String TITLE = "TITLE";
    private String mText;
    private TextView mTextView;

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private OnSelectListener onSelectListener;

    /**
     * Only takes effect after onCreateDialog has created mTextView; an earlier call is dropped and
     * mText is left as is, so the argument text is what appears.
     */
    public void setText(String text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    /**
     * The text travels in the arguments bundle, which the framework restores when it recreates the
     * fragment, unlike plain fields.
     */
    public static FragmentCommonDialog getInstance(String text) {
        LogManager.d(TAG, "FragmentLogoutDialog()");
        FragmentCommonDialog fragment = new FragmentCommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, text);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setCustomDensityByLongEdge(getActivity(), getActivity().getApplication());
        if (getArguments() != null) {
            mText = getArguments().getString(TITLE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_logout_dialog, null);
        mTextView = (TextView) view.findViewById(R.id.dialog_textView);
        mTextView.setText(mText);
        Button logoutDialogYes = (Button) view.findViewById(R.id.logout_dialog_yes);
        // Both buttons call the listener before dismissing, and each dismisses even when no
        // listener is set.
        logoutDialogYes.setOnClickListener(v -> {
            if (onSelectListener != null) {
                onSelectListener.onOkClick();
            }
            this.dismiss();
        });
        Button logoutDialogNo = (Button) view.findViewById(R.id.logout_dialog_no);
        logoutDialogNo.setOnClickListener(view1 -> {
            if (onSelectListener != null) {
                onSelectListener.onCancel();
            }
            this.dismiss();
        });
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(view);
        // Back presses and outside touches cannot close the dialog, so it ends only through the
        // two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        int height = window.getWindowManager().getDefaultDisplay().getHeight();
        // Integer arithmetic on raw display pixels: a 1920x1080 landscape display gives 960x540,
        // while a portrait display 1080 wide gives width 720 and height 720*9/16 = 405.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = width / 2;
            params.height = height / 2;
        } else {
            params.width = width * 2 / 3;
            params.height = params.width * 9 / 16;
        }
        window.setAttributes(params);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage());
        }
    }

    public interface OnSelectListener {
        void onOkClick();
        void onCancel();
    }
}
