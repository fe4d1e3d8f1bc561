/*
 * Receives YSDK login and anti-addiction notifications. OnLoginNotify stores every login result in
 * SDKUserManager. On flag 0 it starts server verification unless the user is already logged in,
 * and on flag 3105 it logs out and reports code 801. Both anti-addiction notifications with ret 0
 * go to executeInstruction, which shows one prompt at a time: a dialog for types 1 and 2, or a web
 * popup for type 3. A static flag guards this, and the prompt's button clears the flag and, when
 * modal is 1, exits through SDKUser.exitApp.
 */
package com.gm88.thirdskeleton;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.gm88.gmutils.SDKLog;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

public class YSDKCallback implements AntiAddictListener, AntiRegisterWindowCloseListener, UserListener {
    private final static String TAG = YSDKCallback.class.toString();
    
    // 防沉迷提示框执行状态有可能因为并发操作出现问题，需要自行加锁保证执行有效性
    //执行中标志
    public static boolean mAntiAddictExecuteState = false;

    /*****以下为防沉迷回调******/
    @Override
    public void onLoginLimitNotify(AntiAddictRet antiAddictRet) {
        Log.d(TAG, "onLoginLimitNotify" + antiAddictRet.toString());
        // Only ret 0 is acted on. The ruleFamily cases are all empty, so every family reaches
        // executeInstruction the same way.
        if (antiAddictRet.ret == 0) {
            switch (antiAddictRet.ruleFamily) {
                case "xg_alltime_noplaytime":   //未成年全时段不绘制，游戏不能玩
                    break;
                case "xg_work_noplay":  //未成年工作日 不绘制，游戏不能玩
                    break;
                case "xg_holiday_noplay":   //未成年假期 不绘制，游戏不能玩
                    break;
                case "xg_work_tip": // 未成年工作日绘制
                    break;
                case "xg_holiday_tip":  //未成年假期绘制
                    break;
                default:
                    break;
            }
            executeInstruction(antiAddictRet);
        }
    }

    @Override
    public void onTimeLimitNotify(AntiAddictRet antiAddictRet) {
        SDKLog.d(TAG, "antiAddictRet" + antiAddictRet.toString());
        // Handled the same way as onLoginLimitNotify: ret 0 goes to executeInstruction whatever
        // the ruleFamily.
        if (antiAddictRet.ret == 0) {
            switch (antiAddictRet.ruleFamily) {
                case "xg_alltime_noplaytime":   //未成年全时段不绘制，游戏不能玩
                    break;
                case "xg_work_noplay":  //未成年工作日 不绘制，游戏不能玩
                    break;
                case "xg_holiday_noplay":   //未成年假期 不绘制，游戏不能玩
                    break;
                case "xg_work_tip": // 未成年工作日绘制
                    break;
                case "xg_holiday_tip":  //未成年假期绘制
                    break;
                default:
                    break;
            }
            executeInstruction(antiAddictRet);
        }
    }

    public static void executeInstruction(AntiAddictRet antiAddictRet) {
        // Captured by the click listeners: modal 1 makes the button call exitApp, which logs out
        // and reports 500.
        final int modal = antiAddictRet.modal;
        int type = antiAddictRet.type;
        switch (type) {
            case 1:
                // 防沉迷模态确定弹窗
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(SDKCentral.getActivity());
                    dialog.setTitle(antiAddictRet.title);
                    dialog.setMessage(antiAddictRet.content);
                    dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //处理“知道了”逻辑，modal=1 时退出应用
                            if (modal == 1) {
                                SDKUser.getInstance().exitApp();
                            }
                            changeExecuteState(false);
                        }
                    });
                    // The button is the only way out and the only place the flag is reset, so
                    // letting Back dismiss the dialog would leave the flag true and block every
                    // later prompt.
                    dialog.setCancelable(false);
                    dialog.show();
                    // Reported to YSDK right after showing, with the local clock in milliseconds.
                    YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
                } else {
                    // 正在处理antiAddictRet，忽略后续请求
                }
                break;
            // Type 2 uses the same confirm dialog as type 1; no timer hides it.
            case 2:
                // 防沉迷自动隐藏弹窗，此处同样以确定弹窗展示
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    final AlertDialog.Builder dialogAuto = new AlertDialog.Builder(SDKCentral.getActivity());
                    dialogAuto.setTitle(antiAddictRet.title);
                    dialogAuto.setMessage(antiAddictRet.content);
                    dialogAuto.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //处理“知道了”逻辑，modal=1 时退出应用
                            if (modal == 1) {
                                SDKUser.getInstance().exitApp();
                            }
                            changeExecuteState(false);
                        }
                    });
                    dialogAuto.setCancelable(false);
                    dialogAuto.show();
                    YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
                } else {
                    // 正在处理antiAddictRet，忽略后续请求
                }
                break;
            case 3:
                // 以网页弹窗展示
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    View view = View.inflate(SDKCentral.getActivity(), R.layout.pop_window_web_layout, null);
                    WebView webView = view.findViewById(R.id.pop_window_webview);
                    Button button = view.findViewById(R.id.pop_window_close);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(antiAddictRet.url);
                    // Fixed at 1000 by 1000 pixels whatever the screen size, and centred by
                    // showAtLocation below.
                    final PopupWindow popupWindow = new PopupWindow(view, 1000, 1000);
                    popupWindow.setTouchable(true);
                    // Touches outside the popup do not dismiss it, so, as with the dialogs, only
                    // the close button resets the flag.
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (modal == 1) {
                                SDKUser.getInstance().exitApp();
                            }
                            popupWindow.dismiss();
                            changeExecuteState(false);
                        }
                    });
                    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                    YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
                } else {
                    // 正在处理antiAddictRet，忽略后续请求
                }
                break;
            // Unknown types leave the flag untouched and report nothing to YSDK.
            default:
                // 未定义逻辑
                break;
        }
    }

    private static void changeExecuteState(boolean state) {
        mAntiAddictExecuteState = state;
    }

    @Override
    public void onWindowClose() {
        SDKLog.d("YSDK_AntiAddiction", "onWindowClose");
    }
    
     
    /******以下为userListener回调*********/

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        SDKLog.d(TAG, "called");
        SDKLog.d(TAG, "ret.flag" + ret.flag);
        SDKLog.d(TAG, ret.toString());

        // Stored before the switch so loginVerify can read it; each notification, failures
        // included, replaces the previous result.
        SDKUserManager.getInstance().setRet(ret);
        int flag = ret.flag;
        switch (flag) {
            case 0:
                // Already logged in means no new verification request, but the anti-addiction game
                // start below is still signalled for every flag 0.
                if (!SDKUser.getInstance().isLogin()){
                    SDKLog.d(TAG, "eFlag.Succ");
                    SDKUser.getInstance().loginVerify();
                }

                YSDKApi.setAntiAddictGameStart();

                break;
            case 3105://   崩溃引导重启
                // Logs out of YSDK and asks the host to reload with 801; SDKUser's own state is
                // not cleared here.
                YSDKApi.logout();
                SDKCentral.makeCallBack(801, "reload");
                break;
            // Flags 3101 and 3103 are only logged; no callback reaches the host.
            case 3101:
                SDKLog.d("YSDK_AntiAddiction", "Login_NeedRegisterRealName");

                break;
            case 3103:
                SDKLog.d("YSDK_AntiAddiction", "Login_NeedRegisterRealName");
                break;
            default:
                break;
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet userRelationRet) {

    }

    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {

    }
}
