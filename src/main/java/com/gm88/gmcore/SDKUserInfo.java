/*
 * Plain holder for the player's account, user name, uid, access token and session id, which
 * ISDKUser.getUserInfo returns and ISDKUser.setUserInfo stores; each setter keeps its value
 * exactly as given.
 */
package com.gm88.gmcore;

/**
 * The logged-in player as the SDK server knows them.
 */
public class SDKUserInfo {
    private String account;
    private String userName;
    private String uid;
    /**
     * OverSeaGameActivity sends this token when it asks for the game URL again after a restart.
     */
    private String accessToken;
    private String seesionId;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSeesionId() {
        return seesionId;
    }

    public void setSeesionId(String seesionId) {
        this.seesionId = seesionId;
    }
}
