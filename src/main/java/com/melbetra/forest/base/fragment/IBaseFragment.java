package com.melbetra.forest.base.fragment;

import android.content.Context;
import android.view.View;

/**
 * @Description fragment的base类的接口
 */
public interface IBaseFragment {
    /**
     * 绑定视图的id
     */
    int bindLayout();

    /**
     * 初始化views
     */
    void initViews(View rootView);

    /**
     * 数据及业务处理
     */
    void doBusiness(Context mContext);
}
