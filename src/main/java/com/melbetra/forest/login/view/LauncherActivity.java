/*
 * Shows a splash image and plays an enlarge animation. When the animation ends, it either logs in
 * automatically with the first saved server and user, or opens LoginActivity. Auto-login goes
 * through LoginViewModel, whose result LiveData is observed here and passed to attemptLogin. On
 * success attemptLogin stores the auto-login flag, then routes to the driver or management screen,
 * or back to LoginActivity on failure. Each path that navigates away also finishes this activity.
 */
package com.melbetra.forest.login.view;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.BindView;

import com.melbetra.forest.base.activity.BaseActivity;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.listener.AnimationListenerImpl;
import com.melbetra.forest.login.model.LoginResult;
import com.melbetra.forest.login.model.LoginUtils;
import com.melbetra.forest.login.model.ServerEntity;
import com.melbetra.forest.login.model.UserEntity;
import com.melbetra.forest.login.viewmodel.LoginViewModel;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.register.view.DriverRegisterActivity;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.SharedPreferencesUtil;

/**
 * 欢迎界面，判断是否自动登录
 */
public class LauncherActivity extends BaseActivity implements ILogin {
    private static final String TAG = "LauncherActivity";

    @BindView(R.id.launcher_image)
    public ImageView mLacuncherImageView;
    private LoginViewModel loginViewModel;

    /**
     * Read from preferences once in doBusiness and checked only when the animation ends.
     */
    private boolean isAutoLogin = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Must come before any content is set, so it is called ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏

        super.onCreate(savedInstanceState);
    }

    private void initViewModel() {
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        // The activity is the lifecycle owner of this subscription, and a null message is ignored
        // instead of being cast.
        loginViewModel.getLoginResultLiveData().observe(this, (HttpMsg msg) -> {
            if (msg == null) return;
            // Precondition: the message payload is a LoginResult.
            attemptLogin((LoginResult)msg.getMsg());
        });

    }

    @Override
    public UserEntity getUserEntity() {
        // 从xml配置中获取第一个IP和用户
        ServerEntity firstServer = SharedPreferencesUtil.getInstance().getServerList().get(0);
        UserEntity firstUser = firstServer.getUserList().get(0);

        String serverAddress = firstServer.getServerName();//服务器
        String loginName = firstUser.getUserName();//用户名
        String loginPsw = firstUser.getPassWord();//密码

        // Builds the entity through the shared LoginUtils instance, the same one that onDestroy
        // recycles.
        return LoginUtils.getInstance().getUserEntity(loginName,loginPsw,serverAddress);
    }

    @Override
    public void attemptLogin(LoginResult rst){

        int errorCode = rst.getErrorCode();
        // Only code 0 counts as success; for example 1 (wrong name or password) or -3 (server
        // down) sends the user to LoginActivity.
        boolean succeed = errorCode == LoginResult.SUCCESS;

        // 登陆成功，保存自动登录配置
        if(succeed){
            // 设置服务器的IP地址
            SharedPreferencesUtil.getInstance().setAutoLogin(true);
            // The auto-login flag is set only on success; a failed login does not clear it here.
            mServerUtils.initServerAddress();
        }

        Class nextActivity;
        // The shared ServerUtils flag picks the branch: drivers go to DriverRegisterActivity and
        // everyone else to MainTabActivity, while a failure sends either kind of user to
        // LoginActivity.
        if(ServerUtils.getInstance().isDriverLogin){
            nextActivity = succeed? DriverRegisterActivity.class : LoginActivity.class;

        }else {

            nextActivity = succeed?  MainTabActivity.class : LoginActivity.class;

        }
        push(nextActivity);
        // 销毁 欢迎界面
        finish();

    }

    @Override
    public void findViews() {
        // Creates the view model and its observer; the animation callback in doBusiness calls
        // loginViewModel, so this must have run before that animation ends.
        initViewModel();
    }

    @Override
    public void doBusiness(Context mContext) {

        isAutoLogin = SharedPreferencesUtil.getInstance().isAutoLogin();

        Animation enlargeAnim = AnimationUtils.loadAnimation(this, R.anim.enlarge);
        // Keeps the enlarged end frame on screen instead of snapping back to the start.
        enlargeAnim.setFillAfter(true);
        enlargeAnim.setAnimationListener(new AnimationListenerImpl() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // 判断自动登录是否为true，若为true，则发送网络请求登录
                // 否则跳转至登录界面
                boolean isLogout = SharedPreferencesUtil.getInstance().isLogout();
                if (isAutoLogin && !isLogout) {

                    UserEntity entity = getUserEntity();
                    loginViewModel.loginWebServer(entity);

                } else {
                    // Manual path: open the login form with a custom transition and close the
                    // splash screen.
                    push(LoginActivity.class);
                    overridePendingTransition(R.anim.ap2, R.anim.ap1);
                    finish();
                }
            }
        });

        mLacuncherImageView.startAnimation(enlargeAnim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls recycle on the shared LoginUtils after the base teardown.
        LoginUtils.getInstance().recycle();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_launcher;
    }
}
