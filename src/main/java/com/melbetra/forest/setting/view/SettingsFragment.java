/*
 * Shows the signed-in user name, server address, a fixed version label and, when enabled, a user
 * agreement link, and runs logout behind a confirmation dialog. A click on the logout button opens
 * the dialog; confirming dismisses it, shows a loading indicator and asks the view model to log
 * out. The observer set in initViewModel then hides the loading indicator and posts a Logout event
 * on EventBus for other components. logout and onOkClick rely on doBusiness having already created
 * the dialog and the view model.
 */
package com.melbetra.forest.setting.view;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.fragment.BaseFragment;
import com.melbetra.forest.base.fragment.FragmentCommonDialog;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.setting.viewmodel.SettingViewModel;
import com.melbetra.forest.user_argreement.UserAgreementDetail;
import com.melbetra.forest.version.VersionHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * settings fragment
 */
public class SettingsFragment extends BaseFragment implements FragmentCommonDialog.OnSelectListener {

    /**
     * Used as the fragment-manager tag when the confirmation dialog is shown.
     */
    private static final String TAG = SettingsFragment.class.getCanonicalName();

    @BindView(R.id.tv_setting_user)
    public TextView mUserNameTextView;
    @BindView(R.id.tv_setting_server)
    public TextView mServerAddressTextView;
    @BindView(R.id.tv_setting_version)
    public TextView mVersionTextView;
    @BindView(R.id.btn_setting_logout)
    public Button mLogoutButton;
    @BindView(R.id.tv_setting_user_agreement)
    public TextView mUserAgreementText;
    /**
     * Created in initViewModel; its logout LiveData ends the logout flow.
     */
    private SettingViewModel mSettingViewModel;
    /**
     * Built once in doBusiness with the sign-out question and reused on every logout click.
     */
    private FragmentCommonDialog mFragmentCommonDialog;

    private void initViewModel() {

        // Scoped to this fragment, so repeated lookups return the same instance while the
        // fragment's scope lives.
        mSettingViewModel = ViewModelProviders.of(this).get(SettingViewModel.class);

        // Any emitted value counts as logout finished; the integer is ignored.
        mSettingViewModel.getLogoutLiveData().observe(this, type -> {
            dismissLoading();
            // 登出成功
            EventBus.getDefault().post(new MessageEvent.Logout());
        });
    }

    @OnClick(R.id.btn_setting_logout)
    public void logout(View view) {
        // Set before each show so that onOkClick and onCancel route back to this fragment.
        mFragmentCommonDialog.setOnSelectListener(this);
        mFragmentCommonDialog.show(getFragmentManager(), TAG);
    }

    @Override
    public void initViews(View view) {

        String userName = mGlobalDataUtils.getUserName();
        String serverIP = mGlobalDataUtils.getServerIP();

        mUserNameTextView.setText(userName);
        mServerAddressTextView.setText(serverIP);
        mVersionTextView.setText("MVSP 3.0.1 (2020\u201303\u201318)");
        // GONE rather than INVISIBLE, so the hidden link takes no layout space.
        mUserAgreementText.setVisibility(VersionHolder.INSTANCE.getUserPrivacy().showUserPrivacy() ?
                View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.tv_setting_user_agreement)
    public void userAgreement(View view) {
        startActivity(new Intent(getContext(), UserAgreementDetail.class));
    }

    @Override
    public void doBusiness(Context mContext) {

        mFragmentCommonDialog = FragmentCommonDialog.getInstance(getString(R.string.setting_signout_suresignout));

        initViewModel();


    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_setting;
    }

    /**
     * 确认回调
     */
    @Override
    public void onOkClick() {
        // Dismiss, then show loading, then start logout; the loading indicator stays until the
        // logout observer receives a value.
        mFragmentCommonDialog.dismiss();
        showLoading();
        mSettingViewModel.logoutServer();
    }

    /**
     * 取消回调
     */
    @Override
    public void onCancel() {
        // Only closes the dialog; no logout state changes.
        mFragmentCommonDialog.dismiss();
    }
}
