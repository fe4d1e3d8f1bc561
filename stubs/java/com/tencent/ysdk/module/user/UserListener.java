// Stand-in for Tencent YSDK (not served by any registry): the sign-in listener, called members only.
package com.tencent.ysdk.module.user;

public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnRelationNotify(UserRelationRet ret);

    void OnWakeupNotify(WakeupRet ret);
}
