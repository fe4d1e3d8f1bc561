// Stand-in for Tencent YSDK (not served by any registry; sign-in, billing, anti-addiction and crash
// hooks are not rebuilt). Called members only. Sign-in answers the registered UserListener on the
// main looper with a fixed open id per platform and fresh tokens; billing answers unpaid (cancelled)
// unless a test's own call to setNextPayRet chose the next result; the rest keeps what it is given.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class YSDKApi {
    private static UserListener userListener;
    private static AntiAddictListener antiAddictListener;
    private static AntiRegisterWindowCloseListener registerWindowCloseListener;
    private static BuglyListener buglyListener;
    private static boolean sensitivePermission;
    private static boolean antiAddictGameStarted;
    private static UserLoginRet account;
    private static PayRet nextPayRet;
    /** What the last recharge asked for: the amount and the game's receipts. */
    public static String rechargedValue;
    public static String rechargedExt;
    /** Every anti-addiction notice the game reported as shown. */
    public static final List<AntiAddictRet> reportedAntiAddict = new ArrayList<>();

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        registerWindowCloseListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setSensitivePermissionSwitchStatus(boolean status) {
        sensitivePermission = status;
    }

    /**
     * Signs in on the given platform and tells the UserListener on the main looper.
     */
    public static void login(final ePlatform platform) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                account = new UserLoginRet(0, platform.val(), platform.name().toLowerCase() + "-stub-openid",
                        UUID.randomUUID().toString(), UUID.randomUUID().toString());
                account.pf = "desktop_m_" + platform.name().toLowerCase();
                account.pf_key = UUID.randomUUID().toString();
                if (userListener != null) {
                    userListener.OnLoginNotify(account);
                }
            }
        });
    }

    public static void logout() {
        account = null;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Billing: answers on the main looper, unpaid (ret -1, flag 4001, cancelled) unless a test chose
     * the next result with setNextPayRet.
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ysdkExt, final PayListener listener) {
        rechargedValue = saveValue;
        rechargedExt = ysdkExt;
        PayRet result = nextPayRet;
        nextPayRet = null;
        if (result == null) {
            result = new PayRet();
            result.ret = -1;
            result.flag = 4001;
        }
        final PayRet answer = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(answer);
            }
        });
    }

    /** Test hook: the result of the next recharge. */
    public static void setNextPayRet(PayRet ret) {
        nextPayRet = ret;
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long timestamp) {
        reportedAntiAddict.add(ret);
    }

    public static void setAntiAddictGameStart() {
        antiAddictGameStarted = true;
    }

    public static void setAntiAddictGameEnd() {
        antiAddictGameStarted = false;
    }
}
