/*
 * Declares device login in two argument layouts and logout, each returning an int result and
 * reporting progress through the given callback.
 */
package com.melbetra.forest.biz;

import com.symetia.netdevice.STNetDeviceCallback;

public interface ILoginBiz  extends IBaseBiz{
    int loginServer(String proxy, String devId, String serverIp, int port, int connectType, int plateColor, STNetDeviceCallback
            loginCallBack);
    int loginServerByS17(String devId, String serverIp, int port, int lType, String simNum, int connectType, STNetDeviceCallback loginCallBack);
    int logout(STNetDeviceCallback loginCallBack);
}
