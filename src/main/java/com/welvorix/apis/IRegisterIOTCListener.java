package com.welvorix.apis;

/**
 * Receives the platform's pushes (online status, GPS, alarms, ...) from WelvorixAPIs.
 */
public interface IRegisterIOTCListener {

    /**
     * @param cmd  message code
     * @param data payload
     * @param len  payload length
     */
    void receviceSessionInfo(int cmd, byte[] data, int len);
}
