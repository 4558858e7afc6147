/*
 * Runs the login screen. It restores saved server and user records from shared preferences, fills
 * the address, username and password fields, and offers two dropdown lists with per-item delete:
 * saved servers, and the users of the selected server. It sends the credentials through
 * LoginViewModel and, on success, stores the address and user and opens the next screen. The
 * record lists and the two selected indices (-1 for none) are shared state that item clicks,
 * deletes and the text watcher keep aligned. Startup runs afterAgreedUserAgreement either directly
 * from doBusiness or later from the agreement event.
 */
package com.melbetra.forest.login.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbetra.forest.adapter.LoginListAdapter;
import com.melbetra.forest.base.activity.BaseActivity;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.listener.DeleteItemListener;
import com.melbetra.forest.listener.TextWatcherImpl;
import com.melbetra.forest.login.model.LoginResult;
import com.melbetra.forest.login.model.LoginUtils;
import com.melbetra.forest.login.model.ServerEntity;
import com.melbetra.forest.login.model.UserEntity;
import com.melbetra.forest.login.viewmodel.LoginViewModel;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.register.view.DriverRegisterActivity;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.user_argreement.UserAgreementDialog;
import com.melbetra.forest.utils.InputMethodManagerUtils;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.SoftKeyBoardListener;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.version.VersionHolder;
import com.symetia.rmmapdemo.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener,
        SoftKeyBoardListener.OnSoftKeyBoardChangeListener, ILogin {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Sentinel for "nothing selected"; it is also the value the server lookup in MyTextWatcher is
     * compared against to mean "no matching saved server".
     */
    private static final int POSITION_INITIALIZE = -1;

    @BindView(com.test.lakemvspplus.redforest.R.id.progress_view)
    public View mProgressView;

    @BindView(R.id.fragment_login)
    public LinearLayout mGlobalContainerLayout;

    @BindView(R.id.login_body_layout)
    public RelativeLayout mBodyLayout;

    @BindView(R.id.relativelayout_loginbtn)
    public RelativeLayout mLoginBtnLayout;

    @BindView(R.id.login_serveraddress)
    public EditText mServerAddressEdit;

    @BindView(R.id.relativelayout_serveraddress)
    public View mServerLay;

    @BindView(R.id.login_username)
    public EditText mUserNameEdit;

    @BindView(R.id.login_userpassword)
    public EditText mPasswordEdit;

    @BindView(R.id.login_server_indicator)
    public CheckBox mServerIndicator;

    @BindView(R.id.login_pwd_indicator)
    public CheckBox mPwdIndicator;

    @BindView(R.id.login_user_indicator)
    public CheckBox mUserIndicator;

    @BindView(R.id.login_connect)
    public Button mLoginBtn;

    @BindView(R.id.login_server_list)
    public ListView mServerRecordListView;

    @BindView(R.id.login_user_list)
    public ListView mUserRecordListView;

    /**
     * Created only in afterAgreedUserAgreement, so it stays null until that has run.
     */
    private LoginViewModel mLoginViewModel;

    private LoginListAdapter<ServerEntity> mServerAdapter;

    private LoginListAdapter<UserEntity> mUserAdapter;

    /**
     * Index into mServerRecordList of the server whose users fill the user dropdown; deletes,
     * clicks and typed text all update it.
     */
    private int mServerSelectedPosition = POSITION_INITIALIZE;

    /**
     * Index into mUserRecordList of the user whose name and password are in the fields.
     */
    private int mUserSelectedPosition = POSITION_INITIALIZE;

    /**
     * Reassigned from preferences in readLoginRecord and from global data in setIndicatorStatus,
     * so the adapter is refreshed through setServerAdapter rather than rebuilt.
     */
    private List<ServerEntity> mServerRecordList = new ArrayList<>();

    /**
     * Reassigned to the selected server's getUserList whenever a server is selected or typed.
     */
    private List<UserEntity> mUserRecordList = new ArrayList<>();

    @Override
    public int bindLayout() {
        return R.layout.activity_login;
    }

    /**
     * With no saved servers it returns and leaves the fields empty. Otherwise it selects server 0,
     * fills that server's first user, and places the cursor at the end of the address.
     */
    private void initializeLogin() {
        if (null == mServerRecordList || 0 == mServerRecordList.size()) {
            return;
        }

        mServerSelectedPosition = 0;
        setServerAddress(mServerRecordList.get(0).getServerName());
        setUserInfoByServer();
        mServerAddressEdit.setSelection(getServerAddress().length());
        mServerAddressEdit.requestFocus();
    }

    private void initServerAddress() {
        mServerAddressEdit.setText("203.0.113.10:6006");
        mServerLay.setVisibility(View.GONE);
    }

    /**
     * Called from findViews and again from readLoginRecord after the lists have been replaced.
     */
    private void startLoginAdapter() {
        setServerAdapter();
        setUserAdapter(mUserRecordList);
    }

    /**
     * The first call creates and attaches the adapter. Later calls swap its list and notify, so
     * the delete listener set in deleteItemListener stays attached to the same adapter.
     */
    private void setServerAdapter() {
        if (null == mServerAdapter) {
            mServerAdapter = new LoginListAdapter<>(getApplicationContext(), mServerRecordList);
            mServerRecordListView.setAdapter(mServerAdapter);
            return;
        }

        mServerAdapter.setAdapterList(mServerRecordList);
        mServerAdapter.notifyDataSetChanged();
    }

    private void setUserAdapter(List<UserEntity> userList) {
        if (null == mUserAdapter) {
            mUserAdapter = new LoginListAdapter<>(getApplicationContext(), userList);
            mUserRecordListView.setAdapter(mUserAdapter);
            return;
        }

        mUserAdapter.setAdapterList(userList);
        mUserAdapter.notifyDataSetChanged();
    }

    /**
     * Must run after startLoginAdapter, because it dereferences both adapters; the position passed
     * is the index in that adapter's list.
     */
    private void deleteItemListener() {
        mServerAdapter.setDeleteItemListener(new DeleteItemListener() {
            @Override
            public void onDeleteItem(int position) {
                deleteServerStatus(position);
            }
        });

        mUserAdapter.setDeleteItemListener(new DeleteItemListener() {
            @Override
            public void onDeleteItem(int position) {
                deleteUserStatus(position);
            }
        });
    }

    /**
     * Removing the selected server clears the selection, the address, and the whole user side.
     * Removing one above it shifts the index down, so with server 2 selected, deleting 0 makes it
     * 1. Removing one below changes nothing.
     */
    final void deleteServerStatus(int position) {
        deleteAfterSave(true, position);

        if (position == mServerSelectedPosition) {
            initializeServerSelectedPos();
            initializeUserSelectedPos();
            setServerAddress("");
            mServerIndicator.setChecked(false);
            mUserRecordList.clear();
            setAccountInfo("", "");
            setUserAdapter(mUserRecordList);
        } else if (position < mServerSelectedPosition) {
            mServerSelectedPosition--;
        }

        setServerAdapter();
    }

    private void initializeServerSelectedPos() {
        mServerSelectedPosition = POSITION_INITIALIZE;
    }

    private void initializeUserSelectedPos() {
        mUserSelectedPosition = POSITION_INITIALIZE;
    }

    /**
     * Same index bookkeeping as deleteServerStatus, but within the selected server's user list;
     * deleting the selected user only clears the name and password fields.
     */
    final void deleteUserStatus(int position) {
        deleteAfterSave(false, position);

        if (position == mUserSelectedPosition) {
            initializeUserSelectedPos();
            setAccountInfo("", "");
        }
        else if (position < mUserSelectedPosition) {
            mUserSelectedPosition--;
        }

        setUserAdapter(mUserRecordList);
    }

    /**
     * The user branch reads mServerSelectedPosition, so it relies on a server being selected. It
     * removes the user from that server's list and writes the list back. Both branches then
     * persist the whole server list to preferences and global data, so the two copies agree.
     */
    private void deleteAfterSave(boolean forServerAddress, int position) {
        if (forServerAddress) {
            mServerRecordList.remove(position);
        } else {
            mUserRecordList = mServerRecordList.get(mServerSelectedPosition).getUserList();
            mUserRecordList.remove(position);
            mServerRecordList.get(mServerSelectedPosition).setUserList(mUserRecordList);
        }

        SharedPreferencesUtil.getInstance().putServerList(mServerRecordList);
        mGlobalDataUtils.setLoginList(mServerRecordList);
    }

    private void setAccountInfo(String name, String pwd) {
        mUserNameEdit.setText(name);
        mPasswordEdit.setText(pwd);
    }

    /**
     * Fills the fields from user 0 of the current list; with an empty list the fields and user
     * selection are left as they were.
     */
    private void setUserInfoByServer() {
        if (null == mUserRecordList || 0 == mUserRecordList.size()) {
            return;
        }

        UserEntity user = mUserRecordList.get(0);
        mUserSelectedPosition = 0;
        setAccountInfo(user.getUserName(), user.getPassWord());
    }

    private void setServerAddress(String address) {
        mServerAddressEdit.setText(address);
    }

    /**
     * Trimmed, so " host:1 " is compared with saved names and sent as "host:1".
     */
    private String getServerAddress() {
        return mServerAddressEdit.getText().toString().trim();
    }

    private void onItemClickListener() {
        mServerRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onServerItemClick(position);
            }
        });

        mUserRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onUserItemClick(position);
            }
        });
    }

    /**
     * setServerAddress fires MyTextWatcher synchronously. The watcher looks up the name, selects
     * that server and clears the user index; the lines after it then set the same server index and
     * select user 0.
     */
    private void onServerItemClick(int position) {
        ServerEntity serverEntity = mServerRecordList.get(position);
        setServerAddress(serverEntity.getServerName());
        setItemClickStatus(mServerRecordListView, mServerIndicator);
        mServerSelectedPosition = position;

        mUserRecordList = serverEntity.getUserList();
        setUserInfoByServer();
        setUserAdapter(mUserRecordList);
    }

    /**
     * Hides a dropdown and unchecks its toggle together, so toggle state always matches
     * visibility.
     */
    private void setItemClickStatus(ListView listView, CheckBox checkBox) {
        listView.setVisibility(View.GONE);
        checkBox.setChecked(false);
    }

    private void onUserItemClick(int position) {
        UserEntity userEntity = mUserRecordList.get(position);
        setAccountInfo(userEntity.getUserName(), userEntity.getPassWord());
        mUserSelectedPosition = position;
        setItemClickStatus(mUserRecordListView, mUserIndicator);
    }

    /**
     * Order matters: the adapters built by startLoginAdapter must exist before deleteItemListener
     * runs.
     */
    @Override
    public void findViews() {
        setEditTextAttributes(mServerAddressEdit);
        setEditTextAttributes(mUserNameEdit);

        setPwdEditAttributes();
        startLoginAdapter();
        deleteItemListener();
        onItemClickListener();
    }

    private void setEditTextAttributes(EditText editText) {
        editText.addTextChangedListener(new MyTextWatcher(editText));
        editText.setOnFocusChangeListener(this);
    }

    private void setPwdEditAttributes() {
        mPasswordEdit.setOnFocusChangeListener(this);
        mPasswordEdit.setTypeface(Typeface.DEFAULT);
        // Starts masked; loginPwdIndicatorClick switches between this and visible text.
        mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event is null for soft-keyboard action buttons, so only an Enter key event
                // triggers the login button.
                if (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    mLoginBtn.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Watches the address and username fields so the selected indices follow what is typed.
     */
    private class MyTextWatcher extends TextWatcherImpl {
        private EditText mEditText;

        private MyTextWatcher(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String changedStr = s.toString();
            LogManager.d(TAG, s.toString());
            // Example: typing the exact name of saved server 3 selects it and shows its users;
            // typing a name with no match shows an empty user list.
            if (mEditText.getId() == R.id.login_serveraddress) {
                int position = LoginUtils.getInstance().isExistInServers(changedStr, mServerRecordList);
                if (POSITION_INITIALIZE == position) {
                    setUserAdapter(new ArrayList<>());
                } else {
                    // The typed server becomes the selected one, so a user picked or deleted in
                    // the dropdown is one of the users it shows.
                    if (position != mServerSelectedPosition) {
                        mServerSelectedPosition = position;
                        initializeUserSelectedPos();
                    }
                    mUserRecordList = mServerRecordList.get(position).getUserList();
                    setUserAdapter(mUserRecordList);
                }

                // If the text no longer equals the selected server's name, the selection is
                // dropped, for example after deleting one character of a picked address.
                if (mServerSelectedPosition == POSITION_INITIALIZE) {
                    return;
                }

                if (changedStr.equals(mServerRecordList.get(mServerSelectedPosition).getServerName())) {
                    return;
                }

                initializeServerSelectedPos();
            } else if (mEditText.getId() == R.id.login_username) {
                // Editing away from the selected user's name drops the user selection, so a later
                // delete of that index no longer clears the fields.
                if (mUserSelectedPosition == POSITION_INITIALIZE) {
                    return;
                }

                if (changedStr.equals(mUserRecordList.get(mUserSelectedPosition).getUserName())) {
                    return;
                }

                initializeUserSelectedPos();
            }
        }
    }

    /**
     * Registers on the event bus before the dialog can be shown, so the agreement event reaches
     * agreedUserPrivacy.
     */
    @Override
    public void doBusiness(Context mContext) {
        registerEventBus();

        if (!SharedPreferencesUtil.getInstance().isAgreedUserPrivacy()
                && VersionHolder.INSTANCE.getUserPrivacy().showUserPrivacy()) {
            UserAgreementDialog dialog = new UserAgreementDialog();
            dialog.show(getSupportFragmentManager(), "UserAgreementDialog");
        } else {
            afterAgreedUserAgreement();
        }
    }

    /**
     * Loads records, preselects the first server and user, starts listening for keyboard changes,
     * and observes login results.
     */
    private void afterAgreedUserAgreement() {
        readLoginRecord();

        initializeLogin();

        SoftKeyBoardListener.setListener(this, this);

        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        mLoginViewModel.getLoginResultLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object result) {
                // A null message is ignored; otherwise its payload is handled as a LoginResult.
                HttpMsg httpMsg = (HttpMsg) result;
                if (httpMsg == null) {
                    return;
                }
                attemptLogin((LoginResult) httpMsg.getMsg());
            }
        });
    }

    /**
     * Delivered on the main thread; it continues the startup that doBusiness deferred while the
     * agreement dialog was shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void agreedUserPrivacy(MessageEvent.AgreedUserAgreement event) {
        afterAgreedUserAgreement();
    }

    /**
     * Starts from empty lists and takes the stored list only when it is non-empty, along with the
     * first server's users. It also shares the stored list through global data, which
     * setIndicatorStatus reads back.
     */
    private void readLoginRecord() {
        mServerRecordList = new ArrayList<>();
        mUserRecordList = new ArrayList<>();
        List<ServerEntity> serverList = SharedPreferencesUtil.getInstance().getServerList();
        if (serverList != null && serverList.size() > 0) {
            mServerRecordList = serverList;
            mUserRecordList = mServerRecordList.get(0).getUserList();
            mGlobalDataUtils.setLoginList(mServerRecordList);
        }

        startLoginAdapter();
    }

    /**
     * Any focus change on the three fields closes both dropdowns.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        hideListView();
    }

    @OnClick({R.id.login_serveraddress, R.id.login_username})
    public void loginServerAddress(View view) {
        hideListView();
    }

    /**
     * Checked shows the password as plain text; unchecked masks it again.
     */
    @OnClick(R.id.login_pwd_indicator)
    public void loginPwdIndicatorClick(View view) {
        boolean isChecked = mPwdIndicator.isChecked();
        if (isChecked) {
            mPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @OnClick(R.id.login_server_indicator)
    public void loginServerIndicatorClick(View view) {
        setIndicatorStatus(true, mServerIndicator, mServerRecordListView);
    }

    /**
     * The checkbox state decides visibility; closing returns early. Opening reloads the servers
     * from global data, which deletes keep updated, or the users of the selected server when one
     * is selected, then closes the keyboard.
     */
    private void setIndicatorStatus(boolean forServer, CheckBox checkBox, ListView listView) {
        boolean result = checkBox.isChecked();
        listView.setVisibility(result ? View.VISIBLE : View.GONE);
        if (!result) {
            return;
        }

        if (forServer) {
            mServerRecordList = mGlobalDataUtils.getLoginList();
        } else {
            boolean indicatorStatus = mServerSelectedPosition != POSITION_INITIALIZE;
            if (indicatorStatus) {
                mUserRecordList = mServerRecordList.get(mServerSelectedPosition).getUserList();
            }
        }

        InputMethodManagerUtils.closeInputMethod(getApplicationContext(), mServerAddressEdit);
    }

    @OnClick(R.id.login_user_indicator)
    public void loginUserIndicatorClick(View view) {
        setIndicatorStatus(false, mUserIndicator, mUserRecordListView);
    }

    /**
     * Fields are checked in order (server, username, password); the first empty one shows its
     * toast and stops.
     */
    @OnClick(R.id.login_connect)
    public void login(View view) {
        String loginServerAddress = getServerAddress();
        String loginUserName = mUserNameEdit.getText().toString();
        String loginPwd = mPasswordEdit.getText().toString();
        InputMethodManagerUtils.closeInputMethod(this, view);
        hideListView();

        if (StringUtil.isEmpty(loginServerAddress)) {
            showToast(R.string.login_tb_placeholder_server);
            return;
        }

        if (StringUtil.isEmpty(loginUserName)) {
            showToast(R.string.login_tip_input_username);
            return;
        }

        if (StringUtil.isEmpty(loginPwd)) {
            showToast(R.string.login_tip_input_password);
            return;
        }

        showProgress(true);
        UserEntity userEntity = getUserEntity();
        mLoginViewModel.loginWebServer(userEntity);
    }

    /**
     * Builds the entity from the current fields and writes the trimmed address back into the
     * field.
     */
    @Override
    public UserEntity getUserEntity() {
        String loginServerAddress = getServerAddress();
        String loginUserName = mUserNameEdit.getText().toString();
        String loginPwd = mPasswordEdit.getText().toString();
        UserEntity userEntity = LoginUtils.getInstance().getUserEntity(loginUserName, loginPwd, loginServerAddress);
        setServerAddress(loginServerAddress);

        return userEntity;
    }

    /**
     * On success it stores the session flags and the used address and user, then opens the driver
     * registration or main tab screen depending on isDriverLogin, and finishes. Any other code
     * shows a toast. The progress view is hidden in both cases.
     */
    @Override
    public void attemptLogin(LoginResult result) {
        int returnCode = result.getErrorCode();

        if (returnCode == LoginResult.SUCCESS) {
            saveLoginSuccessStatus();
            dealAndSetServerAddress();

            if (ServerUtils.getInstance().isDriverLogin) {
                push(DriverRegisterActivity.class);
            } else {
                push(MainTabActivity.class);
            }
            finish();
        } else {
            showToastMsg(returnCode);
        }
        showProgress(false);
    }

    /**
     * Calls mServerUtils.initServerAddress first, then saves the address and credentials through
     * writeLoginList.
     */
    private void dealAndSetServerAddress() {
        mServerUtils.initServerAddress();
        UserEntity userEntity = getUserEntity();
        String loginServerAddress = getServerAddress();
        // Replace a full-width colon with an ASCII one
        if (loginServerAddress.contains(":") || loginServerAddress.contains("：")) {
            loginServerAddress = loginServerAddress.replace("：", ":");
        }
        setServerAddress(loginServerAddress);
        LoginUtils.getInstance().writeLoginList(loginServerAddress, userEntity.getUserName(),
                userEntity.getPassWord());
    }

    private void saveLoginSuccessStatus() {
        // Marks the session as logged in and enables automatic login for later launches.
        SharedPreferencesUtil.getInstance().setLogout(false);
        SharedPreferencesUtil.getInstance().setAutoLogin(true);
    }

    /**
     * A tap that isShouldHideInput reports for an open dropdown closes it; the user list is
     * checked first. It always returns true, consuming the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean userIndicator = mUserIndicator.isChecked();
            boolean serverIndicator = mServerIndicator.isChecked();
            if (mMangroveUtils.isShouldHideInput(mUserRecordListView, event) && userIndicator) {
                setIndicatorTouchStatus(mUserIndicator, mUserRecordListView);
            } else if (mMangroveUtils.isShouldHideInput(mServerRecordListView, event) && serverIndicator) {
                setIndicatorTouchStatus(mServerIndicator, mServerRecordListView);
            }
        }
        return true;
    }

    private void setIndicatorTouchStatus(CheckBox checkBox, ListView listView) {
        checkBox.setChecked(false);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void keyBoardShow(int height) {
        LogManager.d(TAG, "keyBoardShow height is " + height);
        setKeyBoardLayoutParams(true, height);
    }

    @Override
    public void keyBoardHide(int height) {
        LogManager.d(TAG, "keyBoardHide height is " + height);
        setKeyBoardLayoutParams(false, height);
    }

    // Moves the form up while the keyboard would cover the login button
    private void setKeyBoardLayoutParams(boolean isShow, int height) {
        // Example: body height 1000 and button bottom 700 give totalDis 300. A 500-pixel keyboard
        // then lowers topMargin by 500 - 300 + button height. If the keyboard is 300 or less, the
        // margin is unchanged.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mGlobalContainerLayout.getLayoutParams();
        int totalDis;
        if (isShow) {
            totalDis = mBodyLayout.getHeight() - mLoginBtnLayout.getBottom();
            if (totalDis < height) {
                params.topMargin -= (height - totalDis + mLoginBtnLayout.getHeight());
            }
        } else {
            // Hiding the keyboard resets the margin to 0.
            params.topMargin = 0;
        }
        mGlobalContainerLayout.setLayoutParams(params);
    }

    /**
     * Codes not listed show no toast and are only logged.
     */
    private void showToastMsg(int returnCode) {
        switch (returnCode) {
            case LoginResult.SERVER_FAILED:
                showToast(R.string.login_tip_connect_fail);
                break;
            case LoginResult.USERPWD_ERROR:
                showToast(R.string.login_tip_userpwd_error);
                break;
            case LoginResult.USER_DISUSER:
                showToast(R.string.login_tip_user_disuse);
                break;
            case LoginResult.USER_EXPIRE:
                showToast(R.string.login_tip_user_expire);
                break;
            default:
                LogManager.d("default");
                break;
        }
    }

    /**
     * Closes both dropdowns and unchecks their toggles.
     */
    private void hideListView() {
        setItemClickStatus(mUserRecordListView, mUserIndicator);
        setItemClickStatus(mServerRecordListView, mServerIndicator);
    }

    private void showProgress(boolean show) {
        // Guards against the view not being bound.
        if (null == mProgressView) {
            return;
        }
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the event bus to match registerEventBus in doBusiness, then calls
        // recycle on LoginUtils.
        super.onDestroy();
        unRegisterEventBus();

        LoginUtils.getInstance().recycle();
    }
}
