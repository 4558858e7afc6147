package com.melbetra.forest.listener;

import com.melbetra.forest.base.entity.Node;

/**
 * 说明：节点点击事件
 */
public interface OnTreeNodeClickListener {

    /**
     * 点击事件
     */
    void onClick(Node node, int position, boolean iconClick);

}
