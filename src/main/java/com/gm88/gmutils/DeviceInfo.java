/*
 * Static helpers that read device facts for the SDK: the ANDROID_ID, the external storage path and
 * a local IPv4 address. The id and the address fall back to "" when the platform gives nothing.
 */
package com.gm88.gmutils;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class DeviceInfo {
    private static final String TAG = DeviceInfo.class.getName();

    /**
     * ANDROID_ID, or "" when the device gives none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getSdPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The first IPv4 address of a network interface that is not loopback, "" when there is none.
     */
    public static String getIPAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, so the
            // first match wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A raw address of 4 bytes is IPv4; 16-byte IPv6 addresses are skipped, as is
                    // loopback such as 127.0.0.1.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // The error is logged and the method goes on to return "".
            SDKLog.e(TAG, "getIPAddress error", e);
        }
        return "";
    }
}
