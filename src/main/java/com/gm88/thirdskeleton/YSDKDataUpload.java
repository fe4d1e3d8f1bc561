/*
 * Reports an app conversion event over HTTP POST. getParams gathers a hashed device id, the
 * current time in seconds, the client IP and a signature, and uploadData posts them to the fixed
 * url and logs the reply. mixStringAndMd5 builds the signature by joining fixed key=value pairs
 * with & in alphabetical key order and taking the MD5 of the result. test only computes that
 * signature.
 */
package com.gm88.thirdskeleton;

import android.content.Context;

import com.gm88.gmutils.DeviceInfo;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class YSDKDataUpload {

    public static final String url = "https://t.gdt.qq.com/conv/app/YOUR_APP_ID/conv";
    public static final String appid = "YOUR_APP_ID";
    public static final String adv_id = "YOUR_ADVERTISER_ID";//广告主id
    private final static String TAG = YSDKDataUpload.class.getName();
    private static final String click_id = "";//点击广告后,回调中的click_id字段
    private static final String conv_type = "40";//广告转化行为
    private static final String sign_key = "YOUR_SIGN_KEY";//为app移动分析API注册用户分配的签名密钥sign_key。
    private static final String conv_time = "";//转化行为的发生时间
    private static final String client_ip = "";//用户端ip
    private static final String app_type = "ANDROID";//app所属操作系统类型：ios ：苹果应用 android ：安卓应用
    private static final String v = "gdt"; //版本号
    private static final String muid = "";//用户设备唯一ID的MD5值

    public static void test(Context context) {
        mixStringAndMd5(context);
    }

    public static void uploadData(Context context) {
        Map<String, String> params = getParams(context);

        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl(url, params));
        HttpInvoker httpInvoker = new HttpInvoker();
        // The reply's ret and msg are parsed, but any parse error is caught without a callback or
        // retry.
        httpInvoker.postAsync(url, params, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String response) {
                try {
                    SDKLog.d(TAG, "result：" + response);
                    JSONObject resultObj = new JSONObject(response);

                    String ret = resultObj.getString("ret"); //返回码
                    String msg = resultObj.getString("msg"); //返回信息

                } catch (Exception e) {

                }
            }
        });
    }

    private static Map<String, String> getParams(Context context) {

        // 用户设备唯一ID的MD5值, of the lowercased id as mixStringAndMd5 signs it
        String muid = UCommUtil.md5(DeviceInfo.getDeviceId(context).toLowerCase());
        // 转化行为的发生时间
        String conv_time = String.valueOf(System.currentTimeMillis() / 1000);
        String clientIp = DeviceInfo.getIPAddress(context);
        // The signature reads the IP, device id and clock again on its own, so its conv_time can
        // be one second later than the conv_time sent if a second boundary passes between the two
        // reads.
        String encstr = mixStringAndMd5(context);

        //构造请求参数列表
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("muid", muid);
        paramsMap.put("conv_time", conv_time);
        paramsMap.put("client_ip", clientIp);
        paramsMap.put("encstr", encstr);
        paramsMap.put("encver", "1.0");
        paramsMap.put("advertiser_id", adv_id);
        paramsMap.put("app_type", app_type);
        paramsMap.put("conv_type", conv_type);
        paramsMap.put("v", v);

        UCommUtil.testMapInfo(paramsMap);

        return paramsMap;
    }

    public static String mixStringAndMd5(Context context) {
        String client_ip = DeviceInfo.getIPAddress(context);
        String muid = UCommUtil.md5(DeviceInfo.getDeviceId(context).toLowerCase());
        String conv_time = String.valueOf(System.currentTimeMillis() / 1000);//转化行为的发生时间
        String encStr = "";
        StringBuilder sb = new StringBuilder();
        // The order of these appends is the signed order: app_type, click_id, client_ip,
        // conv_time, muid, sign_key. Only the last pair has no trailing &.
        sb.append("app_type").append("=").append(app_type).append("&");
        sb.append("click_id").append("=").append(click_id).append("&");
        sb.append("client_ip").append("=").append(client_ip).append("&");
        sb.append("conv_time").append("=").append(conv_time).append("&");
        sb.append("muid").append("=").append(muid).append("&");
        sb.append("sign_key").append("=").append(sign_key);
        //因为muid和sign按照字典序排列，会跟在client_ip后面
        encStr = sb.toString();
        // The MD5 of the whole joined string is returned and sent as encstr.
        String md5 = UCommUtil.md5(encStr);
        SDKLog.e(TAG, "参数拼接  md5 " + md5);

        return md5;
    }

}
