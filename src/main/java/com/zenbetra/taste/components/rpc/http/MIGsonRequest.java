/*
 * Volley request that builds on the Gson-based GsonRequest and sends the default HTTP headers from
 * UrlManager. Before normal parsing, every raw response is read once as a generic HDData wrapper.
 * Its result code is then posted on the app event bus as an HTTPResponseNotify, so listeners see
 * server notices no matter which screen sent the request.
 */
package com.zenbetra.taste.components.rpc.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.zenbetra.base.connection.http.GsonRequest;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDUpdate;
import com.zenbetra.taste.components.rpc.http.model.HTTPResponseNotify;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Volley基于GSON的Request
 */
public class MIGsonRequest<T> extends GsonRequest<T> {

    public MIGsonRequest(String url, Type clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, clazz, listener, errorListener);
        // Headers are added after the superclass constructor in both constructors, so every
        // request carries them.
        addHeaders(UrlManager.getDefaultHttpHeader());
    }

    public MIGsonRequest(int method, String url, Type clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, clazz, listener, errorListener);
        addHeaders(UrlManager.getDefaultHttpHeader());
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Interception runs first and swallows its own errors, so the normal parse still happens
        // even when the inspection fails.
        this.intercept(response);
        return super.parseNetworkResponse(response);
    }

    private void intercept(NetworkResponse networkResponse) {
        Gson gson = new Gson();
        HDData<?> result = null;
        try {
            String jsonString = getRealString(networkResponse.data);

            // This first parse only needs the code; the data is left to Gson as untyped maps or
            // lists.
            Type baseObjType = new TypeToken<HDData<?>>() {
            }.getType();
            result = gson.fromJson(jsonString, baseObjType);

            // The event is built and posted for code 0 too, just without any data set.
            HTTPResponseNotify data = new HTTPResponseNotify(result.getCode());

            if (result.getCode() != 0) {
                // The update code needs typed data, so the same JSON is parsed a second time as
                // HDData of HDUpdate.
                if (result.getCode() == HTTPResponseNotify.UPDATE_NOTIFY) {
                    Type onlyUpdateObjType = new TypeToken<HDData<HDUpdate>>() {
                    }.getType();
                    HDData<HDUpdate> oUpdate = (HDData<HDUpdate>) gson.fromJson(jsonString, onlyUpdateObjType);
                    data.setData(oUpdate.getData());
                } else {
                    data.setData(result.getData());
                }
            }

            TApplication.getEventBus().post(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
