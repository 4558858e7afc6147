/*
 * Passes every call to one of two helpers it owns: BackUtils for playback searches and LoginUtils
 * for device logins. Each get method hands out a LiveData held by a helper, and the matching set
 * or search method calls into that same helper. When the ViewModel is cleared, both helpers are
 * recycled, so no call may be made after that.
 */
package com.melbetra.forest.video.back.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.login.model.LoginUtils;
import com.melbetra.forest.video.back.model.BackUtils;
import com.symetia.netdevice.STNetDeviceCallback;

/**
 * The playback screens' searches (month and day recordings, GPS days, driver signs, history
 * track) and device logins; each screen gets its own searches, so no screen sees another's last
 * answer.
 */
public class BackViewModel extends ViewModel {

    /**
     * Created with the ViewModel and recycled only in onCleared. A screen's observers therefore
     * keep the same LiveData objects across configuration changes.
     */
    private BackUtils backUtils = new BackUtils();
    private LoginUtils loginUtils = new LoginUtils();

    public LiveData<Integer> getLoginResultLiveData() {
        return loginUtils.getLoginServerLiveData();
    }

    /**
     * The S17 login has its own LiveData, separate from the one getLoginResultLiveData returns.
     */
    public LiveData<Integer> getS17LoginResultLiveData() {
        return loginUtils.getLoginS17ServerLiveData();
    }

    public void setLoginLiveData(ConnectedCarInfoEntity carInfoEntity) {
        loginUtils.loginServer(carInfoEntity);
    }

    /**
     * callback is passed straight to loginS17Server together with the car info.
     */
    public void setLoginS17LiveData(ConnectedCarInfoEntity carInfoEntity, STNetDeviceCallback callback) {
        loginUtils.loginS17Server(carInfoEntity, callback);
    }

    public LiveData<HttpMsg> getResultSearchFileList() {
        return backUtils.getSearchFileiveData();
    }

    public void setSearchFileLiveData(String beginTime, String endTime) {
        backUtils.searchFilelistByDay(beginTime, endTime);
    }

    public LiveData<HttpMsg> getResultQueryByMonth() {
        return backUtils.getQueryLiveData();
    }

    public void setQueryByMonthLiveData(String time) {
        backUtils.queryByMonth(time);
    }

    public LiveData<HttpMsg> getSearchCalandarByGpsLiveData() {
        return backUtils.getSearchCaladarByGpsLiveData();
    }

    public void setSearchCalandarByGpsLiveData(String vehicleId, String address, int year, int month) {
        backUtils.searchCalandarByGps(vehicleId, address, year, month);
    }

    public LiveData<HttpMsg> getSearchAllVideoLiveData() {
        return backUtils.getSearchAllLiveData();
    }

    public void searchAllVideo(String address, String deviceName, int deviceType, int channelBits, int recordType) {
        backUtils.searchAllVideo(address, deviceName, deviceType, channelBits, recordType);
    }

    public LiveData<HttpMsg> getSearchVideoByDayLiveData() {
        return backUtils.getSearchVideoByDayLiveData();
    }

    public void searchVideoByDay(String address, String deviceName, int deviceType, String begin, String end,
                                 int channelBits, int recordType) {
        backUtils.searchVideoByDay(address, deviceName, deviceType, begin, end, channelBits, recordType);
    }

    /**
     * Returns the LiveData from getDriverMsgLiveData and starts nothing. setDriverMsgLiveData is
     * what calls searchDriveSignMsg.
     */
    public LiveData<HttpMsg> searchDriveSignMsg() {
        return backUtils.getDriverMsgLiveData();
    }

    public void setDriverMsgLiveData(String address, int vehicleId, long begin, long end) {
        backUtils.searchDriveSignMsg(address, vehicleId, begin, end);
    }

    /**
     * Returns the LiveData from getHistoryLiveData and starts nothing. setHistoryTrack is what
     * calls searchHistoryTrack.
     */
    public LiveData<HttpMsg> searchHistoryTrack() {
        return backUtils.getHistoryLiveData();
    }

    public void setHistoryTrack(String address, int vehicleId, long begin, long end) {
        backUtils.searchHistoryTrack(address, vehicleId, begin, end);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Recycles both helpers after super.onCleared(). A cleared ViewModel is not used again, so
        // neither helper is either.
        backUtils.recycle();
        loginUtils.recycle();
    }
}
