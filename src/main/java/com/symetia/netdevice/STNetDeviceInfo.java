/*
 * Plain data holder for one device's connection, server, login and playback settings. Every field
 * is public and is also reached through getter and setter pairs that read or write it directly.
 * The protected constructor restores a subset of the fields from an Android Parcel in a fixed
 * order, and every other field keeps its declared default.
 */
package com.symetia.netdevice;

import android.os.Parcel;

import com.symetia.netdevice.devtype.STEncryType;
import com.symetia.netdevice.devtype.STLinkType;

public class STNetDeviceInfo {
	
	/**
	 * Separate from isProxy below. The Parcel constructor and the isProxy/setProxy pair use
	 * isProxy, while isbProxy/setbProxy use this field, so the two can disagree.
	 */
	public boolean bProxy = false;
	/**
	 * Starts true, and only direct field writes change it.
	 */
	public boolean useMd5Normal = true;
	public boolean isLoadBalance = false;
	
	public String deviceName;
	public String deviceID;
	public boolean isProxy;
	public String deviceIP;
	public int deviceMediaPort;
	public int deviceWebPort;
	public int channelCounts;
	
	public STLinkType linkType;
	public STEncryType encryptType;
	public int loginObject;
	public int loginType;
	
	public int deviceMainType;
	public int deviceSubType;
	public int plateColorID;
	public String msgServerIP;
	public int msgServerPort;
	public String proxyServerIP;
	public int proxyServerPort;
	public String username;
	public String password;
	public String simCardNum;
	
	/**
	 * Defaults to JT1078 and has no accessor here.
	 */
	public String protocolType = "JT1078";
	
	public String playDevID;
	
	public STNetDeviceInfo() {
	}
	
	/**
	 * Reads values in exactly this order, so the writer must put the same types in the same
	 * sequence: a string, a string, then one byte for isProxy, and so on. A shift makes every
	 * later field misread. Link and encrypt types, login fields, SIM number, load balancing, the
	 * MD5 flag and protocol type are not read and keep their defaults.
	 */
	protected STNetDeviceInfo(Parcel parcel) {
		deviceName = parcel.readString();
		deviceID = parcel.readString();
		// A single byte encodes the flag; any nonzero value means true.
		isProxy = parcel.readByte() != 0;
		deviceIP = parcel.readString();
		deviceMediaPort = parcel.readInt();
		deviceWebPort = parcel.readInt();
		channelCounts = parcel.readInt();
		deviceMainType = parcel.readInt();
		deviceSubType = parcel.readInt();
		plateColorID = parcel.readInt();
		msgServerIP = parcel.readString();
		msgServerPort = parcel.readInt();
		proxyServerIP = parcel.readString();
		proxyServerPort = parcel.readInt();
		username = parcel.readString();
		password = parcel.readString();
		playDevID = parcel.readString();
	}
	
	public String getSimCardNum() {
		return simCardNum;
	}
	public void setSimCardNum(String simCardNum) {
		this.simCardNum = simCardNum;
	}
	public boolean isbProxy() {
		return bProxy;
	}
	public void setbProxy(boolean bProxy) {
		this.bProxy = bProxy;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	/**
	 * Reads and writes deviceID despite the accessor spelling.
	 */
	public String getDeiiceID() {
		return deviceID;
	}
	public void setDeiiceID(String deiiceId) {
		this.deviceID = deiiceId;
	}
	public boolean isProxy() {
		return isProxy;
	}
	public void setProxy(boolean isProxy) {
		this.isProxy = isProxy;
	}
	public String getDeviceIP() {
		return deviceIP;
	}
	public void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}
	public int getDeviceMediaPort() {
		return deviceMediaPort;
	}
	public void setDeviceMediaPort(int deviceMediaPort) {
		this.deviceMediaPort = deviceMediaPort;
	}
	public int getDeviceWebPort() {
		return deviceWebPort;
	}
	public void setDeviceWebPort(int deviceWebPort) {
		this.deviceWebPort = deviceWebPort;
	}
	public int getChannelCounts() {
		return channelCounts;
	}
	public void setChannelCounts(int channelCounts) {
		this.channelCounts = channelCounts;
	}
	public STLinkType getLinkType() {
		return linkType;
	}
	public void setLinkType(STLinkType linkType) {
		this.linkType = linkType;
	}
	public STEncryType getEncryptType() {
		return encryptType;
	}
	public void setEncryptType(STEncryType encryptType) {
		this.encryptType = encryptType;
	}
	public int getDeviceMainType() {
		return deviceMainType;
	}
	public void setDeviceMainType(int deviceMainType) {
		this.deviceMainType = deviceMainType;
	}
	public int getDeviceSubType() {
		return deviceSubType;
	}
	public void setDeviceSubType(int deviceSubType) {
		this.deviceSubType = deviceSubType;
	}
	public int getPlateColorID() {
		return plateColorID;
	}
	public void setPlateColorID(int plateColorID) {
		this.plateColorID = plateColorID;
	}
	public String getMsgServerIP() {
		return msgServerIP;
	}
	public void setMsgServerIP(String msgServerIP) {
		this.msgServerIP = msgServerIP;
	}
	public int getMsgServerPort() {
		return msgServerPort;
	}
	public void setMsgServerPort(int msgServerPort) {
		this.msgServerPort = msgServerPort;
	}
	public String getProxyServerIP() {
		return proxyServerIP;
	}
	public void setProxyServerIP(String proxyServerIP) {
		this.proxyServerIP = proxyServerIP;
	}
	public int getProxyServerPort() {
		return proxyServerPort;
	}
	public void setProxyServerPort(int proxyServerPort) {
		this.proxyServerPort = proxyServerPort;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPlayDevID() {
		return playDevID;
	}
	public void setPlayDevID(String playDevID) {
		this.playDevID = playDevID;
	}
	/**
	 * Only loginObject has an accessor; loginType does not.
	 */
	public int getLoginObject() {
		return loginObject;
	}
	public void setLoginObject(int loginObject) {
		this.loginObject = loginObject;
	}
	public boolean isLoadBalance() {
		return isLoadBalance;
	}
	public void setLoadBalance(boolean isLoadBalance) {
		this.isLoadBalance = isLoadBalance;
	}
}
