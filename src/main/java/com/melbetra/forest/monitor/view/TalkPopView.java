/*
 * Shows a full-screen popup for voice talk with one connected vehicle. Building it inflates the
 * layout and starts a server login in the background right away. The start/stop button opens or
 * closes talk through mMarkBiz on an io thread, and the result is applied on the main thread.
 * Opening starts the sound GIF and a once-per-second elapsed-time counter; closing stops both. The
 * close view logs out and then dismisses the popup. The ticker, the talk tasks and the login tasks
 * all share mCompositeDisposable, so resetting the timer also cancels any result still pending.
 */
package com.melbetra.forest.monitor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbetra.forest.activesafe.entity.HandleType;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.ILoginBiz;
import com.melbetra.forest.biz.IMarkBiz;
import com.melbetra.forest.biz.LoginBizImpl;
import com.melbetra.forest.biz.MarkBizImpl;
import com.melbetra.forest.listener.OnDealListener;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.DateUtils;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class TalkPopView extends PopupWindow implements View.OnClickListener, STNetDeviceCallback {

    private static final String TAG = TalkPopView.class.getSimpleName();

    /**
     * Both the first delay and the period of the ticker, in milliseconds, so each tick adds one
     * second to mStartRecordTime.
     */
    private static final int DEALAY_TIME = 1000;
    private View mTalkView;
    private TextView mTimeText;
    private Activity mContext;
    private ConnectedCarInfoEntity mInfoEntity;
    private Button mStartRecordBtn;
    private CheckBox mIsRecordCb;
    private GifDrawable mGifDrawable;
    private IMarkBiz mMarkBiz = MarkBizImpl.getInstance();
    private ILoginBiz mLoginBiz = LoginBizImpl.getInstance();
    private ServerUtils mServerUtils = ServerUtils.getInstance();
    /**
     * talkTask treats any code other than OPEN_TALK as a close. loginTask treats any code other
     * than LOGOUT as a login.
     */
    private static final int OPEN_TALK = 0;
    private static final int CLOSE_TALK = 1;
    private static final int LOGIN = 2;
    private static final int LOGOUT = 3;
    /**
     * Seconds since talk was opened. freeTimerTask resets it to 0, and each tick on the main
     * thread adds one.
     */
    private int mStartRecordTime = 0;
    /**
     * clear() disposes every subscription held here, not only the ticker, so freeTimerTask also
     * drops pending talk or login results.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private OnLoadListener onLoadListener;
    private OnDealListener onDealListener;


    /**
     * The context is cast to Activity, so any other Context throws. Login starts before any
     * listener can be set, so its loading dialog is only dismissed if a listener is registered by
     * the time the login finishes.
     */
    public TalkPopView(Context context, ConnectedCarInfoEntity infoEntity) {
        mContext = (Activity) context;
        mInfoEntity = infoEntity;
        init();
        loginTask(LOGIN);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTalkView = inflater.inflate(R.layout.pop_window_intercom, null);

        // The window takes the full display width and height in pixels.
        DisplayMetrics metric = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int w = metric.widthPixels;
        int h = metric.heightPixels;

        //设置弹出窗体的内容page.
        this.setContentView(mTalkView);
        //设置窗体布局的宽和高
        this.setWidth(w);
        this.setHeight(h);
        this.setTouchable(true);
        this.setOutsideTouchable(true);

        // A non-null background lets the popup react to outside touches and the back key.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.markPopWindow);
        this.update();
        initViews();
    }

    private void initViews() {
        mStartRecordBtn = (Button) mTalkView.findViewById(R.id.btn_start_record);
        mStartRecordBtn.setOnClickListener(this);

        mIsRecordCb = (CheckBox) mTalkView.findViewById(R.id.cb_save_intercom);

        TextView carName = (TextView) mTalkView.findViewById(R.id.tv_intercom_vehicle);
        carName.setText(mInfoEntity.getCarName());

        mTimeText = (TextView) mTalkView.findViewById(R.id.tv_intercom_time);

        View closeTv = mTalkView.findViewById(R.id.tv_intercom_close);
        closeTv.setOnClickListener(this);

        GifImageView imageView = (GifImageView) mTalkView.findViewById(R.id.sound_imageview_gif);
        // If loading fails, the error is only logged and mGifDrawable stays null. showPopupWindow
        // checks for that case.
        try {
            mGifDrawable = new GifDrawable(mContext.getResources(), R.drawable.sound_recording);
        } catch (IOException e) {
            LogManager.e(TAG, e.getMessage());
        }

        imageView.setImageDrawable(mGifDrawable);
        // The animation stays frozen until openTalk starts it.
        mGifDrawable.stop();
        imageView.setFreezesAnimation(false);
    }

    /**
     * Any earlier subscriptions are disposed and the counter is reset first. Ticks then arrive on
     * the main thread, the first after one second. For example, after 65 ticks the label shows
     * DateUtils.second2Date(65).
     */
    private void startTimerTask() {
        freeTimerTask();
        Disposable disposable = Observable.interval(DEALAY_TIME, DEALAY_TIME, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    mStartRecordTime++;
                    mTimeText.setText(DateUtils.second2Date(mStartRecordTime));
                });

        mCompositeDisposable.add(disposable);
    }

    private void freeTimerTask() {
        mStartRecordTime = 0;
        mCompositeDisposable.clear();
    }

    /**
     * Works as a toggle. A hidden popup is shown centered. A visible one is dismissed and its
     * timer and GIF are stopped, but no logout happens here.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            freeTimerTask();
            this.dismiss();
            if (mGifDrawable == null) {
                return;
            }

            if (mGifDrawable.isPlaying()) {
                mGifDrawable.stop();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_record:
                freeTimerTask();
                // The button label holds the state. The talk_btn_start text opens talk; any other
                // label, which openTalk sets, closes it. freeTimerTask above has already reset the
                // counter before the result comes back.
                if (mStartRecordBtn.getText().toString().equals(mContext.getString(R.string.talk_btn_start))) {
                    talkTask(OPEN_TALK);
                } else {
                    talkTask(CLOSE_TALK);
                }

                break;
            case R.id.tv_intercom_close:
                // Logout runs in the background, and the popup is dismissed whether it succeeds or
                // fails.
                loginTask(LOGOUT);
                break;
        }
    }

    /**
     * Runs only after the open call returned 0. The record checkbox is disabled so the setting
     * sent with the open request cannot change while talk is active.
     */
    private void openTalk() {
        if (onDealListener != null) {
            onDealListener.onStartDeal(mInfoEntity, HandleType.TALK);
        }
        mGifDrawable.start();
        mStartRecordBtn.setText(R.string.talk_btn_stop);
        mIsRecordCb.setEnabled(false);
        startTimerTask();
    }

    private void closeTalk() {
        mGifDrawable.stop();
        mStartRecordBtn.setText(R.string.talk_btn_start);
        mIsRecordCb.setEnabled(true);
        freeTimerTask();
    }


    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    private void showLoadDialog() {
        if (onLoadListener != null) {
            onLoadListener.showLoadDialog();
        }
    }

    private void dismissLoadDialog() {
        if (onLoadListener != null) {
            onLoadListener.dismissLoadDialog();
        }
    }

    public void setOnDealListener(OnDealListener onDealListener) {
        this.onDealListener = onDealListener;
    }

    /**
     * The checkbox state is read inside the callable on the io thread, at the moment the request
     * is sent.
     */
    private void talkTask(int type) {
        showLoadDialog();
        Disposable disposable = Observable.fromCallable(() -> {
            int result;
            if (type == OPEN_TALK) {
                result = mMarkBiz.openTalk(mIsRecordCb.isChecked());
            } else {
                result = mMarkBiz.closeTalk();
            }

            return result;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Runs on the main thread. A talk shows as open only when the device returned
                    // 0; a close always returns the UI to idle.
                    if (type == OPEN_TALK && result == 0) {
                        openTalk();
                    } else if (type == CLOSE_TALK) {
                        closeTalk();
                    }
                    dismissLoadDialog();
                }, throwable -> {
                    // On error the button, GIF and timer stay as they were; only the loading
                    // dialog is hidden.
                    LogManager.e("talkTask", throwable.getLocalizedMessage());
                    dismissLoadDialog();
                });

        mCompositeDisposable.add(disposable);
    }

    /**
     * Device messages are ignored here. This object is only handed to login and logout as their
     * device callback.
     */
    @Override
    public void deviceMsgCallback(STNetDevMsgType stNetDevMsgType, byte[] bytes, int i, int i1) {
    }

    private void loginTask(int type) {
        showLoadDialog();

        // The GIF stops on the calling thread before the background logout starts.
        if (LOGOUT == type) {
            mGifDrawable.stop();
        }

        Disposable disposable = Observable.fromCallable(() -> {
            int result;
            if (LOGOUT == type) {
                result = logout();
            } else {
                result = loginServer();
            }

            return result;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // For LOGIN the returned result is not used; only the dialog is hidden.
                    dismissLoadDialog();
                    if (LOGOUT == type) {
                        dismiss();
                        freeTimerTask();
                    }
                }, throwable -> {
                    LogManager.e("loginTask", throwable.getLocalizedMessage());
                    dismissLoadDialog();
                    if (LOGOUT == type) {
                        dismiss();
                        freeTimerTask();
                    }
                });

        mCompositeDisposable.add(disposable);
    }

    /**
     * Talk is closed before logging out. The close result is discarded, and the logout result is
     * returned.
     */
    private int logout() {
        mMarkBiz.closeTalk();
        return mLoginBiz.logout(this);
    }

    /**
     * ServerUtils.isS17 picks the login path. The S17 path uses getS17LoginIp and a SIM number.
     * The other path uses getRegisterIp and the vehicle id. Both pass this as the device callback.
     */
    private int loginServer() {
        int result;
        if (mServerUtils.isS17()) {
            //S17登录
            result = mLoginBiz.loginServerByS17(mInfoEntity.getCarName(),
                    mInfoEntity.getS17LoginIp(), mInfoEntity.getTransmitPort(), mInfoEntity.getPlateColorID(),
                    mInfoEntity.getSimCarNum(), mInfoEntity.getLinkType(), this);
        } else {
            result = mLoginBiz.loginServer(mInfoEntity.getVehicleId(), mInfoEntity.getCarName(), mInfoEntity.getRegisterIp(),
                    mInfoEntity.getTransmitPort(), mInfoEntity.getLinkType(), mInfoEntity.getPlateColorID(), this);
        }

        return result;
    }

}
