// Stand-in for Tencent YSDK (not served by any registry): a sign-in result, called members only.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag;
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    String accessToken = "";
    String payToken = "";

    public UserLoginRet() {
    }

    public UserLoginRet(int flag, int platform, String openId, String accessToken, String payToken) {
        this.flag = flag;
        this.platform = platform;
        this.open_id = openId;
        this.accessToken = accessToken;
        this.payToken = payToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    @Override
    public String toString() {
        return "UserLoginRet{flag=" + flag + ", platform=" + platform + ", open_id=" + open_id + ", pf=" + pf + "}";
    }
}
