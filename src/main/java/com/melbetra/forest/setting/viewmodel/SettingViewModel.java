/*
 * Forwards logout to LoginUtils and exposes its result LiveData, and wraps a face detector whose
 * calls run on the io scheduler. Only imgCheck tracks its subscription and publishes a result,
 * through mImgCheckData; setRoi and release discard theirs. onCleared disposes the tracked work
 * and recycles loginUtils.
 */
package com.melbetra.forest.setting.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.melbetra.forest.login.model.LoginUtils;
import com.melbetra.forest.register.utils.FaceDetectImpl;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SettingViewModel extends ViewModel {

    private LoginUtils loginUtils = new LoginUtils();
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Obtained through getInstance rather than constructed here.
     */
    private FaceDetectImpl mFaceDetectImpl = FaceDetectImpl.Companion.getInstance();
    /**
     * Holds the latest imgCheck result for observers.
     */
    public MutableLiveData<Integer> mImgCheckData = new MutableLiveData<>();

    public void logoutServer() {
        loginUtils.logoutServer();
    }


    /**
     * Returned straight from loginUtils, so observers see whatever loginUtils posts to it.
     */
    public LiveData<Integer> getLogoutLiveData() {
        return loginUtils.getLogoutLiveData();
    }

    public void init(String configDir) {
        mFaceDetectImpl.init(configDir);

    }

    public void setRoi(int x, int y, int width, int height) {
        // Runs on an io thread; the result is unused and the subscription is not kept in the
        // composite.
        Observable.fromCallable(() -> mFaceDetectImpl.setRoi(x, y, width, height))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }


    public void imgCheck(byte[] data, int width, int height) {
        // Detection runs on io, the result arrives on the main thread and is posted to
        // mImgCheckData; errors are only logged.
        Disposable disposable = Observable.fromCallable(() -> mFaceDetectImpl.imgCheck(data, width, height))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> mImgCheckData.postValue(integer), throwable -> {
                    LogManager.e("imgCheck", throwable.getLocalizedMessage());
                });
        // Tracked so onCleared can dispose a check still in flight.
        mCompositeDisposable.add(disposable);
    }

    public void release() {
        Observable.fromCallable(() -> mFaceDetectImpl.release())
                .subscribeOn(Schedulers.io())
                .subscribe();
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes only imgCheck subscriptions; setRoi and release calls are not tracked.
        mCompositeDisposable.clear();
        loginUtils.recycle();
    }
}
