/*
 * Lists the user actions a channel module provides: login, logout and account switch, the user
 * center, real-name, role and guide events, anti-addiction, the toolbar, login checks, and reading
 * or storing the cached SDKUserInfo.
 */
package com.gm88.gmcore.core;

import com.gm88.gmcore.SDKUserInfo;

/**
 * The channel's user module, loaded by SDKUtil.getSDKUser.
 */
public interface ISDKUser {
    void login();

    void logout();

    void loginSwitch();

    boolean isLogin();

    void showUserCenter();

    SDKUserInfo getUserInfo();

    void setUserInfo(SDKUserInfo info);

    void registRealName();

    void creatRole();

    void overBeginnerGuide();

    void antiAddiction();

    void showToolBar();

    void hideToolBar();

    void loginVerify();
}
