/*
 * Callback that passes a connected car's info and a handle type to start handling.
 */
package com.melbetra.forest.listener;

import com.melbetra.forest.activesafe.entity.HandleType;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;

/**
 * 进行查看详情或报警处理
 */
public interface OnDealListener {

    void onStartDeal(ConnectedCarInfoEntity carInfoEntity, HandleType handleTypeSign);

}
