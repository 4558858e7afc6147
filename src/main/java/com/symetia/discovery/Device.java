/*
 * Plain public data holder for one device found by a LAN search, with no checks on its values. The
 * wired and wireless parts are created with the object, so they are non-null unless reassigned.
 */
package com.symetia.discovery;

/**
 * A device found by the LAN search, with its wired and wireless settings.
 */
public class Device {

    public DeviceType deviceType;
    public String sn;
    public int nAliveNet;
    public String ApName;
    public String deviceName;
    public int nMediaPort;
    public int nOnvifPort;
    public int nMobilePort;
    public int nRtspPort;
    public int nWebPort;
    public String Username;
    public String UserRole;
    public int nChannelCount;
    public String carNum;
    public String up;

    /**
     * Created up front, so a parser can fill the network fields without constructing these
     * objects.
     */
    public WiredNetwork wiredNetwork = new WiredNetwork();
    public WirelessNetwork wirelessNetwork = new WirelessNetwork();

    /** 有线网络 */
    public static class WiredNetwork {
        public String Address;
        public String AlternateDNS;
        public String Gateway;
        public IPMode ipMode;
        public String mac;
        public String Netmask;
        public String PrimaryDNS;
    }

    /** 无线网络 */
    public static class WirelessNetwork {
        public String Address;
        public String AlternateDNS;
        public int APMode;
        public int nEnable;
        public String Netmask;
        public String Gateway;
        public String mac;
        public String PrimayDNS;
        public IPMode ipMode;
    }
}
