/*
 * Reads and writes the app's settings in one private SharedPreferences file through a single
 * shared instance. Plain values go straight through the typed getters and setters. Lists and maps
 * pass through fromJson and putJson, which store each one as a single Gson string under its key.
 * initSharedPreference must run before getInstance is used. Every write goes through apply, which
 * updates the in-memory values at once and saves to disk later.
 */
package com.melbetra.forest.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melbetra.forest.login.model.ServerEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地配置：应用的偏好设置，进程启动时由 ForestApplication 初始化。
 * Lists and maps are kept as Gson text; getters hand back fresh mutable copies.
 */
public class SharedPreferencesUtil {

    /**
     * Renaming this file or any key below makes earlier saved values unreachable, because reads
     * then look under the new name.
     */
    private static final String PREFS_NAME = "forest_config";

    private static final String KEY_SERVER_LIST = "server_list";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String KEY_LOGOUT = "logout";
    private static final String KEY_AGREED_USER_PRIVACY = "agreed_user_privacy";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_LOGIN_IP = "login_ip";
    private static final String KEY_SUBSCRIBE_CAR_LIST = "subscribe_car_list";
    private static final String KEY_SUBSCRIBE_CAR_GROUP_LIST = "subscribe_car_group_list";
    private static final String KEY_MESSAGE_LIST = "message_list";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_ZOOM_LEVEL = "zoom_level";
    private static final String KEY_VIDEO_SCALE = "video_scale";
    private static final String KEY_EVIDENCE_MAP = "evidence_map";

    private static final float DEFAULT_ZOOM_LEVEL = 12f;
    private static final int DEFAULT_VIDEO_SCALE = 3;

    /**
     * Null until initSharedPreference runs. A later call replaces it with a new instance on the
     * same file.
     */
    private static SharedPreferencesUtil instance;

    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();

    private SharedPreferencesUtil(Context context) {
        // Using the application context means this singleton never holds on to an activity that is
        // passed in.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void initSharedPreference(Context context) {
        instance = new SharedPreferencesUtil(context);
    }

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    /**
     * 登录记录（服务器及其用户），最近使用的在前
     */
    public List<ServerEntity> getServerList() {
        // The empty anonymous subclass keeps List<ServerEntity> as a runtime type, so Gson builds
        // ServerEntity objects rather than generic maps.
        List<ServerEntity> list = fromJson(KEY_SERVER_LIST, new TypeToken<List<ServerEntity>>() {
        });
        // A missing key gives an empty list. putServerList(null) stores the text "null", which
        // also reads back as an empty list.
        return list == null ? new ArrayList<>() : list;
    }

    public void putServerList(List<ServerEntity> serverList) {
        putJson(KEY_SERVER_LIST, serverList);
    }

    public boolean isAutoLogin() {
        return mPreferences.getBoolean(KEY_AUTO_LOGIN, false);
    }

    public void setAutoLogin(boolean autoLogin) {
        mPreferences.edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
    }

    public boolean isLogout() {
        return mPreferences.getBoolean(KEY_LOGOUT, false);
    }

    public void setLogout(boolean logout) {
        mPreferences.edit().putBoolean(KEY_LOGOUT, logout).apply();
    }

    public boolean isAgreedUserPrivacy() {
        return mPreferences.getBoolean(KEY_AGREED_USER_PRIVACY, false);
    }

    public void setAgreedUserPrivacy(boolean agreed) {
        mPreferences.edit().putBoolean(KEY_AGREED_USER_PRIVACY, agreed).apply();
    }

    /**
     * 保存订阅车辆时的用户名
     */
    public String getUserName() {
        // Returns an empty string when no user name has been stored.
        return mPreferences.getString(KEY_USER_NAME, "");
    }

    public void setUserName(String userName) {
        mPreferences.edit().putString(KEY_USER_NAME, userName).apply();
    }

    /**
     * 保存订阅车辆时的服务器地址，由 setLoginIp 写入
     */
    public String getKeyLoginIp() {
        return mPreferences.getString(KEY_LOGIN_IP, "");
    }

    public void setLoginIp(String loginIp) {
        mPreferences.edit().putString(KEY_LOGIN_IP, loginIp).apply();
    }

    /**
     * 勾选订阅的车辆，由 putSubcribeCarList 写入
     */
    public Set<String> getSubscribeCarList() {
        // The stored set is copied, so callers get a set they can change freely. Changes take
        // effect only once they are passed to putSubcribeCarList.
        return new HashSet<>(mPreferences.getStringSet(KEY_SUBSCRIBE_CAR_LIST, new HashSet<>()));
    }

    public void putSubcribeCarList(Set<String> carList) {
        mPreferences.edit().putStringSet(KEY_SUBSCRIBE_CAR_LIST, carList).apply();
    }

    /**
     * 勾选订阅的车组，由 putSubcribeCarGroupList 写入
     */
    public Set<String> getSubscribeCarGroupList() {
        return new HashSet<>(mPreferences.getStringSet(KEY_SUBSCRIBE_CAR_GROUP_LIST, new HashSet<>()));
    }

    public void putSubcribeCarGroupList(Set<String> carGroupList) {
        mPreferences.edit().putStringSet(KEY_SUBSCRIBE_CAR_GROUP_LIST, carGroupList).apply();
    }

    /**
     * 下发文本的常用短语
     */
    public List<String> getMessageList() {
        List<String> list = fromJson(KEY_MESSAGE_LIST, new TypeToken<List<String>>() {
        });
        return list == null ? new ArrayList<>() : list;
    }

    public void putMessageList(List<String> messageList) {
        putJson(KEY_MESSAGE_LIST, messageList);
    }

    public int getKeyBoardHeight() {
        // 0 means no height has been stored yet.
        return mPreferences.getInt(KEY_KEYBOARD_HEIGHT, 0);
    }

    public void setKeyBoardHeight(int height) {
        mPreferences.edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
    }

    /**
     * 地图最后的中心点和缩放级别
     */
    public double getLatitude() {
        // The value is stored as a float, so a coordinate keeps only about seven significant
        // digits. Returns 0 when nothing has been stored.
        return mPreferences.getFloat(KEY_LATITUDE, 0f);
    }

    public void setLatitude(float latitude) {
        mPreferences.edit().putFloat(KEY_LATITUDE, latitude).apply();
    }

    public double getLogitude() {
        return mPreferences.getFloat(KEY_LONGITUDE, 0f);
    }

    public void setLogitude(float longitude) {
        mPreferences.edit().putFloat(KEY_LONGITUDE, longitude).apply();
    }

    public float getZoomLevel() {
        // Returns 12 when nothing has been stored.
        return mPreferences.getFloat(KEY_ZOOM_LEVEL, DEFAULT_ZOOM_LEVEL);
    }

    public void setZoomLevel(float zoomLevel) {
        mPreferences.edit().putFloat(KEY_ZOOM_LEVEL, zoomLevel).apply();
    }

    /**
     * 视频画面比例
     */
    public int getVideoScale() {
        // Returns 3 when nothing has been stored.
        return mPreferences.getInt(KEY_VIDEO_SCALE, DEFAULT_VIDEO_SCALE);
    }

    public void setVideoScale(int videoScale) {
        mPreferences.edit().putInt(KEY_VIDEO_SCALE, videoScale).apply();
    }

    /**
     * 收藏的证据，键为 "uuid_用户名"，值为证据的 JSON
     */
    public Map<String, String> getEvidenceMap() {
        // Each call decodes a new map. An added or removed entry is saved only after
        // putEvidenceMap is called with it.
        Map<String, String> map = fromJson(KEY_EVIDENCE_MAP, new TypeToken<Map<String, String>>() {
        });
        return map == null ? new HashMap<>() : map;
    }

    public void putEvidenceMap(Map<String, String> evidenceMap) {
        putJson(KEY_EVIDENCE_MAP, evidenceMap);
    }

    private <T> T fromJson(String key, TypeToken<T> type) {
        String json = mPreferences.getString(key, null);
        // Text that is not valid JSON for the requested type makes Gson throw JsonSyntaxException,
        // which reaches the caller.
        return json == null ? null : mGson.fromJson(json, type.getType());
    }

    private void putJson(String key, Object value) {
        // Gson turns a null value into the text "null".
        mPreferences.edit().putString(key, mGson.toJson(value)).apply();
    }
}
