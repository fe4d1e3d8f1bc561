/*
 * getAsync folds the params into the URL and postAsync encodes them as a form body; both then go
 * through request, which starts a new thread for each call, runs send there and posts the outcome
 * to the main looper. send returns the body only for status 200 and throws otherwise, and any
 * IOException reaches the listener as onNetworkError. Each call opens and disconnects its own
 * connection, and calls share no state.
 */
package com.gm88.gmutils.http;

import android.os.Handler;
import android.os.Looper;

import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP calls on a worker thread; the answer reaches the listener on the main looper.
 */
public class HttpInvoker {
    private static final String TAG = HttpInvoker.class.getName();
    /**
     * 15 000 ms, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * Subclasses implement OnResponse. onNetworkError by default passes a fixed error text to
     * OnResponse, so a subclass has to override it to tell a failure apart from a real body.
     */
    public abstract static class OnResponsetListener {
        public abstract void OnResponse(String response);

        public void onNetworkError() {
            OnResponse("网络请求数据失败");
        }
    }

    /**
     * GET with params (may be null) as the query.
     */
    public void getAsync(final String url, final Map<String, String> params, final OnResponsetListener listener) {
        request(UCommUtil.buildUrl(url, params), null, listener);
    }

    /**
     * POST with params as a form body.
     */
    public void postAsync(final String url, final Map<String, String> params, final OnResponsetListener listener) {
        // params must not be null here, because buildQuery iterates it directly. An empty map
        // sends an empty body, and that request is still a POST.
        request(url, UCommUtil.buildQuery(params), listener);
    }

    private void request(final String url, final String form, final OnResponsetListener listener) {
        // Bound to the main looper whatever thread calls request, so the listener always runs on
        // the UI thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A plain thread for each request, with no pool and no limit on how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    response = send(url, form);
                } catch (IOException e) {
                    SDKLog.e(TAG, "request failed: " + url, e);
                }
                // Copied into a final local so the inner Runnable can capture it.
                final String result = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // null means send threw. A 200 with an empty body still reaches
                        // OnResponse, as "".
                        if (result == null) {
                            listener.onNetworkError();
                        } else {
                            listener.OnResponse(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static String send(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A null form leaves the default GET; any form, even "", switches the request to POST
            // with a body.
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200, including other 2xx codes, becomes an IOException and so
            // ends in onNetworkError.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int length;
                // Reads in 4 KB chunks until the end of the stream. The whole body is held in
                // memory and decoded as UTF-8 whatever charset the server declares.
                while ((length = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, length);
                }
                return new String(bos.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs after success and failure alike, so no connection is left open.
            conn.disconnect();
        }
    }
}
