/*
 * Turns callback-style server requests for safety alarm lists, alarm handling, alarm detail and
 * GPS detail into RxJava streams, and exposes each result through its own LiveData. Each request
 * method wraps a ServerUtils call in Observable.create and runs that call on the io scheduler. It
 * then switches to the main thread and posts every HttpMsg the callback delivers into the matching
 * LiveData, which callers read through the paired getter. All subscriptions collect in one
 * CompositeDisposable that recycle() empties, so the owner should call it when it no longer needs
 * results.
 */
package com.melbetra.forest.activesafe.model;

import android.arch.lifecycle.MutableLiveData;

import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.service.ServerUtils;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ActiveSafeUtils {
  private static final String TAG = ActiveSafeUtils.class.getSimpleName();
  private final ServerUtils mServerUtils;
  private MutableLiveData<HttpMsg> mSearchSafetyAlarmLiveData;
  /**
   * Holds every request subscription. Each emitter here only calls onNext, so a subscription stays
   * in this composite until recycle() clears it.
   */
  private final CompositeDisposable mCompositeDisposable;
  private MutableLiveData<HttpMsg> mHandleAlarmLiveData;
  private MutableLiveData<HttpMsg> mDetailLiveData;
  private MutableLiveData<HttpMsg> mGpsDetailLiveData;

  /**
   * Each LiveData is created once here and never reassigned, so an observer registered through a
   * getter keeps receiving later results.
   */
  public ActiveSafeUtils() {
    mServerUtils = ServerUtils.getInstance();
    mSearchSafetyAlarmLiveData = new MutableLiveData<>();
    mCompositeDisposable = new CompositeDisposable();
    mHandleAlarmLiveData = new MutableLiveData<>();
    mDetailLiveData = new MutableLiveData<>();
    mGpsDetailLiveData = new MutableLiveData<>();
  }

  public void searchSafetyAlarmList(String keyWord, int handleStatus, String startTime, String endTime,
      int offset, int pageSize, int alarmType) {
    // Every HttpMsg the server callback delivers is logged and pushed downstream. If the call
    // throws, the error handler only logs the message, and the LiveData keeps its previous value.
    Disposable disposable = io.reactivex.Observable.create((ObservableOnSubscribe<HttpMsg>) emitter -> {
      mServerUtils.searchSafetyAlarmList(keyWord, handleStatus, startTime, endTime, offset, pageSize, alarmType,
          (msg) -> {
            LogManager.d(TAG, msg.toString());
            emitter.onNext(msg);
          });
    }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    msg -> mSearchSafetyAlarmLiveData.postValue(msg),
                    error -> LogManager.e("searchSafetyAlarmList", error.getLocalizedMessage())
            );
    mCompositeDisposable.add(disposable);
  }

  /**
   * Results of every searchSafetyAlarmList call land in this one LiveData, whatever the filters or
   * page, so observers see whichever reply is posted last.
   */
  public MutableLiveData<HttpMsg> getSearchSafetyAlarmLiveData() {
    return mSearchSafetyAlarmLiveData;
  }

  public void handAlarmMsg(String uuid, String vehicleId, int userId, int handleType) {
    Disposable disposable = io.reactivex.Observable.create((ObservableOnSubscribe<HttpMsg>) emitter -> {
      // The handling time is sent in whole seconds: 1700000000123 ms divided by 1000 gives
      // 1700000000, because long division truncates.
      mServerUtils.handAlarmMsg(uuid, vehicleId, userId, System.currentTimeMillis() / 1000, handleType, (msg) -> {
        LogManager.d(TAG, msg.toString());
        emitter.onNext(msg);
      });
    }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    msg -> mHandleAlarmLiveData.postValue(msg),
                    error -> LogManager.e("handAlarmMsg", error.getLocalizedMessage())
            );
    mCompositeDisposable.add(disposable);
  }

  public MutableLiveData<HttpMsg> getHandleAlarmLiveData() {
    return mHandleAlarmLiveData;
  }

  public void searchActiveSafetyDetail(String alarmId) {
    Disposable disposable = io.reactivex.Observable.create((ObservableOnSubscribe<HttpMsg>) emitter ->
            mServerUtils.searchActiveSafetyDetail(alarmId, (msg) -> {
      LogManager.d(TAG, msg.toString());
      emitter.onNext(msg);
    })).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    msg -> mDetailLiveData.postValue(msg),
                    error -> LogManager.e("searchActiveSafetyDetail", error.getLocalizedMessage())
            );
    mCompositeDisposable.add(disposable);
  }

  public MutableLiveData<HttpMsg> getActiveSafetyDetailLiveData() {
    return mDetailLiveData;
  }

  public void searchActiveSafetyGpsDetail(String vehicleId, String startTime, String endTime) {
    Disposable disposable = io.reactivex.Observable.create((ObservableOnSubscribe<HttpMsg>) emitter ->
            mServerUtils.searchGpsDetail(vehicleId, startTime, endTime, (msg) -> {
      LogManager.d(TAG, msg.toString());
      emitter.onNext(msg);
    })).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    msg -> mGpsDetailLiveData.postValue(msg),
                    error -> LogManager.e("searchActiveSafetyGpsDetail", error.getLocalizedMessage())
            );
    mCompositeDisposable.add(disposable);
  }

  public MutableLiveData<HttpMsg> getGpsDetailLiveData() {
    return mGpsDetailLiveData;
  }

  /**
   * clear() disposes every tracked subscription but leaves the composite usable, so request
   * methods can still be called after recycle(). Replies still in flight are dropped.
   */
  public void recycle() {
    mCompositeDisposable.clear();
  }
}
