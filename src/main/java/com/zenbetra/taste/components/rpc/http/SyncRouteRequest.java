/*
 * Fetches the route configuration, sending the stored configVersion. There are two paths:
 * request() blocks and returns the HDRoute, while getGsonRequest() builds a Volley request for the
 * caller to queue. Both hand code-0 replies to dealWithRoute. It updates ConfigManager, saves the
 * new configVersion and points UrlManager's REST server address at the returned ip and port.
 */
package com.zenbetra.taste.components.rpc.http;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.base.connection.http.SyncHttpUtil;
import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDRestServer;
import com.zenbetra.taste.components.rpc.http.model.HDRoute;
import com.zenbetra.taste.components.rpc.http.model.HDUpdate;
import com.zenbetra.taste.components.rpc.http.model.HTTPResponseNotify;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 同步HTTP请求
 */
public class SyncRouteRequest {
    private final static String TAG = "SyncRouteRequest";

    public static HDRoute request() {
        String key = "configVersion";
        // The stored version is converted to a string and passed to getRouteUrl, so each fetch
        // reports the last saved configVersion.
        String url = UrlManager.getRouteUrl("" + TSharedPreferences.getDataVersion(TApplication.getContext(), key));
        // Waits for executeHttpGet to return; a null body skips parsing and the method returns
        // null.
        String jsonResult = SyncHttpUtil.executeHttpGet(url, UrlManager.getDefaultHttpHeader());
        HDData<HDRoute> result = null;
        if (jsonResult != null) {
            try {
                Gson gson = new Gson();
                Type clazz = new TypeToken<HDData<HDRoute>>() {
                }.getType();
                result = gson.fromJson(jsonResult, clazz);
                // For a non-zero code, the route is not applied and null is returned. Unlike
                // MIGsonRequest, codes other than the update code post the raw JSON string as
                // data.
                if (result != null && result.getCode() != 0) {
                    HTTPResponseNotify data = new HTTPResponseNotify(result.getCode());
                    if (result.getCode() == HTTPResponseNotify.UPDATE_NOTIFY) {
                        Type oClazz = new TypeToken<HDData<HDUpdate>>() {
                        }.getType();
                        HDData<HDUpdate> oUpdate = (HDData<HDUpdate>) gson.fromJson(jsonResult, oClazz);
                        data.setData(oUpdate.getData());
                    } else {
                        data.setData(jsonResult);
                    }

                    TApplication.getEventBus().post(data);

                    return null;
                }

                // Gson returns null for empty input, so this guard skips applying the route in
                // that case.
                if (result != null) {
                    dealWithRoute(result);
                }
            } catch (Exception e) {
                // A failure inside dealWithRoute still leaves result set, so the route data is
                // returned even though applying it stopped partway.
                Log.e(TAG, "route error: " + jsonResult);
                e.printStackTrace();
            }
        }

        return (result == null) ? null : result.getData();
    }

    public static MIGsonRequest<HDData<HDRoute>> getGsonRequest() {
        Type classOfT = new TypeToken<HDData<HDRoute>>() {
        }.getType();
        String key = "configVersion";
        String url = UrlManager.getRouteUrl("" + TSharedPreferences.getDataVersion(TApplication.getContext(), key));
        // The request is not queued here. Non-zero codes are already posted by MIGsonRequest's
        // interception, so this listener only applies code-0 replies.
        MIGsonRequest<HDData<HDRoute>> request = new MIGsonRequest<HDData<HDRoute>>(
                url, classOfT, new Response.Listener<HDData<HDRoute>>() {

            @Override
            public void onResponse(HDData<HDRoute> response) {
                // 同步配置
                if (response.getCode() == 0) {
                    dealWithRoute(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        return request;
    }

    private static void dealWithRoute(HDData<HDRoute> result) {
        // Config is applied before the code check; the shown callers pass only code-0 results.
        if (result.getData().getConfig() != null) {
            ConfigManager.get().update(result.getData().getConfig());
        }
        if (result.getCode() == 0) {
            HDRoute route = result.getData();

            String key = "configVersion";
            // Saving the new version makes the next route URL carry it.
            TSharedPreferences.setDataVersion(TApplication.getContext(), key,
                    route.getConfigVersion());

            HDRestServer server = route.getRestserver();
            if (server != null) {
                // Builds a plain HTTP address from ip and port with no trailing slash; when no
                // server is given, the previous address stays.
                String address = "http://" + server.getIp() + ":" + server.getPort();
                UrlManager.setRestServerAddress(address);
            }
        }
    }

}
