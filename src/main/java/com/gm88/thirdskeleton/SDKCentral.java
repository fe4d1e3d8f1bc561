/*
 * Routes the game's calls to this channel's SDK (initialization, payment, user id, app config and
 * activity lifecycle events) and carries SDK events back to the game. One lazily created instance
 * holds the activity, application and game listener; other classes read the activity through the
 * static getActivity and send events through makeCallBack. The game must set a listener before
 * init, which otherwise returns without doing anything, and must supply an activity through init
 * or setActivity before any lifecycle or permission call, since those use mActivity directly.
 */
package com.gm88.thirdskeleton;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Message;

import com.gm88.gmcore.GmListener;
import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmcore.SDKUserInfo;
import com.gm88.gmcore.SDKUtil;
import com.gm88.gmcore.core.ISDKCentral;
import com.gm88.gmutils.SDKLog;
import com.tencent.ysdk.api.YSDKApi;

import java.util.Map;

public class SDKCentral implements ISDKCentral {

    private static final String TAG = SDKCentral.class.toString();

    private static SDKCentral mInstance = null;

    private Activity mActivity = null;

    private Application mApplication = null;

    private static final int REQUEST_CODE = 1;

    private GmListener mListener = null;

    private SDKCentral() {

    }

    public static SDKCentral getInstance() {
        if ( mInstance == null ) {
            mInstance = new SDKCentral();
        }
        return mInstance;
    }

    /**
     * Static access used by other classes, such as GDTRewardVideo when it builds an ad; returns
     * null until an activity is set.
     */
    public static Activity getActivity() {
        return getInstance().mActivity;
    }

    public static Application getApplication() {
        return getInstance().mApplication;
    }

    @Override
    public void setListener(GmListener mListener) {
        // A null listener is ignored, so any earlier listener stays in place.
        if ( mListener == null ) {
            SDKLog.d(TAG, "回调不能为空，请设置listener");
            return;
        }
        this.mListener = mListener;
    }

    @Override
    public void setActivity(Activity activity) {
        if( activity == null ) {
            SDKLog.d(TAG, "[setActivity]  activity is null");
            return;
        }
        this.mActivity = activity;
    }

    protected GmListener getListener() {
        return mListener;
    }

    @Override
    public void initApplication(Context context) {
        SDKLog.d(TAG, "init Application ... ");
        // The context must be the Application itself, as it is cast here before
        // SDKInit.initApplication receives it.
        mApplication = (Application) context;

        SDKInit.initApplication(context);
    }

    @Override
    public void initApp(Context context) {
        SDKInit.initApp(context);
    }

    @Override
    public void initGM(Context context) {

    }

    public void requestCapturePermission() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The result returns through onActivityResult with request code 1, which forwards it to
        // YSDKApi along with every other result.
        mActivity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    @Override
    public void init(Activity activity) {
        // Without a listener nothing is initialized and the activity is not stored.
        if( !hasSetListener() ) return;
        SDKLog.d(TAG, "start to init MiliSdk. versionName：" +
                SDKConfigManager.getInstance(activity).getMiliSdkVersionName());
        SDKLog.d(TAG, "init ... ");
        this.mActivity = activity;

        SDKInit.init();
    }

    private boolean hasSetListener() {
        if( mListener == null ) {
            SDKLog.w(TAG, "did not set the listener. init failed");
            return false;
        }
        return true;
    }

    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void submitRoleInfo(Map<String, String> roleInfo) {
    }

    @Override
    public void submitRoleInfo(String roleInfo) {
    }

    @Override
    public void pay(Map<String, String> payInfo) {
        SDKLog.d(TAG, "pay with map params...");

        // Both pay overloads turn their input, a map here or a JSON string below, into the same
        // pay bean before handing it to SDKPay.
        SDKPay.getInstance().pay(SDKUtil.buildSDKPayInfoBean(payInfo));
    }

    @Override
    public void pay(String payInfo) {
        SDKLog.d(TAG, "pay with json params...");

        SDKPay.getInstance().pay(SDKUtil.buildSDKPayInfoBean(payInfo));
    }

    @Override
    public void onStart() {
        SDKLog.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        SDKLog.d(TAG, "onResume");

        SDKLog.d(TAG, "START_APP");

        // Resume, restart, pause and stop are forwarded to YSDKApi with the stored activity, so an
        // activity must be set first.
        YSDKApi.onResume(mActivity);
    }

    @Override
    public void onRestart() {
        SDKLog.d(TAG, "onRestart");

        YSDKApi.onRestart(mActivity);
    }

    @Override
    public void onAttachedToWindow() {
        SDKLog.d(TAG, "onAttachedToWindow");
    }

    @Override
    public void onPause() {
        SDKLog.d(TAG, "onPause");

        YSDKApi.onPause(mActivity);
    }

    @Override
    public void onStop() {
        SDKLog.d(TAG, "onStop");

        YSDKApi.onStop(mActivity);
    }

    @Override
    public void onDestroy() {
        SDKLog.d(TAG, "onDestroy");

        YSDKApi.setAntiAddictGameEnd();
    }

    @Override
    public void onNewIntent(Intent intent) {
        SDKLog.d(TAG, "onNewIntent");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKLog.d(TAG, "onActivityResult");

        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        SDKLog.d(TAG, "onBackPressed");

        quit();
    }

    @Override
    public void quit() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public String getAppId() {
        // App id, key and channel id are read from SDKConfigManager for the current activity.
        return SDKConfigManager.getInstance(getActivity()).getAppId();
    }

    @Override
    public String getAppKey() {
        return SDKConfigManager.getInstance(getActivity()).getAppKey();
    }

    @Override
    public String getChannelId() {
        return SDKConfigManager.getInstance(getActivity()).getChannelId();
    }

    @Override
    public String getUserId() {
        // Returns an empty string rather than null when not logged in or when no user info is
        // held, so callers should test for empty.
        if( !SDKUser.getInstance().isLogin() ) {
            SDKLog.w(TAG, "user is not on login success status");
            return "";
        }
        SDKUserInfo userInfo = SDKUser.getInstance().getUserInfo();
        if( userInfo == null ) {
            SDKLog.w(TAG, "userInfo is null");
            return "";
        }
        return userInfo.getAccount();
    }

    protected static void makeCallBack(int eventCode, Object msgData) {
        if ( getInstance().getListener() == null ) {
            SDKLog.w(TAG, "game did not set the listener...");
            return;
        }
        // Packs the event code into what and the payload into obj, then calls the listener
        // directly on the calling thread; the Message is never sent through a Handler.
        Message message = new Message();
        message.what = eventCode;
        message.obj = msgData;
        getInstance().getListener().onCallBack(message);
    }
}
