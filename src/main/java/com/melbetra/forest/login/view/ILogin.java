/*
 * Contract for a login screen: supply the credentials to send, then act on the server's result.
 */
package com.melbetra.forest.login.view;

import com.melbetra.forest.login.model.LoginResult;
import com.melbetra.forest.login.model.UserEntity;

/**
 * 登录界面的接口类，驾驶员登录和管理人员登录都是实现的这个接口
 */
public interface ILogin {

    UserEntity getUserEntity();

    void attemptLogin(LoginResult rst);

}
