/*
 * Builds a small drop-down popup with two buttons that act on one connected-vehicle entity: one
 * sends a text message and one starts intercom. The constructor stores the entity and an Activity,
 * then init inflates the content, sizes the window and wires the buttons. Each button dismisses
 * the popup first and then passes the entity to the listener given to setOnFastDealListener, if
 * one is set. showPopupWindow toggles: it shows the popup below the anchor view when hidden and
 * dismisses it when showing.
 */
package com.melbetra.forest.activesafe.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.redforest.R;

/**
 * 描述：快捷处理PopWindow
 */
public class FastDealWindow extends PopupWindow {

    private static final String TAG = FastDealWindow.class.getSimpleName();

    private Activity mContext;
    private ConnectedCarInfoEntity mInfoEntity;

    private View mFastDealView;


    FastDealWindow(Context context, ConnectedCarInfoEntity mInfoEntity) {
        // The cast requires an Activity context, because init needs getWindowManager. Any other
        // Context throws ClassCastException here.
        mContext = (Activity) context;
        this.mInfoEntity = mInfoEntity;
        init();
    }


    private void init() {
        mFastDealView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_window_fastdeal, null);

        // 取得屏幕的宽度
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int SCREEN_WIDTH = metrics.widthPixels;
        // The int cast applies to getDimension before doubling. A dimension of 45.5px gives
        // 45*2=90, not 91.
        int ALARM_HEIGHT = (int)mContext.getResources().getDimension(R.dimen.alarm_all_height)*2;

        setContentView(mFastDealView);// 设置弹出窗体的View
        // A quarter of the screen width in pixels; for example, 1080 gives 270.
        setWidth(SCREEN_WIDTH / 4);// 设置弹出窗体的宽
        setHeight(ALARM_HEIGHT);// 设置弹出窗体的高
        setTouchable(true);// 设置弹出窗体可点击
        setOutsideTouchable(true); // 设置弹出窗体外部可点击
        // A non-null background drawable is what lets the outside-touch setting dismiss the popup
        // on older platform releases.
        setBackgroundDrawable(new BitmapDrawable());// 设置空背景
        setAnimationStyle(R.style.markPopWindow);// 设置弹出窗体动画效果
        update();

        initViews();
    }

    private void initViews() {
        ((Button)mFastDealView.findViewById(R.id.btn_fastdeal_text)).setOnClickListener(view -> {
            // Dismissing before the callback closes the popup even if the listener opens another
            // window or throws.
            dismiss();
            if (onFastDealListener != null){
                onFastDealListener.onSendText(mInfoEntity);
            }
        });

        ((Button)mFastDealView.findViewById(R.id.btn_fastdeal_talk)).setOnClickListener(view -> {
            dismiss();
            if (onFastDealListener != null){
                // The clicked intercom button itself is passed as the view argument.
                onFastDealListener.onInterCom(view,mInfoEntity);
            }
        });
    }


    // 设置按钮监听
    public interface OnFastDealListener {
        // 文字消息下达
        void onSendText(ConnectedCarInfoEntity entity);
        // 对讲
        void onInterCom(View view, ConnectedCarInfoEntity entity);
    }

    private OnFastDealListener onFastDealListener;

    // 设置监听
    public void setOnFastDealListener(OnFastDealListener onFastDealListener) {
        this.onFastDealListener = onFastDealListener;
    }


    /**
     * 显示popupWindow
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // Offsets the popup 20px right and 20px down from the anchor's bottom-left corner.
            showAsDropDown(parent,20,20);
        } else {
            this.dismiss();
        }
    }
}
