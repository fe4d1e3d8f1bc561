// Stand-in for the runtime-permission helper library (not served by any registry): its singleton only.
package com.permission.requestresult;

public class RequestPermissionsResultSetApp implements IRequestPermissionsResult {
    private static final RequestPermissionsResultSetApp INSTANCE = new RequestPermissionsResultSetApp();

    public static RequestPermissionsResultSetApp getInstance() {
        return INSTANCE;
    }
}
