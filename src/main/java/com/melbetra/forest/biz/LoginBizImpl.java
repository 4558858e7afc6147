/*
 * Turns login parameters into an STNetDeviceInfo, logs in through the NetDevice singleton and maps
 * the response to an int code. getInstance lazily creates one instance under a lock. loginServer
 * maps an int to a link type, while loginServerByS17 always uses the 808 link through a proxy and
 * adds the SIM number. Both logins pass the response through getLoginResult, which replaces error
 * 7 with the server's own ERRORCODE when the response carries one.
 */
package com.melbetra.forest.biz;

import com.melbetra.forest.base.entity.NetDevice;
import com.melbetra.forest.utils.StringUtil;
import com.symetia.common.STResponseData;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.STNetDeviceInfo;
import com.symetia.netdevice.devtype.STLinkType;
import com.symetia.rmmapdemo.utils.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBizImpl implements ILoginBiz {

    private NetDevice mNetDevice;

    private static LoginBizImpl instance;

    private static final String TAG = "LoginBizImpl";

    private LoginBizImpl() {
        super();
        mNetDevice = NetDevice.newSingletonInstance();
    }

    /**
     * Double-checked creation: the unsynchronized check skips the lock once the instance exists,
     * and the inner check stops two threads from both constructing it.
     */
    public static LoginBizImpl getInstance() {
        if (instance == null) {
            synchronized (LoginBizImpl.class) {
                if (instance == null) {
                    instance = new LoginBizImpl();
                }
            }
        }
        return instance;
    }

    public int loginServer(String proxyServerIP, String deviceName, String deviceId,
                           int port, int linkType, int plateColorID, STNetDeviceCallback callback) {
        STNetDeviceInfo devInfo = new STNetDeviceInfo();
        devInfo.setDeviceIP(proxyServerIP);// 代理服务器IP等于设备IP
        devInfo.setUsername("");
        devInfo.setPassword("");
        devInfo.setProxyServerIP(deviceId);// deviceId要设置为代理服务器的IP
        // A port of 0 is replaced by the fixed default 6005; any other value is used as given.
        devInfo.setProxyServerPort(port == 0 ? 6005 : port);
        devInfo.setPlateColorID(plateColorID);
        devInfo.setDeviceName(deviceName);
        devInfo.setLinkType(getStLinkType(linkType));

        STResponseData responseData = mNetDevice.loginServer(devInfo, callback);
        return getLoginResult(responseData);
    }

    /**
     * Unlike loginServer, the port is passed through unchanged, so 0 is not defaulted, and lType
     * is stored as the plate color.
     */
    public int loginServerByS17(String deviceId, String serverIp, int port, int lType, String simNum, int connectType, STNetDeviceCallback loginCallBack) {
        STNetDeviceInfo devInfo = new STNetDeviceInfo();
        devInfo.username = "";
        devInfo.password = "";
        devInfo.linkType = STLinkType.LINK_808;
        devInfo.proxyServerIP = serverIp;
        devInfo.proxyServerPort = port;
        devInfo.plateColorID = lType;
        devInfo.deviceName = deviceId;
        simNum = StringUtil.isEmpty(simNum) ? "" : simNum;
        devInfo.simCardNum = simNum;
        devInfo.bProxy = true;
        STResponseData result = mNetDevice.loginServer(devInfo, loginCallBack);
        return getLoginResult(result);
    }

    /**
     * The logout result is returned as is, without the mapping applied to logins.
     */
    public int logout(STNetDeviceCallback logoutCD) {
        return mNetDevice.logoutDevice(logoutCD);
    }

    /**
     * Compares nParm with each link type's numeric value in turn; a value matching none of the
     * five falls back to LINK_N9M.
     */
    private STLinkType getStLinkType(int nParm) {
        STLinkType eLinkType = STLinkType.LINK_N9M; /* 默认是九米 */
        if (STLinkType.LINK_MDVR.getValue() == nParm) {
            eLinkType = STLinkType.LINK_MDVR;
        } else if (STLinkType.LINK_DVR.getValue() == nParm) {
            eLinkType = STLinkType.LINK_DVR;
        } else if (STLinkType.LINK_MVSP.getValue() == nParm) {
            eLinkType = STLinkType.LINK_MVSP;
        } else if (STLinkType.LINK_808.getValue() == nParm) {
            eLinkType = STLinkType.LINK_808;
        } else if (STLinkType.LINK_1078.getValue() == nParm) {
            eLinkType = STLinkType.LINK_1078;
        } else {
            eLinkType = STLinkType.LINK_N9M;
        }
        return eLinkType;
    }

    /**
     * A null response gives -1 and codes other than 7 pass through unchanged.
     */
    private int getLoginResult(STResponseData loginResponseData) {
        int resultCode = (loginResponseData == null ? -1 : loginResponseData.getError());
        switch (resultCode) {
            case 7: // SYS_ERROR_NO_REMOTE_SERVER 服务器异常
                try {
                    // For error 7 the response text is parsed as JSON:
                    // {"RESPONSE":{"ERRORCODE":12}} returns 12, an object without RESPONSE returns
                    // -1, and a parse failure or a missing ERRORCODE keeps 7.
                    JSONObject responseJSON = new JSONObject(loginResponseData.getResponseStr());
                    if (responseJSON != null && responseJSON.has("RESPONSE")) {
                        JSONObject responseObj = responseJSON.getJSONObject("RESPONSE");
                        resultCode = responseObj.getInt("ERRORCODE");
                    } else {
                        resultCode = -1;
                    }
                } catch (JSONException e) {
                    LogManager.e(TAG, e.getMessage());
                }
                break;
            default:
                break;
        }
        return resultCode;
    }
}
