/*
 * Holds the most recent YSDK UserLoginRet in a lazily created, double-checked singleton, so
 * YSDKCallback can store the login result that SDKUser.loginVerify later reads.
 */
package com.gm88.thirdskeleton;

import com.tencent.ysdk.module.user.UserLoginRet;

public class SDKUserManager {
    private static SDKUserManager mInstance;
    private UserLoginRet ret;

    public static SDKUserManager getInstance() {
        if (mInstance == null) {
            synchronized (SDKUserManager.class) {
                if (mInstance == null) {
                    mInstance = new SDKUserManager();
                }
            }
        }
        return mInstance;
    }
    public UserLoginRet getRet() {
        return ret;
    }

    public void setRet(UserLoginRet ret) {
        this.ret = ret;
    }
}
