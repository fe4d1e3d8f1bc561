// Stand-in for the runtime-permission helper library (not served by any registry): its singleton only.
package com.permission.request;

public class RequestPermissions implements IRequestPermissions {
    private static final RequestPermissions INSTANCE = new RequestPermissions();

    public static RequestPermissions getInstance() {
        return INSTANCE;
    }
}
