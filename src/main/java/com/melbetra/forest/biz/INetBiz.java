/*
 * Declares multi-platform login and logout, listener registration, GPS and online subscriptions by
 * id list, and lookup of a video server address by id.
 */
package com.melbetra.forest.biz;

import com.welvorix.apis.IRegisterIOTCListener;
import com.melbetra.forest.login.model.UserEntity;

public interface INetBiz extends IBaseBiz{

    long loginServer(String[] plalformIP, int[] platformPort, UserEntity entity, String deviceId);
    void logoutServer();

    void registerIOListener(IRegisterIOTCListener listener);

    void dynamicGpsSub(Object[] uids);

    void removeDynamicGpsSub(Object[] data);

    void startRecvDevOnline(Object[] uids);

    void searchVideoAddressById(String res);

}
