package com.melbetra.forest.user_argreement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

/**
 * Binds the agree and disagree buttons of the user agreement dialog.
 */
public class UserAgreementDialog_ViewBinding implements Unbinder {
    private UserAgreementDialog target;

    private View btAgreeView;
    private View btDisagreedView;

    @UiThread
    public UserAgreementDialog_ViewBinding(final UserAgreementDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.bt_agree, "method 'agreedAgreement'");
        btAgreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.agreedAgreement(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_disagreed, "method 'disagreedUsedAgreement'");
        btDisagreedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.disagreedUsedAgreement(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UserAgreementDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        btAgreeView.setOnClickListener(null);
        btAgreeView = null;
        btDisagreedView.setOnClickListener(null);
        btDisagreedView = null;
    }
}
