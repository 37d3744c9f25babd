/*
 * Performs a GET on the calling thread with HttpURLConnection and returns the reply body as text.
 * Every failure becomes a null result that is logged under the class tag. The connection is
 * opened, configured, checked for status 200, read fully into memory and disconnected in the
 * finally block.
 */
package com.zenbetra.base.connection.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP calls for background threads.
 */
public class SyncHttpUtil {

    private static final String TAG = "SyncHttpUtil";
    /**
     * Fifteen seconds, applied separately to connecting and to waiting for data on each read.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * GETs the url with the given headers and returns the body as UTF-8 text, or null when the
     * request fails or the status is not 200.
     */
    public static String executeHttpGet(String url, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            // A URL that is not http or https opens a different connection type; the cast then
            // throws, and the catch returns null.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "GET " + url + " status " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "GET " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the non-200 return, so the connection is released.
                connection.disconnect();
            }
        }
    }
}
