package com.melbetra.forest.register.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

/**
 * Binds the register and cancel controls of the driver details form to their handlers.
 */
public class SettingParaFragment_ViewBinding implements Unbinder {
    private SettingParaFragment target;

    private View btnSettingParaRegisterView;
    private View tvSettingBottomCancelView;

    @UiThread
    public SettingParaFragment_ViewBinding(final SettingParaFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_setting_para_register, "method 'settingParaRegister'");
        btnSettingParaRegisterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.settingParaRegister(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_setting_bottom_cancel, "method 'backPre'");
        tvSettingBottomCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backPre(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingParaFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        btnSettingParaRegisterView.setOnClickListener(null);
        btnSettingParaRegisterView = null;
        tvSettingBottomCancelView.setOnClickListener(null);
        tvSettingBottomCancelView = null;
    }
}
