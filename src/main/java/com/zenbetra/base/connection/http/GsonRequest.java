/*
 * Fetches JSON through Volley and turns it into an object of a type the caller supplies, including
 * generic types built with a TypeToken. Callers fill the header and field maps, and Volley later
 * reads them through getHeaders and getParams. Volley then parses the reply on its network thread
 * in parseNetworkResponse and passes the result to deliverResponse, which forwards it to the
 * listener. A decoding or JSON syntax failure becomes a ParseError for the error listener instead.
 */
package com.zenbetra.base.connection.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose JSON reply is parsed with Gson into the given type. Headers and form
 * fields are collected before the request is queued; the fields are sent as the body of a POST.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * Each request owns its own Gson, so no parser is shared between requests.
     */
    private final Gson gson = new Gson();
    private final Type type;
    private final Response.Listener<T> listener;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> params = new HashMap<>();

    public GsonRequest(String url, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, type, listener, errorListener);
    }

    public GsonRequest(int method, String url, Type type, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.type = type;
        this.listener = listener;
    }

    public void addHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
    }

    public void addBody(Map<String, String> body) {
        if (body != null) {
            params.putAll(body);
        }
    }

    public void addBody(String key, String value) {
        // Putting a key that is already present replaces its earlier value.
        params.put(key, value);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the map itself rather than a copy, so everything added through addHeaders is
        // what Volley sends.
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    /**
     * The reply body as text, in UTF-8.
     */
    protected String getRealString(byte[] data) throws UnsupportedEncodingException {
        // Protected, so a subclass can change how the raw bytes are decoded before Gson sees them.
        return new String(data, "UTF-8");
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = getRealString(response.data);
            T result = gson.fromJson(json, type);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
