/*
 * Implements the game SDK's user contract on top of YSDK. login logs out of YSDK, then shows a
 * dialog on the UI thread that starts a WeChat or QQ login; the outcome arrives later through
 * YSDK's user listener, which stores it in SDKUserManager and calls loginVerify. loginVerify sends
 * the stored open id and access token to the configured API and fills mUserInfo from the reply.
 * getUrl then makes a second request, and only its success sets mIsLogin to true and reports code
 * 200. Results leave only through SDKCentral.makeCallBack codes: 201 for a failure at either step,
 * and 300 or 500 for logout or exit.
 */
package com.gm88.thirdskeleton;

import com.example.sdkhelper.GMHelper;
import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmcore.SDKUserInfo;
import com.gm88.gmcore.core.ISDKUser;
import com.gm88.gmutils.DeviceInfo;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.icon.IconApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDKUser implements ISDKUser {
    private final static String TAG = SDKUser.class.toString();

    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static SDKUser mInstance = null;
    private SDKUser(){
    }

    public static SDKUser getInstance(){
        if (mInstance == null ){
            mInstance = new SDKUser();
        }
        return  mInstance;
    }
    /**
     * Filled by loginVerify or setUserInfo and reset to null by clearUserInfo.
     */
    private SDKUserInfo mUserInfo = null;
    /**
     * Becomes true only in getUrl's success branch, so isLogin stays false while either server
     * check is still running.
     */
    private boolean mIsLogin = false;

    @Override
    public void login() {
        SDKLog.d(TAG, "start login...!!!");
        // Ends any current YSDK session first, so the user must pick a platform again and a fresh
        // login result is produced.
        YSDKApi.logout();
        // The dialog is built and shown inside runOnUiThread on the activity held by SDKCentral.
        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKLog.d(TAG, "show login select dialog...");

                LoginDialog dialog = new LoginDialog(SDKCentral.getActivity(), new LoginDialog.onSelectCallback() {

                    @Override
                    public void selectWeixin() {
                        SDKLog.d(TAG, "start login by weixin");
                        // YSDKApi.login returns nothing here; the result comes back through YSDK's
                        // UserListener, as in YSDKCallback.OnLoginNotify.
                        YSDKApi.login(ePlatform.WX);
                    }

                    @Override
                    public void selectQQ() {
                        SDKLog.d(TAG, "start login by qq");
                        YSDKApi.login(ePlatform.QQ);
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void logout() {
        SDKLog.d(TAG, "logout...");
        YSDKApi.logout();
        clearUserInfo();
        // Code 300 marks a user logout, while exitApp runs the same cleanup but reports 500, so
        // the host can tell the two apart.
        SDKCentral.makeCallBack(300, "退出登录成功");
    }

    public void exitApp(){
        SDKLog.d(TAG, "exitApp...");
        YSDKApi.logout();
        clearUserInfo();
        SDKCentral.makeCallBack(500, "退出成功");
    }

    @Override
    public void loginSwitch() {
        SDKLog.d(TAG, "loginSwitch...");
        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public boolean isLogin() {
        return mIsLogin;
    }

    @Override
    public void showUserCenter() {
        SDKLog.d(TAG, "showUserCenter... ");
        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public SDKUserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public void setUserInfo(SDKUserInfo info) {
    this.mUserInfo = info;
    }

    /**
     * Both fields are reset together, so after logout or exit getUserInfo returns null and isLogin
     * returns false.
     */
    private void clearUserInfo(){
        mUserInfo = null;
        mIsLogin = false;
    }

    @Override
    public void registRealName() {
        SDKLog.d(TAG,"registRealName...");
    }



    @Override
    public void creatRole() {

    }

    @Override
    public void overBeginnerGuide() {

    }

    @Override
    public void antiAddiction() {
        SDKLog.d(TAG,"antiAddiction...");

    }

    @Override
    public void showToolBar() {
        SDKLog.d(TAG,"showToolBar...");
        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void hideToolBar() {
        SDKLog.d(TAG,"hideToolBar...");
        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void loginVerify() {//登录验证
        // Precondition: SDKUserManager must already hold the UserLoginRet from OnLoginNotify, or
        // reading ret.platform throws NullPointerException before any request is sent.
        String baseUrl = SDKConfigManager.getInstance(SDKCentral.getActivity()).getApiUrl();
        Map<String, String> paramsMap = new HashMap<String, String>();
        UserLoginRet ret = SDKUserManager.getInstance().getRet();
        int loginPlatForm = ret.platform;
        paramsMap.put("action", "user.login_by_ysdk");
        // Any platform other than QQ is sent as "wx": a ret.platform equal to ePlatform.QQ.val()
        // gives "qq", and every other value gives "wx".
        paramsMap.put("opentype", loginPlatForm == ePlatform.QQ.val() ? "qq" : "wx");//wx:微信，qq:qq合并到一个接口里处理
        paramsMap.put("openid", ret.open_id);
        paramsMap.put("openkey", ret.getAccessToken());
        paramsMap.put("imei", DeviceInfo.getDeviceId(SDKCentral.getActivity()));
        paramsMap.put("game_id", SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppId());
        paramsMap.put("promote", SDKConfigManager.getInstance(SDKCentral.getActivity()).getChannelId());

        UCommUtil.testMapInfo(paramsMap);
        SDKLog.d(TAG, "url:" + baseUrl);
        HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.getAsync(baseUrl, paramsMap, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String response) {
                try {
                    SDKLog.d(TAG, "result：" + response);
                    JSONObject resultObj = new JSONObject(response);
                    String status = resultObj.getString("status");

                    // On success the icon is loaded and the user info is filled, but no success
                    // callback fires here and mIsLogin is not set; both happen in getUrl.
                    if (status.equals("true")) {
                        //登录成功
                        SDKLog.d(TAG, "login verify success");
                        IconApi.getInstance().loadIcon();
                        // Reuses any SDKUserInfo already present, for example one set through
                        // setUserInfo, and overwrites only the four fields below.
                        if (mUserInfo == null) {
                            mUserInfo = new SDKUserInfo();
                        }
                        // getUrl starts its async request before the fields below are written; the
                        // fields are filled in this callback whatever that request returns.
                        getUrl(resultObj.getString("token"));
                        mUserInfo.setAccessToken(resultObj.getString("token"));
                        mUserInfo.setAccount(resultObj.getString("uid"));
                        mUserInfo.setSeesionId(resultObj.getString("sid"));
                        mUserInfo.setUserName(resultObj.getString("nickname"));

                    } else {
                        // Reports 201 before reading errorno. If errorno is missing, getString
                        // throws and the catch below reports 201 again.
                        mIsLogin = false;
                        SDKLog.e(TAG, "login verify failed...");
                        SDKCentral.makeCallBack(201, "登陆验证失败");
                        String errorno = resultObj.getString("errorno");
                        // errorno "3" opens the banned screen with the server's errortext, posted
                        // to the UI thread.
                        if (errorno.equals("3")){
                            SDKLog.e(TAG, "封号");
                            String msg = resultObj.getString("errortext");
                            SDKCentral.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GMHelper.getInstance().openBannedActivity(SDKCentral.getActivity(), msg);
                                }
                            });

                        }
                    }
                } catch (Exception e) {
                    // Any JSON parse error or missing key ends here with code 201 and the login
                    // flag cleared.
                    SDKLog.e(TAG, "login verify error...", e);
                    mIsLogin = false;
                    SDKCentral.makeCallBack(201, "登陆验证异常");
                }
            }
        });
    }

    /**
     * Sends the second request (action game.info) with the token from loginVerify and the app id.
     * Its success is the only place that sets mIsLogin to true, and it reports code 200 with the
     * reply's down_url as the message, so callers read the user data through getUserInfo instead.
     */
    private void getUrl(String token) {
        String baseUrl = SDKConfigManager.getInstance(SDKCentral.getActivity()).getApiUrl();
        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("action", "game.info");
        paramsMap.put("token", token);
        paramsMap.put("id", SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppId());
        paramsMap.put("sdk_ver", "wsy");
        paramsMap.put("sdkversion", "2.0.0");

         HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.getAsync(baseUrl, paramsMap, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String response) {
                try {
                    SDKLog.d(TAG, "result：" + response);
                    JSONObject resultObj = new JSONObject(response);
                    String status = resultObj.getString("status");

                    if (status.equals("true")) {
                        //登录成功
                        SDKLog.d(TAG, "login verify success");
                        mIsLogin = true;
                        SDKCentral.makeCallBack(200, resultObj.getString("down_url"));

                    } else {
                        // A failed or unparseable reply leaves mUserInfo filled from loginVerify
                        // but keeps isLogin false.
                        mIsLogin = false;
                        SDKLog.e(TAG, "login verify failed...");
                        SDKCentral.makeCallBack(201, "登陆验证失败");
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "login verify error...", e);
                    mIsLogin = false;
                    SDKCentral.makeCallBack(201, "登陆验证异常");
                }
            }
        });
    }
}
