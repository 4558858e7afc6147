/*
 * Dialog fragment that lets the user pick one of the values 15, 30, 45 or 60 for the shared
 * mSearchSafetyTime setting. onCreateDialog builds an untitled, non-cancelable dialog, checks the
 * radio button that matches the stored global value and sizes the dialog to four fifths of the
 * screen width. Radio changes update mTime. The confirm button dismisses the dialog, writes mTime
 * back to the global and reports it to the listener. setOnTimeSelectListener must be called before
 * the user presses confirm.
 */
package com.melbetra.forest.activesafe.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.symetia.rmmapdemo.utils.LogManager;

/**
 * 描述：安全研判时间选择弹框
 */

public class TimeSelectDialog extends DialogFragment implements android.widget.RadioGroup.OnCheckedChangeListener,  View.OnClickListener{

    private int mTime = 15;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog mAlertDialog = new Dialog(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_time,null);
        // requestFeature must come before setContentView; calling it after content is set throws.
        mAlertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mAlertDialog.setContentView(view);

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_time_select);
        radioGroup.setOnCheckedChangeListener(this);
        view.findViewById(R.id.btn_select_time).setOnClickListener(this);

        // 默认选中时间
        mTime =  GlobalDataUtils.getInstance().mSearchSafetyTime;
        if (mTime == 15){
            radioGroup.check(R.id.rb_time_15);
        }else
            if (mTime == 30){
                radioGroup.check(R.id.rb_time_30);
            }else
                if (mTime == 45){
                    radioGroup.check(R.id.rb_time_45);
                }else {
                    // Any stored value other than 15, 30 or 45 lands here. For example, 20 checks
                    // the 60 button, and through the listener mTime becomes 60.
                    radioGroup.check(R.id.rb_time_60);
                }

        // 窗口大小
        float width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
        // 80% of the screen width, for example 1080px gives 864px. The height follows the content.
        lp.width = (int) (width * 4f / 5);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mAlertDialog.getWindow().setAttributes(lp);
        // Neither back nor outside touches close the dialog; only the confirm button does.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        return mAlertDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            // The removal is committed in its own transaction before super.show adds the fragment.
            // Any exception, such as showing after state has been saved, is only logged, and the
            // dialog then does not appear.
            ft.remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            LogManager.e("show", e.getLocalizedMessage());
        }
    }


    // 设置按钮监听
    public interface OnTimeSelectListener {
        // 时间选择
        void onTimeSelect(int time);
    }

    private TimeSelectDialog.OnTimeSelectListener onTimeSelectListener;

    // 设置监听
    public void setOnTimeSelectListener(TimeSelectDialog.OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.rb_time_15:
                mTime = 15;
                break;
            case R.id.rb_time_30:
                mTime = 30;
                break;
            case R.id.rb_time_45:
                mTime = 45;
                break;
            case R.id.rb_time_60:
                mTime = 60;
                break;
            // Any other checked id, including -1 when the group is cleared, falls back to 15.
            default:
                mTime = 15;
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_select_time:
                dismiss();
                // The global is written before the callback, so it already holds the new value
                // when the listener runs. The listener must be set, or the call below fails after
                // the value has been saved.
                GlobalDataUtils.getInstance().mSearchSafetyTime = mTime;
                onTimeSelectListener.onTimeSelect(mTime);
                break;
            default:
                break;
        }
    }

}
