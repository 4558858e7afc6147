/*
 * Runs the app's login, device login and logout calls off the main thread and keeps the
 * recent-login history. A web login through ServerUtils is followed by a center login through
 * NetImpl, and the outcome is posted to a LiveData. Device logins through ILoginBiz and logout
 * work the same way. Every call runs on the RxJava io scheduler, delivers its result only through
 * the matching LiveData getter, and adds its subscription to one shared CompositeDisposable that
 * recycle clears. The history lists servers most recent first and users within each server most
 * recent first, keeps at most five servers, and is saved both to SharedPreferences and to
 * GlobalDataUtils.
 */
package com.melbetra.forest.login.model;

import android.arch.lifecycle.MutableLiveData;

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.ILoginBiz;
import com.melbetra.forest.biz.LoginBizImpl;
import com.melbetra.forest.biz.NetImpl;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.StringUtil;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LoginUtils {
    /**
     * Eagerly built singleton, so every caller shares the same LiveData objects and the same
     * disposable container.
     */
    private static LoginUtils instance = new LoginUtils();
    /**
     * Clearing this in recycle disposes every pending call, so its result is never posted, while
     * still allowing new calls to be added afterwards.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private ServerUtils mServerUtils = ServerUtils.getInstance();
    private NetImpl mNetBiz = NetImpl.getInstance();
    private GlobalDataUtils mGlobalDataUtils = GlobalDataUtils.getInstance();
    private ILoginBiz mLoginBiz = LoginBizImpl.getInstance();

    /**
     * Each finished call posts exactly one value here, and observers see only the latest one.
     */
    private MutableLiveData<HttpMsg> loginWebLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> loginServerLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> loginS17ServerLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> logoutLiveData = new MutableLiveData<>();

    public static LoginUtils getInstance() {
        return instance;
    }

    /**
     * 登录Web服务器
     *
     * @param userEntity 用户信息
     */
    public void loginWebServer(UserEntity userEntity) {
        // The ServerUtils callback is bridged into the emitter, and the stream never completes, so
        // it stays in the composite until recycle. The flatMap keeps the blocking center login on
        // io. If the message is not a LoginResult, the cast throws, the error is only logged, and
        // the LiveData receives nothing.
        Disposable disposable = Observable.<HttpMsg>create(emitter ->
                mServerUtils.loginServer(userEntity, result -> emitter.onNext(result)))
                .subscribeOn(Schedulers.io())
                .flatMap(httpMsg ->
                        Observable.fromCallable(() -> getLoginResult((LoginResult) httpMsg.getMsg(), userEntity)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> loginWebLiveData.postValue(result),
                        throwable -> LogManager.e("loginWebServer", throwable.getLocalizedMessage()));
        mCompositeDisposable.add(disposable);
    }

    public MutableLiveData<HttpMsg> getLoginWebLiveData() {
        return loginWebLiveData;
    }

    /**
     * 判断用户登录云端服务器结果
     *
     * @param loginResult 登录结果
     * @see LoginResult
     */
    private HttpMsg getLoginResult(LoginResult loginResult, UserEntity userEntity) {
        // All three conditions must hold. For example, enabled with validity 30 but a non-SUCCESS
        // error code still goes to loginFailed.
        boolean isSuccess = loginResult.getEnable() == LoginResult.ENABLE
                && loginResult.getValidTime() != 0
                && loginResult.getErrorCode() == LoginResult.SUCCESS;
        // 未授权的用户、有效期为0等其他原因 登录失败
        LoginResult result = isSuccess ? loginSuccess(loginResult, userEntity) : loginFailed(loginResult);
        // The HttpMsg is always marked SUCCESS, even on failure, so observers must read the
        // LoginResult's error code to learn the outcome.
        return new HttpMsg(HttpMsg.SUCCESS, result);
    }

    /**
     * 根据登录的云端结果，调用中心服务登录接口
     * 登录中心失败错误码为 -3，成功为 0
     */
    private LoginResult loginSuccess(LoginResult loginResult, UserEntity userEntity) {
        String userRegKey = mServerUtils.getRegKey();
        String[] uapIPArr = mServerUtils.getUapIPArr();
        int[] uapPortArr = mServerUtils.getUapPortArr();

        // Server IP and user name are stored before the center login, so they stay set even when
        // it fails.
        mGlobalDataUtils.setServerIP(userEntity.getLoginIp());
        mGlobalDataUtils.setUserName(userEntity.getUserName());
        long startTime = System.currentTimeMillis();
        long loginHandle = mNetBiz.loginServer(uapIPArr, uapPortArr, userEntity, userRegKey);
        long endTime = System.currentTimeMillis();
        LogManager.d("getLoginResult", "times is " + (endTime - startTime));
        // The logout flag is cleared whatever handle the center login returns.
        mGlobalDataUtils.islogout = false;
        // A zero handle means the center login failed, so SERVER_FAILED replaces the cloud's
        // success code even though the web login succeeded.
        if (loginHandle != 0) {
            loginResult.setErrorCode(LoginResult.SUCCESS);
        } else {
            loginResult.setErrorCode(LoginResult.SERVER_FAILED);
        }
        return loginResult;
    }

    /**
     * 判断登录云端结果错误码，赋值给APP自身定义的错误码
     */
    private LoginResult loginFailed(LoginResult loginResult) {
        // A password error is kept as it is. Otherwise, a disabled user gets USER_DISUSER and zero
        // validity gets USER_EXPIRE. When both apply, USER_EXPIRE wins because it is set last.
        // When neither applies, the cloud's own code passes through.
        if (LoginResult.USERPWD_ERROR == loginResult.getErrorCode()) {
            loginResult.setErrorCode(LoginResult.USERPWD_ERROR);
        } else {
            if (LoginResult.ENABLE != loginResult.getEnable()) {
                // 未授权
                loginResult.setErrorCode(LoginResult.USER_DISUSER);
            }
            if (loginResult.getValidTime() == 0) {
                // 有效期为0
                loginResult.setErrorCode(LoginResult.USER_EXPIRE);
            }
        }
        return loginResult;
    }

    /**
     * 调用中心服务登录接口
     *
     * @param transVehicleInfo 需要登录的视频设备参数
     * @return 登录中心结果码
     */
    private int getLoginResult(ConnectedCarInfoEntity transVehicleInfo) {
        // Uses the vehicle's own transmit address unless the IP is empty or the port is 0. In that
        // case it uses NetImpl's current video address, which loginServer refreshes for this
        // vehicle first under the same condition.
        String transmitIP = transVehicleInfo.getTransmitIp();
        int transmitPort = transVehicleInfo.getTransmitPort();
        if (StringUtil.isEmpty(transmitIP) || transmitPort == 0) {
            transmitIP = mNetBiz.getVideoIp();
            transmitPort = mNetBiz.getVideoPort();
        }

        // The result code from ILoginBiz is returned unchanged and becomes the value posted by
        // loginServer.
        return mLoginBiz.loginServer(transVehicleInfo.getVehicleId(),
                transVehicleInfo.getCarName(),
                transmitIP,
                transmitPort,
                transVehicleInfo.getLinkType(),
                transVehicleInfo.getPlateColorID(),
                null);
    }

    public void loginServer(ConnectedCarInfoEntity transVehicleInfo) {
        // Looks up the video address only when the vehicle lacks one, then emits 0 as a trigger.
        // The stream never completes.
        Disposable disposable = Observable.<Integer>create(emitter -> {
            if (StringUtil.isEmpty(transVehicleInfo.getTransmitIp()) || transVehicleInfo.getTransmitPort() == 0) {
                mNetBiz.searchVideoAddressById(transVehicleInfo.getVehicleId());
            }
            emitter.onNext(0);
        })
                .subscribeOn(Schedulers.io())
                .flatMap(integerMsg -> {
                    return Observable.fromCallable(() -> getLoginResult(transVehicleInfo));
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> loginServerLiveData.postValue(result),
                        throwable -> LogManager.e("loginServer", throwable.getLocalizedMessage()));
        mCompositeDisposable.add(disposable);
    }

    public MutableLiveData<Integer> getLoginServerLiveData() {
        return loginServerLiveData;
    }


    /**
     * Unlike loginServer, this uses the S17 login IP and SIM number with no fallback address, and
     * the caller's callback goes straight to ILoginBiz.
     */
    public void loginS17Server(ConnectedCarInfoEntity transVehicleInfo, STNetDeviceCallback callback) {
        Disposable disposable = Observable.fromCallable(() ->
                mLoginBiz.loginServerByS17(
                        transVehicleInfo.getCarName(),
                        transVehicleInfo.getS17LoginIp(),
                        transVehicleInfo.getTransmitPort(),
                        transVehicleInfo.getPlateColorID(),
                        transVehicleInfo.getSimCarNum(),
                        transVehicleInfo.getLinkType(),
                        callback)
        )
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> loginS17ServerLiveData.postValue(result),
                        throwable -> LogManager.e("loginS17Server", throwable.getLocalizedMessage()));
        mCompositeDisposable.add(disposable);
    }

    public MutableLiveData<Integer> getLoginS17ServerLiveData() {
        return loginS17ServerLiveData;
    }

    /**
     * 退出登录接口
     */
    public void logoutServer() {
        // Posts 0 whenever logoutServer returns without throwing.
        Disposable disposable = Observable.<Integer>create(emitter -> {
            mNetBiz.logoutServer();
            emitter.onNext(0);
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> logoutLiveData.postValue(result),
                        throwable -> LogManager.e("logoutServer", throwable.getLocalizedMessage()));
        mCompositeDisposable.add(disposable);
    }

    public MutableLiveData<Integer> getLogoutLiveData() {
        return logoutLiveData;
    }

    public UserEntity getUserEntity(String userName, String passWord, String mIpAndPort) {
        String loginIp = mIpAndPort;
        if (!mIpAndPort.contains(":") && !mIpAndPort.contains("：")) {
            loginIp += ":6006";
        } else if (mIpAndPort.contains("：")) {
            loginIp = loginIp.replace("：", ":");
        }
        // 判断是否是单中心服务
        if (loginIp.contains(":")) {
            // Only the text between the first and second colon is compared, so "host:8001:x" still
            // counts as 8001.
            String[] data = loginIp.split(":");
            GlobalDataUtils.getInstance().setSingleCenterServer(data[1].equals("8001"));
        }
        LogManager.e("isSingleCenterServer", "isSingleCenterServer is " + mGlobalDataUtils.isSingleCenterServer());
        return new UserEntity(userName, passWord, loginIp);
    }


    /**
     * Returns 0 when the group list is null, empty, or has no exact, case-sensitive name match, so
     * 0 also means not found.
     */
    public int getUserId(LoginResult loginResult, String userName) {
        LoginResult.User[] userList = loginResult.getGroupUserList();
        if (userList == null || userList.length == 0) {
            return 0;
        }
        for (LoginResult.User user : userList) {
            if (user.getUserName().equals(userName)) {
                return user.getUserId();
            }
        }
        return 0;
    }

    /**
     * 登录成功后，写入列表
     */
    public void writeLoginList(String serverName, String userName, String passWord) {
        // 默认新服务器新用户，需要添加在各自list的第一的row
        boolean addFirstForIn = false;
        // With no loaded list, nothing is written or saved.
        List<ServerEntity> mLoginList = mGlobalDataUtils.getLoginList();
        if (mLoginList == null) {
            return;
        }
        for (ServerEntity server : mLoginList) {
            // Server names are matched exactly, and the first match wins.
            if (!server.getServerName().equals(serverName)) {
                continue;
            }
            // 若已经存在相同的服务器名称，不再新添加服务器名称
            addFirstForIn = true;
            // 判断是否存在相同的用户名，并更新getLoginList对应的用户名和密码
            addFirstUserForOut(updateUserList(server, userName, passWord), server.getUserList(), userName, passWord);
            // 更新服务器为First
            mLoginList.remove(server);
            // Removing while iterating is allowed only because the loop breaks right after.
            // Another pass would throw ConcurrentModificationException.
            mLoginList.add(0, server);
            break;
        }
        // 不存在相同的服务器名称，需要新添加
        addFirstServerForOut(addFirstForIn, mLoginList, serverName, userName, passWord);
        // Drops at most one entry, which is enough because each call adds at most one server.
        removeOverServer(mLoginList);
        saveServerList(mLoginList);
    }


    /**
     * 将用户更新为first
     * 判断密码是否需要修改。
     *
     * @param server   服务器
     * @param userName 用户名
     * @param passWord 密码
     * @return true：不需要新增用户； false：需要新增用户
     */
    private boolean updateUserList(ServerEntity server, String userName, String passWord) {
        // 默认需要新添加
        boolean addFirstForIn = false;
        // The same break after the move keeps the user list from being iterated again after it
        // changes.
        for (UserEntity user : server.getUserList()) {
            if (!user.getUserName().equals(userName)) {
                continue;
            }
            // 若已经存在相同的用户，不再新添加
            addFirstForIn = true;
            // 判断更新密码
            updatePassWord(user, passWord);
            // 更新用户为First
            server.getUserList().remove(user);
            server.getUserList().add(0, user);
            break;
        }
        return addFirstForIn;
    }

    /**
     * 判断密码是否需要修改
     */
    private void updatePassWord(UserEntity user, String passWord) {
        // A null stored password would throw here. An equal password leaves the entry untouched.
        if (user.getPassWord().equals(passWord)) {
            return;
        }
        user.setPassWord(passWord);
    }

    /**
     * 在结果中需要补全第一列
     */
    private void addFirstUserForOut(boolean addFirstForIn, List<UserEntity> mUserList, String userName,
                                  String passWord) {
        if (addFirstForIn) {
            return;
        }
        // Entries created from history have an empty login IP, because the server is known from
        // the enclosing ServerEntity.
        mUserList.add(0, new UserEntity(userName, passWord, ""));
    }

    /**
     * 在结果中需要补全第一列
     */
    private void addFirstServerForOut(boolean addFirstForIn, List<ServerEntity> mLoginList, String serverName,
                                      String userName, String passWord) {
        if (addFirstForIn) {
            return;
        }
        UserEntity firstUser = new UserEntity(userName, passWord, "");
        ServerEntity firstServer = new ServerEntity();
        List<UserEntity> mUserList = new ArrayList<>();
        // A new server starts with the logging-in user as its only entry.
        mUserList.add(0, firstUser);
        firstServer.setServerName(serverName);
        firstServer.setUserList(mUserList);
        mLoginList.add(0, firstServer);
    }

    /**
     * 如果登录记录大于最大记录数，移除最后一个
     */
    private void removeOverServer(List<ServerEntity> mLoginList) {
        // The limit is five servers. For example, a sixth entry drops the last, least recently
        // used server.
        if (mLoginList.size() <= 5) {
            return;
        }
        mLoginList.remove(mLoginList.size() - 1);
    }

    private void saveServerList(List<ServerEntity> mLoginList) {
        // Persists first, then stores the same list object globally, so in-memory edits already
        // made to the global list stay in place.
        SharedPreferencesUtil.getInstance().putServerList(mLoginList);
        mGlobalDataUtils.setLoginList(mLoginList);
    }


    /**
     * 判断当前的服务器名称在全局变量是否存在
     */
    public int isExistInServers(String serverName, List<ServerEntity> mLoginList) {
        // Returns -1 for an empty name, an empty list, or no match, and otherwise the index of the
        // first server with that exact name. A null list throws.
        if (StringUtil.isEmpty(serverName) || mLoginList.size() == 0) {
            return -1;
        }
        int serverPos = -1;
        for (int position = 0; position < mLoginList.size(); position++) {
            if (serverName.equals(mLoginList.get(position).getServerName())) {
                serverPos = position;
                break;
            }
        }
        return serverPos;
    }

    public void recycle() {
        // Disposes every pending call so no further LiveData posts happen, and the singleton can
        // still start new calls.
        mCompositeDisposable.clear();
    }
}
