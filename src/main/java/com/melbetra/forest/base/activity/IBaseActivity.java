package com.melbetra.forest.base.activity;

import android.content.Context;

/**
 * BaseActivity接口类,对各子类提出同一规范
 */
public interface IBaseActivity {

    /**
     * @param context 上下文
     */
    void doBusiness(Context context);

    /**
     * 1. 当前Activity渲染的视图View 2. 在这里尽可能少的new Object ，耗时的操作一定要放在异步当中
     *
     * @return 视图
     */
    int bindLayout();

    /**
     * findViews 在Activity启动时，视图View对象初始化
     */
    void findViews();
}
