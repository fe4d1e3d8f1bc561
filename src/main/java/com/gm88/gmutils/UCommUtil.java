/*
 * Static helpers shared across the SDK: empty checks, the app's version from PackageManager,
 * lower-case MD5 hex, random tokens, URL query building, resource lookup by name and screen
 * orientation. buildUrl and buildQuery produce the encoded pairs that HttpInvoker sends as a GET
 * query or a POST body, and md5 is the digest the tests use to check signed requests.
 */
package com.gm88.gmutils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.gm88.gmanalytics.GmAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

public class UCommUtil {
    private static final String TAG = UCommUtil.class.getName();
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean isStrEmpty(String str) {
        // Only null and length 0 count as empty; "  " is not empty.
        return str == null || str.length() == 0;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            SDKLog.e(TAG, "getVersionName error", e);
            // On failure the name falls back to "" and the code to 0, so callers never get null
            // here.
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            SDKLog.e(TAG, "getVersionCode error", e);
            return 0;
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String str) {
        try {
            // str must not be null. MD5 is always available on Java platforms, which is why the
            // checked exception is rethrown unchecked.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 so that %02x always prints two
                // digits: byte -1 gives "ff", byte 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * length letters and digits, picked at random.
     */
    public static String getRandomStr(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each char is drawn uniformly from the 62 letters and digits using SecureRandom; a
            // length of 0 or less gives "".
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * url?k=v&amp;k2=v2 with keys and values URL-encoded; the url alone for a null or empty map.
     */
    public static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        return url + "?" + buildQuery(params);
    }

    public static String buildQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Writes & before every pair except the first. Pairs follow the map's iteration
                // order, so a HashMap can give a different order from one run to the next.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch does not run in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * The id of the named resource in the app's package, 0 when there is none.
     */
    public static int readResources(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static boolean getIsLandScape(Context context) {
        // Only ORIENTATION_LANDSCAPE gives true; portrait and undefined both give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void testMapInfo(Map<String, String> map) {
        GmAnalytics.testMapInfo(map);
    }
}
