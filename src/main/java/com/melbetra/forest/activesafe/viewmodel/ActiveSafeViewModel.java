/*
 * Android ViewModel for active-safety alarms that forwards four kinds of request to one
 * ActiveSafeUtils instance: alarm history search, alarm handling, detail lookup and GPS lookup. It
 * then exposes that helper's LiveData to the UI. Each request method returns nothing, and callers
 * read the outcome as an HttpMsg from the paired getter. The helper is created with the ViewModel
 * and recycled in onCleared.
 */
package com.melbetra.forest.activesafe.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.melbetra.forest.activesafe.model.ActiveSafeUtils;
import com.melbetra.forest.base.entity.HttpMsg;

public class ActiveSafeViewModel extends ViewModel {
    /**
     * Owned by this ViewModel alone, so it lives exactly as long as the ViewModel does.
     */
    private ActiveSafeUtils mActiveSafeUtils;
    public ActiveSafeViewModel(){
        mActiveSafeUtils = new ActiveSafeUtils();
    }

    /**
     * 搜索报警历史
     * @param keyWord
     * @param handleStatus
     * @param startTime
     * @param endTime
     * @param offset
     * @param pageSize
     * @param alarmType
     */
    public void searchSafetyAlarmList(String keyWord, int handleStatus,
                                      String startTime, String endTime, int offset,
                                      int pageSize, int alarmType){
        // Arguments are passed through unchanged and in the same order, and this method does no
        // checking of offset, pageSize or the time strings itself.
        mActiveSafeUtils.searchSafetyAlarmList(keyWord,handleStatus,
                startTime,endTime,offset,pageSize,alarmType);
    }

    public LiveData<HttpMsg> getSearchSafetyAlarmLiveData(){
        return mActiveSafeUtils.getSearchSafetyAlarmLiveData();
    }

    /**
     * 处理报警消息
     * @param uuid
     * @param vehicleId
     * @param userId
     * @param handleType
     */
    public void handAlarmMsg(String uuid, String vehicleId, int userId, int handleType) {
        mActiveSafeUtils.handAlarmMsg(uuid,vehicleId,userId,handleType);
    }

    public LiveData<HttpMsg> getHandleAlarmLiveData(){
        return mActiveSafeUtils.getHandleAlarmLiveData();
    }

    /**
     * 查看详情查询
     * @param uuid
     */
    public void searchActiveSafetyDetail(String uuid){
        mActiveSafeUtils.searchActiveSafetyDetail(uuid);
    }

    public LiveData<HttpMsg> getDetailLiveData(){
        return mActiveSafeUtils.getActiveSafetyDetailLiveData();
    }
    /**
     * 查看Gps
     * @param vehicleId
     * @param startTime
     * @param endTime
     */
    public void searchActiveSafetyGpsDetail(String vehicleId,String startTime,
                                            String endTime){
        mActiveSafeUtils.searchActiveSafetyGpsDetail(vehicleId,startTime,endTime);
    }

    public LiveData<HttpMsg> getGpsDetailLiveData(){
        return mActiveSafeUtils.getGpsDetailLiveData();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Releases the helper when the owning screen is gone for good, so no request method should
        // be called after this.
        mActiveSafeUtils.recycle();
    }
}
