/*
 * Helpers for a game SDK's login and payment flow: they turn JSON or map input into an
 * SDKPayInfoBean, build signed request maps for orders and login checks, and copy a login response
 * into the current user info. Signing is shared: sign adds a random nonce to the map and hashes
 * the sorted values plus a secret, so callers put the returned sign into the same map afterwards.
 * The central, user and pay modules are looked up lazily by reflection and held in static fields,
 * and buildOrderParams, buildLoginVerifyParams and handlerLoginResult all rely on those lookups
 * succeeding.
 */
package com.gm88.gmcore;

import android.content.Context;
import android.util.Base64;

import com.gm88.gmcore.core.ISDKCentral;
import com.gm88.gmcore.core.ISDKPay;
import com.gm88.gmcore.core.ISDKUser;
import com.gm88.gmutils.DeviceInfo;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SDKUtil  {

    private static final String TAG = SDKUtil.class.getName();

    /**
     * Filled on the first successful lookup by the getters below; a failed lookup leaves the field
     * null, so the next call tries again.
     */
    private static ISDKCentral mISDKCentral;
    private static ISDKUser mISDKUser;
    private static ISDKPay mISDKPay;

    public static SDKPayInfoBean buildSDKPayInfoBean(String jsonStr) {

        SDKPayInfoBean sdkPayInfoBean = new SDKPayInfoBean();
        // Every key except ext is read with getString, which throws when the key is missing; the
        // chain stops at that setter, the error is logged, and the bean comes back with the
        // earlier fields set and the rest unset, never null.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            sdkPayInfoBean.setProductId(jsonObject.getString("productId"))
                    .setProductName(jsonObject.getString("productName"))
                    .setProductPrice(jsonObject.getString("productPrice"))
                    .setProductCount(jsonObject.getString("productCount"))
                    .setProductDes(jsonObject.getString("productDesc"))
                    .setCoinName(jsonObject.getString("coinName"))
                    .setCoinRate(jsonObject.getString("coinRate"))
                    .setRoleId(jsonObject.getString("roleId"))
                    .setRoleName(jsonObject.getString("roleName"))
                    .setRoleGrade(jsonObject.getString("roleGrade"))
                    .setRoleBalance(jsonObject.getString("roleBalance"))
                    .setVipLevel(jsonObject.getString("vipLevel"))
                    .setPartyName(jsonObject.getString("partyName"))
                    .setZoneId(jsonObject.getString("zoneId"))
                    .setZoneName(jsonObject.getString("zoneName"))
                    .setEXT(jsonObject.has("ext") ? jsonObject.getString("ext") : "")
                    .setGameReceipts(jsonObject.getString("gameReceipts"));
        } catch (Exception e) {
            SDKLog.e(TAG, "pay prepare error!!!", e);
        }

        return sdkPayInfoBean;
    }

    /**
     * Missing keys become null fields, ext included, whereas the JSON variant stores an empty ext;
     * the description is read from the productDesc key.
     */
    public static SDKPayInfoBean buildSDKPayInfoBean(Map<String, String> params) {
        SDKPayInfoBean sdkPayInfoBean = new SDKPayInfoBean();
       sdkPayInfoBean.setProductId(params.get("productId"))
                .setProductName(params.get("productName"))
                .setProductPrice(params.get("productPrice"))
                .setProductCount(params.get("productCount"))
                .setProductDes(params.get("productDesc"))
                .setCoinName(params.get("coinName"))
                .setCoinRate(params.get("coinRate"))
                .setRoleId(params.get("roleId"))
                .setRoleName(params.get("roleName"))
                .setRoleGrade(params.get("roleGrade"))
                .setRoleBalance(params.get("roleBalance"))
                .setVipLevel(params.get("vipLevel"))
                .setPartyName(params.get("partyName"))
                .setZoneId(params.get("zoneId"))
                .setZoneName(params.get("zoneName"))
                .setEXT(params.get("ext"))
                .setGameReceipts(params.get("gameReceipts"));


        return sdkPayInfoBean;
    }

    /**
     * Returns seven order fields plus the nonce added by sign and the sign itself; ts is whole
     * seconds, e.g. 12345678 ms gives "12345". Throws NullPointerException if getSDKCentral cannot
     * load its module.
     */
    public static Map<String, String> buildOrderParams(SDKPayInfoBean sdkPayInfoBean, String appKey){
        Map<String, String> map = new HashMap<String, String>();
        String appId = SDKUtil.getSDKCentral().getAppId();
        String userId = SDKUtil.getSDKCentral().getUserId();
        String ts =  (System.currentTimeMillis()/1000) + "";
        map.put("game_receipts", sdkPayInfoBean.getGameReceipts());
        map.put("gss_appid", appId);
        map.put("gss_uid", userId);
        map.put("item_id", sdkPayInfoBean.getProductId());
        map.put("item_price", sdkPayInfoBean.getProductPrice());
        map.put("item_name", sdkPayInfoBean.getProductName());
        map.put("ts", ts);

        String sign = sign(map, appKey);

        map.put("sign", sign);

        return map;
    }

    /**
     * Copies userid and username onto the user module's info, and thirdid from extra, which is
     * itself a JSON string parsed a second time, as the uid. A missing key or unparsable extra is
     * logged and leaves the fields already set.
     */
    public static void handlerLoginResult(JSONObject info) {
        try {
            SDKLog.d(TAG, "handlerLoginResult... ");
            SDKUserInfo userInfo = SDKUtil.getSDKUser().getUserInfo();
            if (userInfo == null) {
                userInfo = new SDKUserInfo();
            }
            userInfo.setAccount(info.getString("userid"));
            userInfo.setUserName(info.getString("username"));
            if (info.has("extra")) {
                String extra = info.getString("extra");
                JSONObject extjson = new JSONObject(extra);
                if (extjson.has("thirdid"))
                    userInfo.setUid(extjson.getString("thirdid"));
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "json error", e);
        }
    }

    /**
     * Fills the caller's map in place; sign is computed last because it covers every entry present
     * at that moment.
     */
    public static void buildLoginVerifyParams(Map<String, String> params, String secret, Context context){
        String ts =  String.valueOf(System.currentTimeMillis() / 1000);

        params.put("gss_appid", SDKUtil.getSDKCentral().getAppId());
        params.put("deviceid", DeviceInfo.getDeviceId(context));
        params.put("ts", ts);

        String sign = SDKUtil.sign(params, secret);

        params.put("sign", sign);
    }

    /**
     * Base64.DEFAULT wraps lines and ends with a newline, so the regex strips those breaks to give
     * one unbroken string; any failure returns the empty string.
     */
    public static String getValidateInfo(Map<String, String> info){
        String validateInfo = "";
        try {
            JSONObject object = new JSONObject();
            for (String key: info.keySet()){
                object.put(key, info.get(key));
            }
            validateInfo = Base64.encodeToString(object.toString().getBytes(), Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");
        } catch (Exception e) {
            SDKLog.e(TAG, "json error", e);
        }
        return validateInfo;
    }

    public static void handlerSDKLoginFailed(){

    }

    public static void handlerSDKLoginCancel(){

    }

    /**
     * Adds a 10-character nonce to the caller's map, sorts keys in natural String order and
     * concatenates only the values, with no separators, then appends secret and hashes with MD5.
     * Example: {b=2, a=1} plus nonce N hashes "12" + N + secret. A null value is appended as
     * "null", and any sign entry already in the map would be hashed too.
     */
    public static String sign(Map<String, String> params, String secret){
        params.put("nonce", UCommUtil.getRandomStr(10));
        List<String> paramsNames = new ArrayList<String>();
        paramsNames.addAll(params.keySet());
        Collections.sort(paramsNames);

        StringBuffer sb = new StringBuffer();
        for (String name: paramsNames){
            sb.append(params.get(name));
        }

        return UCommUtil.md5(sb.append(secret).toString());
    }

    /**
     * Loads the central module singleton by reflection.
     * @return
     */
    public static ISDKCentral getSDKCentral(){
        // invoke is given the Class as receiver, which a static getInstance ignores; any failure
        // is logged and null is returned.
        if (mISDKCentral == null){
            try {
                Class modelClazz = Class.forName("com.gm88.thirdskeleton.SDKCentral");
                Method instanceMethod = modelClazz.getDeclaredMethod("getInstance");
                mISDKCentral = (ISDKCentral) instanceMethod.invoke(modelClazz);
            } catch (Exception e) {
                SDKLog.e(TAG, "init modle error，" + " model name:" + "com.gm88.thirdskeleton.SDKCentral", e);
            }
        }
        return mISDKCentral;
    }

    /**
     * Same lazy reflective lookup as getSDKCentral for the user module; null on failure, retried
     * on the next call.
     */
    public static ISDKUser getSDKUser(){
        if (mISDKUser == null){
            try {
                Class modelClazz = Class.forName("com.gm88.thirdskeleton.SDKUser");
                Method instanceMethod = modelClazz.getDeclaredMethod("getInstance");
                mISDKUser = (ISDKUser) instanceMethod.invoke(modelClazz);
            } catch (Exception e) {
                SDKLog.e(TAG, "init modle error，" + " model name:" + "com.gm88.thirdskeleton.SDKUser", e);
            }
        }
        return mISDKUser;
    }

    /**
     * Pay module, loaded the same way; null on failure.
     */
    public static ISDKPay getSDKPay(){
        if (mISDKPay == null){
            try {
                Class modelClazz = Class.forName("com.gm88.thirdskeleton.SDKPay");
                Method instanceMethod = modelClazz.getDeclaredMethod("getInstance");
                mISDKPay = (ISDKPay) instanceMethod.invoke(modelClazz);
            } catch (Exception e) {
                SDKLog.e(TAG, "init modle error，" + " model name:" + "com.gm88.thirdskeleton.SDKPay", e);
            }
        }
        return mISDKPay;
    }
}
