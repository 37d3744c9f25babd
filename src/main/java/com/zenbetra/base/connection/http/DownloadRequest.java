/*
 * Downloads a URL with a Volley GET, stores the whole reply body at a given file path, and hands
 * that path to the listener instead of the content. Volley calls parseNetworkResponse on its
 * network thread, which writes the file, and later calls deliverResponse on its delivery thread.
 */
package com.zenbetra.base.connection.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Volley GET that writes the reply body to a file and delivers the file's path.
 */
public class DownloadRequest extends Request<String> {

    private final String filePath;
    private final Response.Listener<String> listener;

    public DownloadRequest(String url, String filePath, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.filePath = filePath;
        this.listener = listener;
        // Caching is off, so each request fetches again and the file is always written from a
        // fresh reply.
        setShouldCache(false);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        File file = new File(filePath);
        FileOutputStream out = null;
        try {
            // Without append mode, an existing file at this path is truncated and replaced.
            out = new FileOutputStream(file);
            out.write(response.data);
            out.flush();
            return Response.success(filePath, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            // A partly written file is removed, so a failed write leaves nothing at the path.
            file.delete();
            return Response.error(new VolleyError(e));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
