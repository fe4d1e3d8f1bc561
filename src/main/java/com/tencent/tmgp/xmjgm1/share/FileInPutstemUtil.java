package com.tencent.tmgp.xmjgm1.share;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helper for fetching a remote image as raw bytes; it does network I/O, so it must be called off
 * the main thread.
 */
public class FileInPutstemUtil {
    public static byte[] getImage(String path) throws Exception {
        //获得连接
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            //设置超时为5秒
            conn.setConnectTimeout(5 * 1000);
            //设置请求方式为get
            conn.setRequestMethod("GET");
            //获得连接的输入流
            InputStream inputStream = conn.getInputStream();
            // The input stream is opened before the status is checked; any status other than 200
            // returns null, and the connection is let go either way.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return readStream(inputStream);
            }
            return null;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reads until end of stream in 1024-byte chunks and closes the input stream, so the caller
     * cannot reuse it.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        while ((length = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, length);
        }
        bos.close();
        inputStream.close();
        return bos.toByteArray();
    }
}
