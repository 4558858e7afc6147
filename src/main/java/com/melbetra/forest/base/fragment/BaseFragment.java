/*
 * Abstract base for support-library fragments that sets a custom screen density on creation,
 * inflates the layout id from bindLayout, binds ButterKnife views to it, and then calls initViews
 * followed by doBusiness once the view exists. Subclasses inherit helpers for toasts, starting
 * activities, showing or hiding child views, finding a node, EventBus messaging and a loading
 * dialog driven through a listener set by the host. The ButterKnife binding lives from
 * onCreateView to onDestroyView, while the CompositeDisposable is cleared only in onDestroy, so
 * subscriptions added to it outlast a view being recreated.
 */
package com.melbetra.forest.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbetra.forest.base.activity.BaseActivity;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.listener.OnPlayBackListener;
import com.melbetra.forest.listener.OnToggleMenuListener;
import com.melbetra.forest.utils.BaseUtils;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.MangroveUtils;
import com.melbetra.forest.utils.ScreenUtil;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.utils.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment implements IBaseFragment {
    /**
     * Root view set in onCreateView; hideView and showView search within it, so they need
     * onCreateView to have run first.
     */
    protected View mContextView = null;
    protected final MangroveUtils mMangroveUtils = MangroveUtils.getInstance();
    protected final ServerUtils mServerUtils = ServerUtils.getInstance();
    protected final GlobalDataUtils mGlobalDataUtils = GlobalDataUtils.getInstance();
    private Unbinder mUnbinder;
    protected OnLoadListener mOnLoadListener;
    protected OnToggleMenuListener mOnToggleMenuListener;
    protected OnPlayBackListener onPlayBackListener;
    protected final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置1dp/dip=1pixel,1dp=density个px
        ScreenUtil.setCustomDensityByLongEdge(getActivity(), getActivity().getApplication());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout attributes on the layout's root are not
        // resolved against container; the framework attaches the returned view itself.
        mContextView = inflater.inflate(bindLayout(), null);
        // The Unbinder is kept so onDestroyView can release these bindings for the same view.
        mUnbinder = ButterKnife.bind(this, mContextView);
        return mContextView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root passed here is the same view returned from onCreateView; doBusiness runs after
        // initViews so business code can rely on views being set up, and it receives the hosting
        // activity as its Context.
        initViews(mContextView);
        doBusiness(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references bound in onCreateView, so a destroyed view is not held
        // until the fragment itself is destroyed.
        mUnbinder.unbind();
    }

    public void showToast(String msg) {
        if (StringUtil.isNotEmpty(msg)) {
            ToastUtils.getInstance().showToast(getActivity(), msg);
        }
    }

    /**
     * The resource is resolved twice; a string resource that is empty produces no toast, matching
     * the String overload.
     */
    public void showToast(int msgId) {
        if (StringUtil.isNotEmpty(getString(msgId))) {
            ToastUtils.getInstance().showToast(getActivity(), getString(msgId));
        }
    }

    /**
     * A null bundle starts the activity with no extras.
     */
    public void push(Class<? extends BaseActivity> activity, Bundle bundle) {
        Intent intent = new Intent(getActivity(), activity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void hideView(int viewId) {
        BaseUtils.hideOrShowView(mContextView, viewId, View.GONE);
    }

    protected void showView(int viewId) {
        BaseUtils.hideOrShowView(mContextView, viewId, View.VISIBLE);
    }

    /**
     * Linear scan returning the first node whose id equals the given id and whose type is
     * Node.VHICLE; a matching id with another type is skipped and the scan continues. For example,
     * with [A(id "5", other type), B(id "5", VHICLE)] the result is B; a null or empty list, or no
     * such node, gives null.
     */
    protected Node getNodeInfoById(String id, List<Node> mNodeEntityList) {
        if (mNodeEntityList == null || mNodeEntityList.size() == 0) {
            return null;
        }
        for (int i = 0; i < mNodeEntityList.size(); i++) {
            if (id.equals(mNodeEntityList.get(i).getId())) {
                if (mNodeEntityList.get(i).getType() == Node.VHICLE) {
                    return mNodeEntityList.get(i);
                }
            }
        }
        return null;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setOnToggleMenuListener(OnToggleMenuListener listener) {
        mOnToggleMenuListener = listener;
    }

    public void setOnPlayBackListener(OnPlayBackListener onPlayBackListener) {
        this.onPlayBackListener = onPlayBackListener;
    }

    /**
     * The isRegistered check makes repeated calls register only once.
     */
    protected void registerEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            return;
        }
        EventBus.getDefault().register(this);
    }
    /**
     * Unregistering when not registered is turned into a no-op by this check.
     */
    protected void unRegisterEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            return;
        }
        EventBus.getDefault().unregister(this);
    }
    protected void eventPostMsg(Object obj) {
        EventBus.getDefault().post(obj);
    }
    /**
     * Both loading methods silently do nothing until the host has called setOnLoadListener.
     */
    protected void showLoading() {
        if (mOnLoadListener == null) {
            return;
        }
        mOnLoadListener.showLoadDialog();
    }

    protected void dismissLoading() {
        if (mOnLoadListener == null) {
            return;
        }
        mOnLoadListener.dismissLoadDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes every added disposable but leaves the container usable, unlike dispose,
        // which would make later additions be disposed at once.
        mCompositeDisposable.clear(); /*防止内存泄露*/
    }
}
