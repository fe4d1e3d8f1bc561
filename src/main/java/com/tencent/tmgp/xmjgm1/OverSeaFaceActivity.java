/*
 * Entry screen that registers itself with BaseActivity and installs one YSDKCallback as the YSDK
 * user, anti-addiction and register-window-close listener. It then branches on a stored consent
 * flag: without it, PrivacyActivity opens. With it, the sensitive-permission switch is turned on,
 * and after 1.5 seconds OverSeaGameActivity starts and this screen finishes. Lifecycle events,
 * activity results and new intents are forwarded to GM.
 */
package com.tencent.tmgp.xmjgm1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import com.gm88.gmcore.GM;
import com.gm88.gmutils.SDKLog;
import com.gm88.thirdskeleton.YSDKCallback;
import com.permission.request.IRequestPermissions;
import com.permission.request.RequestPermissions;
import com.permission.requestresult.IRequestPermissionsResult;
import com.permission.requestresult.RequestPermissionsResultSetApp;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.user.UserListener;

public class OverSeaFaceActivity extends BaseActivity {
    private static final String TAG = OverSeaFaceActivity.class.getName();
    ImageView imageView; 	

    IRequestPermissions requestPermissions =RequestPermissions.getInstance();

	IRequestPermissionsResult requestPermissionsResult= RequestPermissionsResultSetApp.getInstance();

    public static AntiAddictListener sAntiAddictListener;
    public static AntiRegisterWindowCloseListener sRegisterWindowCloseListener;

    public static UserListener sUserListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFaceActivity(this);
        setContentView(R.layout.demo_activity);
        imageView = findViewById(R.id.img_main);

        // One object serves all three listener roles, so user and anti-addiction events reach the
        // same instance. The public static fields are overwritten each time this activity is
        // created.
        YSDKCallback ySDKCallback = new YSDKCallback();
        sAntiAddictListener = ySDKCallback;
        sRegisterWindowCloseListener = ySDKCallback;
        sUserListener = ySDKCallback;

        // The listeners are registered before either branch runs, so they are in place whether the
        // privacy page or the game screen comes next.
        YSDKApi.setUserListener(sUserListener);
        YSDKApi.setAntiAddictListener(sAntiAddictListener);


        YSDKApi.setAntiRegisterWindowCloseListener(sRegisterWindowCloseListener);


        // 未同意隐私协议时先进入隐私页面
        boolean agree = getBoolean("yyb_agreed_privacy", false);
        // Without stored consent the privacy page opens and this activity stays behind it until
        // consent is given; login is not started from here on that path.
        if (!agree) {
            Intent intent = new Intent();
            intent.setClass(this, PrivacyActivity.class);
            this.startActivity(intent);
        }else{
            // Only the consented path turns this switch on; the privacy path leaves it untouched
            // here.
            YSDKApi.setSensitivePermissionSwitchStatus(true);
            startLogin();
        }

    }

    /**
     * Reads the private "guaimao_sharepreference" file. A missing key yields defaultValue, so a
     * first launch counts as not agreed.
     */
    private boolean getBoolean(String key, boolean defaultValue) {
        return getSharedPreferences("guaimao_sharepreference", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKLog.e(TAG, "Face.onActivityResult");
        // Results delivered to this activity are passed on so that GM's own result handling sees
        // them.
        GM.onActivityResult(requestCode, resultCode, data);
    }

    private void startLogin() {
        // The Handler is created on the main thread, so the runnable runs there 1500 ms later.
        // Nothing removes it, so it still fires if this activity is destroyed sooner.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(OverSeaFaceActivity.this, OverSeaGameActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the game screen
                // does not return here.
                finish();
            }
        }, 1500);
    }



    @Override
    protected void onResume() {
        super.onResume();
        SDKLog.e(TAG, "Face.onResume");
        // Each lifecycle forward runs after the matching super call, keeping GM in step with this
        // activity's state.
        GM.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKLog.e(TAG, "Face.onPause");
        GM.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKLog.e(TAG, "Face.onStop");
        GM.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKLog.e(TAG, "Face.onRestart");
        GM.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKLog.e(TAG, "Face.onNewIntent");
        GM.onNewIntent(intent);
    }



    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
