/*
 * Default IHttpRequestCallback: onResponse forwards to onSuccess, onError and onSuccess do
 * nothing, and onFail logs its message. Subclasses override whichever outcomes they need.
 */
package com.tencent.tmgp.xmjgm1;

import android.util.Log;

public class HttpRequestCallback implements IHttpRequestCallback {
    private static final String TAG = HttpRequestCallback.class.getName();


    @Override
    public void onError(String result) {

    }

    @Override
    public void onResponse(String result) {
        onSuccess(result);
    }

    @Override
    public void onSuccess(String result) {

    }

    @Override
    public void onFail(String err) {
        // A null error is ignored rather than logged.
        if(err == null){
            return;
        }
        Log.d(TAG, "[onFail...]"+err);
    }
}
