/*
 * Shows a bottom popup for composing a text message to a connected vehicle device. It switches
 * between a keyboard mode (edit box and send button) and a template mode (a list of saved messages
 * and an add button). Construction loads the saved templates from preferences, builds the views
 * and starts a background login with the vehicle's connection details. Sending runs in the
 * background and closes the window on a success code. Soft-keyboard callbacks hide or show the
 * template list, record the keyboard height for reuse as the list height, and close the window
 * when the keyboard drops in keyboard mode.
 */
package com.melbetra.forest.monitor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melbetra.forest.activesafe.entity.HandleType;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.biz.ILoginBiz;
import com.melbetra.forest.biz.IMarkBiz;
import com.melbetra.forest.biz.LoginBizImpl;
import com.melbetra.forest.biz.MarkBizImpl;
import com.melbetra.forest.listener.OnDealListener;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.monitor.TextPopAdapter;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.InputMethodManagerUtils;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.SoftKeyBoardListener;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.utils.ToastUtils;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本消息操作View
 */

public class TextPopWindow extends PopupWindow implements STNetDeviceCallback, DragView.OnDragListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener {

    private static final String TAG = "TextPopWindow";

    //发送，添加
    private ImageView mSendTextImageView;
    //选择
    private ImageView mSelectImageView;

    /**
     * The host activity supplies the inflater, the window manager for screen size and the decor
     * view that anchors the popup.
     */
    private Activity mContext;
    //消息编辑框
    private EditText mMessageEditText;
    private View mIssuedDealView;

    private ILoginBiz mLoginBiz;
    private IMarkBiz mMarkBiz;

    //消息List
    private ListView mMessageListView;
    //消息适配器
    private TextPopAdapter mMessageAdapter;
    //消息列表源数据
    private List<String> mMessageList;

    //键盘高度
    private static int sKeyBoardHeight = 0;

    //当前是键盘模式
    private boolean isKeyBoard = true;

    /**
     * The vehicle whose address, port, link type and plate colour feed the login, and which is
     * handed to the deal listener after a send.
     */
    private ConnectedCarInfoEntity mInfoEntity;
    private OnDealListener onDealListener;
    private OnLoadListener onLoadListener;
    /**
     * Holds the login and send subscriptions so that dismiss can cancel them and drop results that
     * arrive after the window closes.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();


    /**
     * The template list must be read before init, because init replaces a null list and binds the
     * adapter to that same list object.
     */
    public TextPopWindow(Activity context, ConnectedCarInfoEntity infoEntity) {
        mContext = context;
        mInfoEntity = infoEntity;
        mMarkBiz = MarkBizImpl.getInstance();
        mLoginBiz = LoginBizImpl.getInstance();
        mMessageList = SharedPreferencesUtil.getInstance().getMessageList();
        init();
        loginTask();    //连接设备
    }

    /**
     * 初始化界面和监听
     */
    private void initViews() {
        // The layout is inflated with no parent because it becomes the popup's content view, not
        // part of the activity's view tree.
        mIssuedDealView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.activity_issoued_message, null);
        RelativeLayout issoed_bkg = (RelativeLayout) mIssuedDealView
                .findViewById(R.id.issoued_bkg);

        // 点击背景时显示或隐藏窗口
        issoed_bkg.setOnClickListener(v -> showPopupWindow());

        mMessageEditText = mIssuedDealView.findViewById(R.id.et_issoued_message);
        mMessageEditText.requestFocus();

        mMessageListView = mIssuedDealView.findViewById(R.id.listview_message);

        mSendTextImageView = mIssuedDealView.findViewById(R.id.issoued_send_text);
        //发送
        mSendTextImageView.setOnClickListener(v -> {
            // The same button sends in keyboard mode and adds a template in list mode. The deal
            // listener is told only when the text is sent on, not when an empty text is refused.
            if (isKeyBoard) {
                if (sendMsg() && onDealListener != null) {
                    onDealListener.onStartDeal(mInfoEntity, HandleType.SENDTEXT);
                }return;
            }
            //非键盘模式：添加编辑消息
            InputMethodManagerUtils.closeInputMethod(mContext, mMessageEditText);
            // The edit window gets the last known keyboard height.
            TextEditWindow editWindow = new TextEditWindow(mContext, sKeyBoardHeight);
            editWindow.showWindow();
            // The edit window saves to preferences, so the stored list is compared with the local
            // one: with 3 local and 4 stored, stored entry 3 is appended. Any growth appends only
            // the last stored entry.
            editWindow.setOnDismissListener(() -> {
                //更新列表数据
                List<String> lastList = SharedPreferencesUtil.getInstance().getMessageList();
                if (lastList.size() > mMessageList.size()) {
                    mMessageList.add(lastList.get(lastList.size() - 1));
                    mMessageAdapter.setDatas(mMessageList);
                    mMessageAdapter.notifyDataSetChanged();
                }
            });
        });

        mSelectImageView = mIssuedDealView.findViewById(R.id.iv_selectmessage);
        //选择
        mSelectImageView.setOnClickListener(v -> {
            // A visible list means template mode, so this button switches back to typing;
            // otherwise it opens the list.
            if (mMessageListView.getVisibility() == View.VISIBLE) {
                showKeyBoard();
            } else {
                hideKeyBoard();
            }
        });

        //打开软键盘
        InputMethodManagerUtils.openInputMethod(mContext);

        //获取屏幕横向宽度
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        setContentView(mIssuedDealView);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.markPopWindow);
        setFocusable(true);
        //软键盘弹出时调整PopupWindow大小
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 初始化
     */
    private void init() {
        // Preferences may hold no list yet; an empty list gives the adapter and later appends
        // something to work on.
        if (mMessageList == null) {
            mMessageList = new ArrayList<>();
        }
        // Keyboard show and hide events from the activity arrive in keyBoardShow and keyBoardHide.
        SoftKeyBoardListener.setListener(mContext, this);
        initViews();
        // The adapter is set after initViews because it needs the list view created there.
        setMessageAdapter();
    }

    /**
     * 显示键盘
     */
    private void showKeyBoard() {
        // The flag is set before the keyboard opens, so the next keyboard hide closes the window
        // rather than showing the list.
        isKeyBoard = true;
        mMessageEditText.requestFocus();
        mSendTextImageView.setImageResource(R.drawable.message_send);
        mSelectImageView.setImageResource(R.drawable.message_template);
        mMessageEditText.setVisibility(View.VISIBLE);
        InputMethodManagerUtils.openInputMethod(mContext, mMessageEditText);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyBoard() {
        // The flag is cleared before the keyboard is closed, so keyBoardHide reveals the list
        // instead of dismissing the window.
        isKeyBoard = false;
        setListViewHeight();
        mSendTextImageView.setImageResource(R.drawable.message_add);
        mSelectImageView.setImageResource(R.drawable.message_back);
        // INVISIBLE rather than GONE keeps the edit box's space, so the bar does not reflow.
        mMessageEditText.setVisibility(View.INVISIBLE);
        //隐藏键盘
        InputMethodManagerUtils.closeInputMethod(mContext, mMessageEditText);
    }

    private void setListViewHeight() {
        ViewGroup.LayoutParams layoutParams = mMessageListView.getLayoutParams();
        layoutParams.width = mContext.getWindowManager().getDefaultDisplay().getWidth();
        // The static height is zero until a keyboard has shown in this process, so the height
        // stored in preferences is used as a fallback.
        if (sKeyBoardHeight == 0) {
            sKeyBoardHeight = SharedPreferencesUtil.getInstance().getKeyBoardHeight();
        }
        // The list takes exactly the keyboard's height and fills the space the keyboard leaves
        // when it closes.
        layoutParams.height = sKeyBoardHeight;
        mMessageListView.setLayoutParams(layoutParams);
    }

    public void setOnDealListener(OnDealListener onDealListener) {
        this.onDealListener = onDealListener;
    }

    /**
     * 设置消息List的Adapter
     */
    private void setMessageAdapter() {
        // The adapter receives mMessageList itself, so removals made here appear after
        // notifyDataSetChanged.
        mMessageAdapter = new TextPopAdapter(mContext, mMessageList, R.layout.text_list_item);
        mMessageAdapter.setOnDragListener(this);
        mMessageListView.setAdapter(mMessageAdapter);
    }

    /**
     * 显示或隐藏对话框
     */
    public void showPopupWindow() {
        // Shows the popup if it is hidden and hides it if it is showing. The keyboard is closed
        // before dismissing so it does not stay up over the activity.
        if (!isShowing()) {
            //在底部显示popuwindow
            showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            //隐藏软键盘
            InputMethodManagerUtils.closeInputMethod(mContext, mMessageEditText);
            this.dismiss();
        }
    }

    /**
     * 发送消息
     */
    private boolean sendMsg() {
        //获取输入框信息
        String message = mMessageEditText.getText().toString().trim();
        // Trimming first means text made only of whitespace is refused with a prompt.
        if (StringUtil.isEmpty(message)) {
            ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.message_add_input_content));
            return false;
        }

        sendMessageTask(message);//发送消息
        // True means the send was started, not that it succeeded; the result is handled
        // asynchronously.
        return true;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * Both load-dialog helpers do nothing until a load listener has been set.
     */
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

    /**
     * Device messages passed to this callback are ignored.
     */
    @Override
    public void deviceMsgCallback(STNetDevMsgType stNetDevMsgType, byte[] bytes, int i, int i1) {

    }

    private void loginTask() {
        showLoadDialog();
        // The login passes this window as the device callback. The load dialog is dismissed on
        // both success and failure.
        Disposable disposable = Observable.fromCallable(() ->
                mLoginBiz.loginServer(
                        mInfoEntity.getVehicleId(), mInfoEntity.getCarName(), mInfoEntity.getRegisterIp(),
                        mInfoEntity.getRegisterPort(), mInfoEntity.getLinkType(), mInfoEntity.getPlateColorID(), this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> dismissLoadDialog(),
                        throwable -> {
                            dismissLoadDialog();
                            LogManager.e("loginTask", throwable.getLocalizedMessage());
                        });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 发送消息
     */
    private void sendMessageTask(String message) {
        showLoadDialog();
        // The device call runs on an io thread, and its result is handled on the main thread.
        Disposable disposable = Observable.fromCallable(() -> mMarkBiz.sendSMSToDevice(message))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataObject -> {
                    dismissLoadDialog();
                    int error = dataObject.getError();
                    // Error codes 0 and 5 both count as success; any other code keeps the window
                    // open so the text can be retried.
                    if (error == 0 || error == 5) {
                        // dismiss also clears pending subscriptions and the load dialog.
                        dismiss();
                        ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.map_send_success));
                    } else {
                        ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.map_send_fail));
                    }
                }, throwable -> {
                    dismissLoadDialog();
                    ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.map_send_fail));
                    LogManager.e("sendMessageTask", throwable.getLocalizedMessage());
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // clear disposes the running tasks but leaves the container usable, so a window shown
        // again can start new tasks.
        mCompositeDisposable.clear();
        dismissLoadDialog();
    }

    /**
     * Tapping a template copies it into the edit box and returns to keyboard mode, ready to send.
     */
    @Override
    public void onForegroundClick(int position) {
        //显示键盘
        showKeyBoard();
        //输入消息
        mMessageEditText.setText(mMessageList.get(position));
    }

    /**
     * A background tap deletes the template at that position and writes the shortened list back to
     * preferences, so the deletion persists.
     */
    @Override
    public void onBackgroundClick(int position) {
        //删除数据
        mMessageList.remove(position);
        SharedPreferencesUtil.getInstance().putMessageList(mMessageList);
        mMessageAdapter.notifyDataSetChanged();
    }

    @Override
    public void keyBoardShow(int height) {
        // Only a positive height is kept. It is static and saved, so later windows start with the
        // right list height.
        if (height > 0) {
            sKeyBoardHeight = height;
            SharedPreferencesUtil.getInstance().setKeyBoardHeight(sKeyBoardHeight);
        }
        // The list is hidden while the keyboard occupies its space.
        mMessageListView.setVisibility(View.GONE);
    }

    @Override
    public void keyBoardHide(int height) {
        // In keyboard mode a closing keyboard closes the whole window. In template mode the
        // keyboard was closed by the mode switch, so the list is shown in its place.
        if (isKeyBoard) {
            dismiss();
        } else {
            mMessageListView.setVisibility(View.VISIBLE);
        }
    }

}
