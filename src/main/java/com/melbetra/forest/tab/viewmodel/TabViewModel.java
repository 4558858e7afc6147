/*
 * Exposes logout through a LoginUtils owned by this ViewModel: logoutServer starts the logout, and
 * getLogoutLiveData carries the result.
 */
package com.melbetra.forest.tab.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.melbetra.forest.login.model.LoginUtils;

public class TabViewModel extends ViewModel {

    private LoginUtils loginUtils = new LoginUtils();

    /**
     * The result arrives through getLogoutLiveData, not as a return value.
     */
    public void logoutServer() {
        loginUtils.logoutServer();
    }

    public LiveData<Integer> getLogoutLiveData() {
        return loginUtils.getLogoutLiveData();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Releases the LoginUtils only when the owning screen is finished for good.
        loginUtils.recycle();
    }
}
