/*
 * Forwards talk start and stop and SMS sending to the NetDevice singleton through one lazily
 * created instance, returning the device's results unchanged. sendSMSToDevice always passes "0" as
 * the second argument.
 */
package com.melbetra.forest.biz;

import com.melbetra.forest.base.entity.NetDevice;
import com.symetia.common.STResponseData;

public class MarkBizImpl implements IMarkBiz {
    private NetDevice mNetDevice;

    private static MarkBizImpl instance;

    private MarkBizImpl() {
        super();
        mNetDevice = NetDevice.newSingletonInstance();
    }

    public static MarkBizImpl getInstance() {
        if (instance == null) {
            synchronized (MarkBizImpl.class) {
                if (instance == null) {
                    instance = new MarkBizImpl();
                }
            }
        }
        return instance;
    }

    public int openTalk(boolean bVoice) {
        return mNetDevice.openTalk(bVoice);
    }

    public int closeTalk() {
        return mNetDevice.closeTalk();
    }

    public STResponseData sendSMSToDevice(String smsContent) {
        return mNetDevice.MVSPsendSMSToDevice(smsContent, "0");
    }
}
