/*
 * Logs one user into several platforms at once, keeping one WelvorixAPIs object and one session
 * handle per address in index-aligned arrays. Listener registration and the GPS and online
 * subscriptions fan out to every platform and return silently before any login. logoutServer
 * closes each session with a nonzero handle and clears the stored video address.
 * searchVideoAddressById asks only the first platform, and getVideoIp and getVideoPort expose what
 * it found. The single instance is created eagerly when the class loads.
 */
package com.melbetra.forest.biz;

import com.welvorix.apis.WelvorixAPIs;
import com.welvorix.apis.IRegisterIOTCListener;
import com.melbetra.forest.login.model.UserEntity;
import com.symetia.rmmapdemo.utils.LogManager;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NetImpl implements INetBiz {
    private static final String TAG = "NetImpl";
    /**
     * Index i matches mWelvorixAPIs[i]; a handle of 0 is skipped at logout.
     */
    private long[] mHandles;
    private WelvorixAPIs[] mWelvorixAPIs;
    private static final int PLATFORM_TYPE = 2;
    private String mVideoIp;
    private int mVideoPort;

    private static NetImpl instance = new NetImpl();

    public static NetImpl getInstance() {
        return instance;
    }

    /**
     * platformPort must be at least as long as platformIp, and an empty platformIp makes the final
     * mHandles[0] read throw. Each call replaces both arrays, so sessions from an earlier login
     * are no longer reachable by logoutServer.
     */
    public long loginServer(String[] platformIp, int[] platformPort, UserEntity entity, String appUid) {
        mWelvorixAPIs = new WelvorixAPIs[platformIp.length];
        mHandles = new long[platformIp.length];
        for (int i = 0; i < platformIp.length; i++) {
            mWelvorixAPIs[i] = new WelvorixAPIs();

            String[] retErrorBuff = new String[1];
            mHandles[i] = mWelvorixAPIs[i].MVSPLoginServer(platformIp[i], platformPort[i], 1, entity.getUserName(),
                    entity.getPassWord(), 10, appUid, retErrorBuff, PLATFORM_TYPE);
        }
        // Only the first platform's handle is returned; the others are used internally.
        return mHandles[0];
    }

    @Override
    public void logoutServer() {
        LogManager.e(TAG, "----->start MVSPLogoutServer");
        if (mWelvorixAPIs == null || mWelvorixAPIs.length == 0) {
            return;
        }
        for (int i = 0; i < mHandles.length; i++) {
            if (mHandles[i] != 0) {
                mWelvorixAPIs[i].MVSPLogoutServer(mHandles[i]);
                LogManager.e(TAG, "----->MVSPLogoutServer");
            }
        }
        // Clearing the address makes getVideoIp return null and getVideoPort 0 until the next
        // successful lookup.
        mVideoIp = null;
        mVideoPort = 0;

    }

    @Override
    public void registerIOListener(IRegisterIOTCListener iRegisterIOTCListener) {
        if (mWelvorixAPIs == null || mWelvorixAPIs.length == 0) {
            return;
        }
        for (WelvorixAPIs api : mWelvorixAPIs) {
            api.registerIOListener(iRegisterIOTCListener);
        }
    }

    @Override
    public void startRecvDevOnline(Object[] uids) {
        if (mWelvorixAPIs == null || mWelvorixAPIs.length == 0) {
            return;
        }
        for (int i = 0; i < mWelvorixAPIs.length; i++) {
            // Each platform uses its own handle with the same id list, and every result is only
            // logged.
            int onlineResult = mWelvorixAPIs[i].MVSPStartRecvDevOnline(mHandles[i], uids);
            LogManager.d(TAG, "onlineResult is " + onlineResult + ", carIds len is " + uids.length);
        }

    }

    @Override
    public void dynamicGpsSub(Object[] uids) {
        if (mWelvorixAPIs == null || mWelvorixAPIs.length == 0) {
            return;
        }
        for (int i = 0; i < mWelvorixAPIs.length; i++) {
            int dynamicGpsResult = mWelvorixAPIs[i].MVSPDynamicGpsSub(mHandles[i], uids);
            LogManager.d(TAG, "dynamicGpsResult is " + dynamicGpsResult);
        }
    }

    @Override
    public void removeDynamicGpsSub(Object[] data) {
        if (mWelvorixAPIs == null || mWelvorixAPIs.length == 0) {
            return;
        }
        for (int i = 0; i < mWelvorixAPIs.length; i++) {
            int removeGpsResult = mWelvorixAPIs[i].MVSPRemoveDynamicGPSSub(mHandles[i], data);
            LogManager.d(TAG, "removeGpsResult is " + removeGpsResult);
        }

    }

    @Override
    public void searchVideoAddressById(String vid) {
        // Uses only the first platform. It throws if called before login, and a response without
        // IP or PORT leaves the address cleared.
        mVideoIp = null;
        mVideoPort = 0;
        // A response holding both IP and PORT sets the two fields; a response lacking either
        // returns early, before the log line below.
        String res = mWelvorixAPIs[0].MVSPGetVideoipAndPort(mHandles[0], vid);
        JSONObject ret = null;
        try {
            ret = new JSONObject(res);
            if (!ret.has("IP") || !ret.has("PORT")) {
                return;
            }
            mVideoIp = ret.getString("IP");
            // If IP is read but PORT cannot be read as an int, the exception leaves mVideoIp set
            // and mVideoPort at 0.
            mVideoPort = ret.getInt("PORT");
        } catch (JSONException e) {
            LogManager.e(TAG, e.getMessage() + " date is " + new Date());
        }

        LogManager.d(TAG, res + " ip is " + mVideoIp + ",port is " + mVideoPort + new Date());

    }

    /**
     * 0 until a lookup finds both fields, and again after logout or a failed lookup.
     */
    public int getVideoPort() {
        return mVideoPort;
    }

    public String getVideoIp() {
        return mVideoIp;
    }
}
