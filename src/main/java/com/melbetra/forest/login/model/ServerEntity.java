/*
 * Plain holder that pairs a server address with its list of users, for the saved login history.
 */
package com.melbetra.forest.login.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录记录中的一个服务器：地址和在它上面登录过的用户（最近的在前）。
 */
public class ServerEntity {

    private String serverName;
    /**
     * A fresh object starts with an empty list, never null, and the getter hands out this same
     * list so callers edit it in place.
     */
    private List<UserEntity> userList = new ArrayList<>();

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public List<UserEntity> getUserList() {
        return userList;
    }

    public void setUserList(List<UserEntity> userList) {
        this.userList = userList;
    }
}
