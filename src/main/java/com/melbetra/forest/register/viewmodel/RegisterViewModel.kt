/*
 * Wraps two callback-based server requests, driver registration and photo upload, in RxJava
 * observables and hands each result to a LiveData field that the UI can observe. Each call starts
 * its request on the io scheduler, moves the result to the main thread and posts it to its own
 * LiveData. The subscriptions are collected so that onCleared can dispose of them when the
 * ViewModel goes away.
 */
package com.melbetra.forest.register.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.melbetra.forest.base.entity.HttpMsg
import com.melbetra.forest.base.service.ServerUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class RegisterViewModel : ViewModel() {
    private val mServerUtils: ServerUtils = ServerUtils.getInstance()
    val mRegisterLiveData = MutableLiveData<HttpMsg>()
    private val mCompositeDisposable = CompositeDisposable()
    val mUploadPicLiveData = MutableLiveData<HttpMsg>()

    fun registerDriver(groupId: Int, driverName: String, carLincense: String, certificate: String, uuids: MutableList<String>) {
        var observable: Observable<HttpMsg> = Observable.create { emitter ->
                mServerUtils.registerDriver(groupId, driverName, carLincense, certificate, uuids, object : ServerUtils.OnHttpListener {
                    override fun onHttpResult(httpMsg: HttpMsg) {
                        emitter.onNext(httpMsg)
                    }
                })
        }
        // The request inside create starts on an io thread, and results are observed on the main
        // thread. Each HttpMsg that the listener reports is posted, so repeated calls each add a
        // new value to mRegisterLiveData.
        val disposable = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { mRegisterLiveData.postValue(it) }
        mCompositeDisposable.add(disposable)
    }

    /**
     * 上传照片
     */

    fun uploadPic(imageBase64Str: String?) {
        // Uses the same pattern as registerDriver, but the result goes to mUploadPicLiveData
        // instead.
        var observable: Observable<HttpMsg> = Observable.create { emitter ->
            mServerUtils.uploadPic(imageBase64Str, object : ServerUtils.OnHttpListener {
                override fun onHttpResult(httpMsg: HttpMsg) {
                    emitter.onNext(httpMsg)
                }
            })
        }
        val disposable = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { mUploadPicLiveData.postValue(it) }
        mCompositeDisposable.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes of every subscription added by registerDriver and uploadPic, so their
        // results are no longer posted after the ViewModel is cleared.
        mCompositeDisposable.clear()
    }
}
