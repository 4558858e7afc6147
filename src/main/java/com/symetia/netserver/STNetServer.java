package com.symetia.netserver;

import com.google.gson.Gson;
import com.symetia.rmmiddleware.RMNetSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Server interface, connecting to nat server
 */
public class STNetServer {

    /**
     * The connection method of server and nat server (pass in ip and port)
     *
     * @param ip   ip
     * @param port port
     * @return Success/failure/error code
     */
    public int connectMSGServer(String ip, int port) {
        // A port of 0 is rejected with -1 before any native call, while the ip is passed on
        // unchecked.
        if (port == 0) {
            return -1;
        }

        Map<String, Object> map = new HashMap();
        Map<String, Object> map2 = new HashMap();
        map2.put("IP", ip);
        map2.put("PORT", port);
        map.put("KEY", "CONNECTREGISTER");
        map.put("PARAM", map2);
        String str = new Gson().toJson(map);
        Long pulRet = new Long(0);
        Long pPrivate = new Long(0);
        // The reply buffer is 1024 bytes, but only the result code is returned and the reply
        // content is ignored.
        byte[] resStr = new byte[1024];
        Long responseLen = new Long(1024);
        long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, resStr, responseLen, pPrivate);
        // The native long result is narrowed to int for the caller.
        return (int) ret;
    }

    /**
     * Disconnect the connection between server and nat server
     *
     * @return Success/failure/error code
     */
    public int disconnectMSGServer() {
        Map<String, Object> map = new HashMap();
        // The disconnect request has a KEY and no PARAM object.
        map.put("KEY", "DISCONNECTNATSERVER");
        String str = new Gson().toJson(map);
        Long pulRet = new Long(0);
        Long pPrivate = new Long(0);
        byte[] resStr = new byte[1024];
        Long responseLen = new Long(1024);
        long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, resStr, responseLen, pPrivate);
        return (int) ret;
    }
}
