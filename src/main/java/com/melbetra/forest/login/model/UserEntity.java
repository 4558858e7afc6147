/*
 * Immutable apart from the password: the name and server address are fixed at construction, and
 * only setPassWord can change a saved entry.
 */
package com.melbetra.forest.login.model;

/**
 * 登录用户：用户名、密码和登录服务器地址（ip:port）。
 * Kept in the saved login history (Gson), where loginIp is left empty.
 */
public class UserEntity {

    private String userName;
    private String passWord;
    private String loginIp;

    public UserEntity(String userName, String passWord, String loginIp) {
        this.userName = userName;
        this.passWord = passWord;
        this.loginIp = loginIp;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassWord() {
        return passWord;
    }

    /**
     * Lets a stored entry take a new password without replacing the whole entry.
     */
    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getLoginIp() {
        return loginIp;
    }
}
