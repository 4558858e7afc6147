/*
 * Gives the map screen two device logins through one LoginUtils. The results come back as LiveData
 * rather than as return values, and the LoginUtils lives exactly as long as this ViewModel.
 */
package com.melbetra.forest.monitor.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.login.model.LoginUtils;

/**
 * Device login for live video from the map: 0 in either result means the device logged in.
 */
public class MapViewModel extends ViewModel {

    private LoginUtils loginUtils = new LoginUtils();

    public LiveData<Integer> getLoginResultLiveData() {
        return loginUtils.getLoginServerLiveData();
    }

    public LiveData<Integer> getS17LoginResultLiveData() {
        return loginUtils.getLoginS17ServerLiveData();
    }

    public void setLoginLiveData(ConnectedCarInfoEntity entity) {
        loginUtils.loginServer(entity);
    }

    /**
     * Device messages are not needed here, so no device callback is given.
     */
    public void setLoginS17LiveData(ConnectedCarInfoEntity entity) {
        loginUtils.loginS17Server(entity, null);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // onCleared runs only when the owner is finished for good, not on rotation, so logins in
        // progress survive configuration changes.
        loginUtils.recycle();
    }
}
