package com.melbetra.forest.activesafe.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.melbetra.forest.activesafe.model.ActiveSafeUtils;
import com.melbetra.forest.base.entity.HttpMsg;

/**
 * Thin pass-through to ActiveSafeUtils: each search or handle call posts its result to the
 * matching LiveData getter rather than returning it.
 */
public class ActiveSafeViewModel extends ViewModel {
    private ActiveSafeUtils mActiveSafeUtils;
    public ActiveSafeViewModel(){
        mActiveSafeUtils = new ActiveSafeUtils();
    }

    /**
     * 搜索报警历史
     * @param vehicleId
     * @param status
     * @param startTime
     * @param endTime
     * @param handleFlag
     * @param pageNumber
     * @param pageSize
     */
    public void searchSafetyAlarmList(String vehicleId, int status,
                                      String startTime, String endTime, int handleFlag,
                                      int pageNumber, int pageSize){
        // Arguments are forwarded unchanged and in the same order; the reply arrives through
        // getSearchSafetyAlarmLiveData.
        mActiveSafeUtils.searchSafetyAlarmList(vehicleId,status,
                startTime,endTime,handleFlag,pageNumber,pageSize);
    }

    public LiveData<HttpMsg> getSearchSafetyAlarmLiveData(){
        return mActiveSafeUtils.getSearchSafetyAlarmLiveData();
    }

    /**
     * 处理报警消息
     * @param flowID
     * @param content：处理内容
     * @param status
     * @param type
     */
    public void handAlarmMsg(String flowID, String content, int status, int type) {
        // The outcome is delivered through getHandleAlarmLiveData, not returned here.
        mActiveSafeUtils.handAlarmMsg(flowID,content,status,type);
    }

    public LiveData<HttpMsg> getHandleAlarmLiveData(){
        return mActiveSafeUtils.getHandleAlarmLiveData();
    }

    /**
     * 查看详情查询
     * @param vehicleId
     */
    public void searchActiveSafetyDetail(String vehicleId){
        mActiveSafeUtils.searchActiveSafetyDetail(vehicleId);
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
        // Releases the helper when the ViewModel is discarded; calls made after this point are not
        // guarded here.
        mActiveSafeUtils.recycle();
    }
}
