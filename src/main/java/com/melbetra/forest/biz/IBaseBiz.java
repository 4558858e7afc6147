/*
 * Interface constant, so every business implementer shares the NetDevice obtained when the
 * interface is initialized.
 */
package com.melbetra.forest.biz;

import com.melbetra.forest.base.entity.NetDevice;

public interface IBaseBiz {
    NetDevice mNetDevice = NetDevice.newSingletonInstance();
}
