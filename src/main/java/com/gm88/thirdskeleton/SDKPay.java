/*
 * Runs a purchase for the game in two stages. pay checks login and posts the order details to the
 * API server, and the server's reply decides whether the payment is settled from that reply or
 * handed to YSDKApi.recharge. A successful recharge is reported to the game at once and then sent
 * back to the server with a pay_succ flag. Outcomes reach the game through SDKCentral.makeCallBack
 * as 400 for success, 401 for failure and 402 for cancel.
 */
package com.gm88.thirdskeleton;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmcore.SDKPayInfoBean;
import com.gm88.gmcore.core.ISDKPay;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDKPay implements ISDKPay
{

    /**
     * Multiplier that turns the price string into the amount passed to recharge.
     */
    private static final int RATIO = 10;

    private static final String TAG = SDKPay.class.toString();
    private static final String URL_PAY_CALLBACK = "/gss/payment/callback";//回调服务器接口
    /**
     * Holds the order_id from the latest server reply and is overwritten by each reply.
     */
    private String mOrderId = "";

    private static SDKPay mInstance;

    private SDKPay()
    {
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    protected static SDKPay getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new SDKPay();
        }

        return mInstance;
    }

    @Override
    public void pay(SDKPayInfoBean pay)
    {
        // Without a login the user only sees a toast, and no callback is sent to the game.
        if (!SDKUser.getInstance().isLogin())
        {
            ToastHelper.toast(SDKCentral.getActivity(), "请先登录");
            SDKLog.w(TAG, "user is not login ...");
            return;
        }
        SDKLog.d(TAG, "do pay");

        getOrderID(pay);
    }

    /**
     * 获取订单ID
     */
    private void getOrderID(final SDKPayInfoBean payInfo) {
        UserLoginRet ret = SDKUserManager.getInstance().getRet();
        // platform decides the account kind: ePlatform.QQ sends opentype qq with the pay token,
        // and any other platform sends wx with the access token.
        int platform = ret.platform;

        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "order.pay_from_ysdk");
        map.put("token", SDKUser.getInstance().getUserInfo().getAccessToken());
        map.put("type", "app");//固定类型
        map.put("opentype", platform == ePlatform.QQ.val() ? "qq" : "wx");
        map.put("openid", ret.open_id);
        map.put("openkey", platform == ePlatform.QQ.val() ? ret.getPayToken() : ret.getAccessToken());
        map.put("coins", payInfo.getProductPrice());
        map.put("game_id", SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppId());
        map.put("serverid", payInfo.getZoneId());
        map.put("roleid", payInfo.getRoleId());
        map.put("item_name", payInfo.getProductName());
        map.put("developerinfo", payInfo.getGameReceipts());
        map.put("pf", ret.pf);
        map.put("pf_key", ret.pf_key);
        map.put("promote", SDKConfigManager.getInstance(SDKCentral.getActivity()).getChannelId());
        // The game's EXT value is sent as notify_url; callServer does not send this field.
        map.put("notify_url", payInfo.getEXT());

        UCommUtil.testMapInfo(map);

        //请求服务器获取订单ID
        String baseUrl = SDKConfigManager.getInstance(SDKCentral.getActivity()).getApiUrl();
        SDKLog.d(TAG, baseUrl);

        HttpInvoker request = new HttpInvoker();
        request.postAsync(baseUrl, map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {

                try {
                    SDKLog.d(TAG, "get order info:" + result);
                    JSONObject resultObject = new JSONObject(result);

                    // A false status hands the purchase to startPay. A true status settles it
                    // here, without calling recharge.
                    if (!resultObject.getBoolean("status")) {
                        startPay(payInfo);
                        return;
                    }

                    // A reply without order_id gives "", which is not "0", so it counts as success
                    // and yields 400. With order_id "0", a non-empty message is opened in
                    // WebViewActivity and no callback is sent. With order_id "0" and no message,
                    // the game gets 401.
                    mOrderId = resultObject.has("order_id") ? resultObject.getString("order_id"): "";
                    if ("0".equals(mOrderId)) {//支付失败
                        String message = "";
                        if (resultObject.has("message")) {
                            message=resultObject.getString("message");
                        }
                        if (!TextUtils.isEmpty(message)) {//打开H5页面
                            WebViewActivity.startH5(SDKCentral.getActivity(), message);
                        } else {
                            SDKLog.w(TAG, "orderid :" + mOrderId + "    message is null:" + message);
                            SDKCentral.makeCallBack(401, "pay failed, order_id is " + mOrderId + "   and message is null:" + message);
                        }

                    } else {//支付成功
                        SDKCentral.makeCallBack(400, "pay success");
                    }


                } catch (Exception e) {
                    // JSON errors, including a missing status field, end in 401. So does any
                    // exception thrown by startPay, since it runs inside this try.
                    SDKLog.e(TAG,"get orderId error",e);
                    SDKCentral.makeCallBack(401, "get orderId error");
                }

            }
        });
    }

    /**
     * 应用宝支付
     */
    private void startPay(SDKPayInfoBean payInfo) {
        String zoneId = payInfo.getZoneId();
        String productPrice = payInfo.getProductPrice();

        // Example: price "6" gives 60, and price "0.99" gives 9.9, which the cast truncates to 9.
        // A price that is not a number throws here, and the response handler turns that into 401.
        int money = (int) (Double.valueOf(productPrice)*RATIO);

        // The named drawable is decoded and re-encoded as PNG bytes, which are passed to recharge
        // as the app resource image.
        int resId = SDKCentral.getActivity().getResources().getIdentifier("com_tencent_ysdk_icon_admin_apply_bg", "drawable", SDKCentral.getActivity().getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(SDKCentral.getActivity().getResources(), resId);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] appResData = baos.toByteArray();
        SDKLog.d(TAG, "appResData:" + appResData);
        String gameReceipts = payInfo.getGameReceipts();
        SDKLog.d(TAG, "zoneId:" + zoneId + "    amount:" + money + "  iscanChange:" + false + "   ysdkExt:" + gameReceipts);
        // The arguments are the zone id, the amount as a string, false for whether the amount can
        // be changed, the image bytes, and the game receipts as extra data.
        YSDKApi.recharge(zoneId, "" + money, false, appResData, gameReceipts, new PayListener() {
            @Override
            public void OnPayNotify(PayRet ret) {

                SDKLog.d(TAG, "支付结果完成   " + ret.ret + "-----" + ret.payState);
                // When ret is 0, payState 0 is success, 1 is cancel, 2 is failure, and -1 is an
                // unknown result treated as failure. Any other payState sends no callback.
                if (ret.ret == 0) {
                    switch (ret.payState) {
                        case 0:
                            SDKLog.d(TAG, "用户支付成功，支付金额" + ret.realSaveNum + ";使用渠道：" + ret.payChannel
                                    + ";发货状态：" + ret.provideState + ";业务类型：" + ret.extendInfo
                                    + ";建议查询余额：" + ret.toString());

                            // The game gets 400 before the server is told, and the outcome of the
                            // server notice never changes that result.
                            SDKCentral.makeCallBack(400, "pay succ");

                            callServer(payInfo);//支付成功之后，通知服务器
                            break;
                        case 1:
                            SDKLog.d(TAG, "用户取消支付：" + ret.toString());

                            SDKCentral.makeCallBack(402, "pay cancel");
                            break;
                        case 2:
                            SDKLog.d(TAG, "支付异常" + ret.toString());

                            SDKCentral.makeCallBack(401, "pay failed...");

                            break;
                        case -1:
                            SDKLog.d(TAG, "用户支付结果未知，建议查询余额：" + ret.toString());
                            SDKCentral.makeCallBack(401, "pay result unknown...need to check!!!");
                            break;

                    }
                } else {
                    // When ret is non-zero, flag 4001 is a cancel, 4002 is a parameter error, and
                    // every other flag is a failure.
                    switch (ret.flag) {
                        case 4002:
                            SDKLog.d(TAG, "支付失败，参数错误" + ret.toString());

                            SDKCentral.makeCallBack(401, "pay failed...pay params error...");
                            break;
                        case 4001:
                            SDKLog.d(TAG, "用户取消支付：" + ret.toString());

                            SDKCentral.makeCallBack(402, "pay cancel");
                            break;
                        default:
                            SDKLog.d(TAG, "支付异常" + ret.toString());
                            SDKCentral.makeCallBack(401, "pay failed...");
                            break;
                    }

                }

            }
        });
    }

    /**
     * 通知服务器支付成功
     */
    private void callServer(final SDKPayInfoBean payInfo) {

        // Sends the same order fields as getOrderID, without notify_url and with pay_succ set to
        // "true". The reply and any network error are only logged, and a lost notice is not
        // retried.
        UserLoginRet ret = SDKUserManager.getInstance().getRet();
        int platform = ret.platform;

        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "order.pay_from_ysdk");
        map.put("token", SDKUser.getInstance().getUserInfo().getAccessToken());
        map.put("type", "app");//固定类型
        map.put("opentype", platform == ePlatform.QQ.val() ? "qq" : "wx");
        map.put("openid", ret.open_id);
        map.put("openkey", platform == ePlatform.QQ.val() ? ret.getPayToken() : ret.getAccessToken());
        map.put("coins", payInfo.getProductPrice());
        map.put("game_id", SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppId());
        map.put("serverid", payInfo.getZoneId());
        map.put("roleid", payInfo.getRoleId());
        map.put("item_name", payInfo.getProductName());
        map.put("developerinfo", payInfo.getGameReceipts());
        map.put("pf", ret.pf);
        map.put("pf_key", ret.pf_key);
        map.put("pay_succ", "true");//支付结果通知
        map.put("promote", SDKConfigManager.getInstance(SDKCentral.getActivity()).getChannelId());

        UCommUtil.testMapInfo(map);

        //通知服务器支付结果
        String baseUrl = SDKConfigManager.getInstance(SDKCentral.getActivity()).getApiUrl();
        SDKLog.d(TAG, baseUrl);

        HttpInvoker request = new HttpInvoker();
        request.postAsync(baseUrl, map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                //不做处理
                SDKLog.d(TAG, "call server result:" + result);
            }

            @Override
            public void onNetworkError() {
                SDKLog.e(TAG, "netWork is wrong !!!");
            }
        });
    }

}
