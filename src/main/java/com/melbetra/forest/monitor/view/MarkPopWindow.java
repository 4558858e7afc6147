/*
 * Shows one connected car's details in a popup that is as wide as the screen, half its height and
 * anchored to the bottom. The constructor inflates the layout, sizes the window and binds the
 * views, then fills them from the entity through updateView. Callers later refresh the text
 * through updateView and updateLocation. The playback, send, intercom and video entries forward to
 * an OnRefreshListener, and do nothing if none was set through setOnRefreshListener. Tapping the
 * top area dismisses the popup and posts HideMarkerOuter on the default EventBus.
 */
package com.melbetra.forest.monitor.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.StringUtil;
import com.symetia.rmmapdemo.utils.LogManager;

import org.greenrobot.eventbus.EventBus;

public class MarkPopWindow extends PopupWindow implements View.OnTouchListener {
    private static final String TAG = MarkPopWindow.class.getSimpleName();
    private android.app.Activity mContext;

    private View mMarkerPopView;
    private TextView mPositionTextView;
    private TextView speedTextView;
    private TextView alarmTextView;
    private TextView timeTextView;
    private LinearLayout alarmLayout;

    private OnRefreshListener onRefreshListener;
    private ConnectedCarInfoEntity mInfoEntity;
    private Node mNode;

    /**
     * All setup runs here, so the entity must be non-null: initViews reads its car name and fills
     * the rest through updateView before the constructor returns.
     */
    MarkPopWindow(android.app.Activity context, ConnectedCarInfoEntity entity, Node node) {
        mContext = context;
        mInfoEntity = entity;
        mNode = node;
        init();
    }

    /**
     * 初始化地图标记信息窗口控件
     */
    private void init() {
        mMarkerPopView = LayoutInflater.from(mContext).inflate(R.layout.map_mark_pop_window, null);
        /**
         * 全局加载显示控件
         */
        mMarkerPopView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int w = mMarkerPopView.getWidth();
            int h = mMarkerPopView.getHeight();
            LogManager.d(TAG, "width == " + w + ", height == " + h);
        });
        // 得到屏幕的宽度
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // This is read before the view is set as content or shown, so it logs the size from any
        // earlier measure pass, not the final one.
        LogManager.d(TAG, "getMeasuredHeight == " + mMarkerPopView.getMeasuredHeight());
        // 设置弹出框界面
        setContentView(mMarkerPopView);
        setWidth(screenWidth);
        // 设置弹出框窗口大小
        setHeight((int) (screenHeight * 0.5));
        setTouchable(true);// 设置触摸事件可用
        // Colour 0 is fully transparent, so the window background adds nothing visible around the
        // inflated layout.
        setBackgroundDrawable(new ColorDrawable(0));// 设置弹出框背景
        this.setAnimationStyle(R.style.markPopWindow);// 设置弹出框弹出动画
        update();
        initViews();
    }

    /**
     * 初始化弹框的控件
     */
    private void initViews() {
        TextView titleTextView = (TextView) mMarkerPopView.findViewById(R.id.pop_title);
        titleTextView.setText(mInfoEntity.getCarName());
        mPositionTextView = (TextView) mMarkerPopView.findViewById(R.id.pop_position_content);
        speedTextView = (TextView) mMarkerPopView.findViewById(R.id.pop_speed_content);
        alarmTextView = (TextView) mMarkerPopView.findViewById(R.id.pop_alarmtype_content);
        alarmLayout = (LinearLayout) mMarkerPopView.findViewById(R.id.alarmtime_layout);
        timeTextView = (TextView) mMarkerPopView.findViewById(R.id.pop_time_content);
        // The views are filled only after every field above is assigned, so the null guard in
        // updateView lets this call through.
        updateView(mInfoEntity);
        LinearLayout playbackLinearLayout = (LinearLayout) mMarkerPopView.findViewById(R.id.lay_pop_playback);
        // When the active safety port is -1, the playback entry is hidden, so onPlayBack can never
        // be triggered.
        playbackLinearLayout.setVisibility(-1 == ServerUtils.getInstance().getActiveSafetyPort() ? View.GONE : View.VISIBLE);//安全端口为-1 隐藏回放功能
        playbackLinearLayout.setOnClickListener(view -> {
            if (null == onRefreshListener) {
                return;
            }
            onRefreshListener.onPlayBack(mNode);
        });
        LinearLayout sendLinearLayout = (LinearLayout) mMarkerPopView.findViewById(R.id.lay_pop_issued);
        sendLinearLayout.setOnClickListener(v -> {
            if (null == onRefreshListener) {
                return;
            }
            onRefreshListener.onSendText(mInfoEntity);
        });

        LinearLayout captureLinearLayout = (LinearLayout) mMarkerPopView.findViewById(R.id.lay_pop_capture);
        captureLinearLayout.setVisibility(View.GONE);//抓拍隐藏

        LinearLayout intercomLayout = (LinearLayout) mMarkerPopView.findViewById(R.id.lay_pop_intercom);
        intercomLayout.setOnClickListener(v -> {
            if (null == onRefreshListener) {
                return;
            }
            // The layout is disabled before the callback and nothing in this class enables it
            // again. The listener receives the layout, so it can restore it.
            intercomLayout.setEnabled(false);
            onRefreshListener.onInterCom(intercomLayout, mInfoEntity);
        });
        Button playVideoButton = (Button) mMarkerPopView.findViewById(R.id.btn_map_pop_video);
        playVideoButton.setOnClickListener(v -> {
            // The popup closes on every tap, even when no listener is set and the tap does nothing
            // else.
            dismiss();
            if (null == onRefreshListener) {
                return;
            }
            onRefreshListener.onPlayVideo(mInfoEntity);
        });

        // onTouch returns false, so the touch is not consumed and the view still handles it as
        // normal.
        mMarkerPopView.setOnTouchListener(this);
        // 点击就隐藏
        mMarkerPopView.findViewById(R.id.tv_marker_top_empty).setOnClickListener(v -> {
            dismiss();
            EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
        });
        mMarkerPopView.findViewById(R.id.tv_marker_top_view).setOnClickListener(v -> {
            dismiss();
            EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
        });
    }

    /**
     * The raw speed is divided by ten and given a KM/H suffix. The method returns early, doing
     * nothing, if it is called before initViews has bound the speed, time and alarm views.
     */
    void updateView(ConnectedCarInfoEntity entity) {
        String speed = String.format("%s KM/H", entity.getSpeed() / 10);
        if (speedTextView == null || timeTextView == null || alarmLayout == null) {
            return;
        }
        // Each setText is posted to the view's queue, so callers on a background thread do not
        // touch the views directly. The text shows on a later frame, not when this returns.
        // The entities built from GPS reports carry no position, so the address that came for the
        // car is kept until a new one comes.
        if (StringUtil.isNotEmpty(entity.getPosition())) {
            mPositionTextView.post(() -> mPositionTextView.setText(entity.getPosition()));
        }
        speedTextView.post(() -> speedTextView.setText(speed));
        // A time of "0" is shown as an empty field.
        timeTextView.post(() -> timeTextView.setText("0".equals(entity.getTime()) ? "" : entity.getTime()));
        alarmLayout.post(() -> {
            boolean hasAlarm = -1 != entity.getAlarmType();
            String alarmName = StringUtil.getAlarmName(mContext, entity.getAlarmType());
            // The alarm row is shown only when the alarm type is not -1 and StringUtil gives a
            // non-empty name for it. For example, type -1 hides the row whatever name is returned.
            alarmLayout.setVisibility(!hasAlarm || !StringUtil.isNotEmpty(alarmName)
                    ? View.GONE : View.VISIBLE);
            alarmTextView.setText(alarmName);
        });
    }

    /**
     * Sets the address directly, empty or not, unlike updateView, which ignores empty positions.
     */
    void updateLocation(String address) {
        mPositionTextView.post(() -> mPositionTextView.setText(address));
    }

    /**
     * 显示弹框，已显示时则关闭
     */
    public void showPopupWindow(View view) {
        // 设置弹出框的位置
        if (!isShowing()) {
            // 在底部显示
            showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else {
            dismiss();
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    //设置弹出框监听器
    void setOnRefreshListener(OnRefreshListener refreshListener) {
        onRefreshListener = refreshListener;
    }

    /**
     * Receives the popup's actions. The playback action gets the node; the send, intercom and
     * video actions get the car entity.
     */
    public interface OnRefreshListener {
        void onPlayBack(Node node);

        void onSendText(ConnectedCarInfoEntity entity);

        void onInterCom(View v, ConnectedCarInfoEntity entity);

        void onPlayVideo(ConnectedCarInfoEntity entity);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        LogManager.d(TAG, "onTouch");
        return false;
    }
}
