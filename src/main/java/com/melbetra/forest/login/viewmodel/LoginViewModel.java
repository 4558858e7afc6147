/*
 * Exposes login results to the UI as LiveData by delegating to one LoginUtils instance: callers
 * observe getLoginResultLiveData, start a request with loginWebServer, and the helper is recycled
 * when the ViewModel is cleared.
 */
package com.melbetra.forest.login.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.login.model.LoginUtils;
import com.melbetra.forest.login.model.UserEntity;

public class LoginViewModel extends ViewModel {

    private LoginUtils loginUtils = new LoginUtils();

    public LiveData<HttpMsg> getLoginResultLiveData() {
        return loginUtils.getLoginWebLiveData();
    }

    public void loginWebServer(UserEntity userEntity) {
        loginUtils.loginWebServer(userEntity);
    }
    @Override
    protected void onCleared() {
        super.onCleared();
        loginUtils.recycle();
    }
}
