/*
 * Four string-valued outcome callbacks; GmHttpManager reports only through onSuccess and onFail.
 */
package com.tencent.tmgp.xmjgm1;

public interface IHttpRequestCallback {

    void onError(String result);
    void onResponse(String result);
    void onSuccess(String result);
    void onFail(String err);
}
