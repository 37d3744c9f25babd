/*
 * Abstract callback base for JSON requests. Each constructor builds an MIGsonRequest with this
 * object as both listener and error listener, shows an optional loading dialog, and adds the
 * request to the global queue. Building the object therefore sends the request. A reply with code
 * 0 goes to onSuccess and any other code to onError; a non-empty desc is shown as a toast in both
 * cases. Network failures go to onException, which shows a network error toast unless overridden.
 */
package com.zenbetra.taste.components.rpc.http;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.ui.dialog.LoadingDialog;
import com.zenbetra.taste.util.CommonMethod;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求响应处理
 */
public abstract class SimpleRequest<T> implements Response.Listener<T>, Response.ErrorListener {

    /**
     * Set only when a non-empty dialog message is given, and in that case it needs a non-null
     * activity.
     */
    private LoadingDialog loadingDialog = null;
    private MIGsonRequest<T> request = null;
    private Activity activity = null;

    /**
     * The Map goes through addBody whatever the method, so for GET its entries are not put into
     * the URL, unlike the varargs constructors.
     */
    public SimpleRequest(Type clazz, Activity activity, int method, String url, String dialogMsg,
                         Map<String, String> body) {
        createRequest(clazz, activity, method, url, dialogMsg);
        request.addBody(body);
        TApplication.getRequestQueue().add(request);
    }

    public SimpleRequest(Type clazz, Activity activity, int method, String url, String dialogMsg,
                         String... body) {
        createRequest(clazz, activity, method, url, dialogMsg, body);
        TApplication.getRequestQueue().add(request);
    }

    /**
     * No activity and no message, so no loading dialog is shown for these requests.
     */
    public SimpleRequest(Type clazz, int method, String url, Map<String, String> body) {
        createRequest(clazz, null, method, url, null);
        request.addBody(body);
        TApplication.getRequestQueue().add(request);
    }

    public SimpleRequest(Type clazz, int method, String url, String... body) {
        createRequest(clazz, null, method, url, null, body);
        TApplication.getRequestQueue().add(request);
    }

    /**
     * The varargs body holds key and value pairs in order, so its length is expected to be even.
     */
    private void createRequest(Type classOfT, Activity activity
            , int method, String url, final String loadingMessage, String... body) {
        this.activity = activity;
        if (!TextUtils.isEmpty(loadingMessage)) {
            loadingDialog = new LoadingDialog(activity, loadingMessage);
            // Dismissing the dialog by cancel also cancels the request. The null check covers a
            // cancel arriving before the request is assigned later in this method.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (request != null) {
                        request.cancel();
                    }
                }
            });
            showLoadingDialog();
        }

        if (method == Request.Method.GET) {
            // GET 请求把参数按 key、value 成对拼到 URL 上
            if (body != null && body.length > 0) {
                // Example: url "a/b" with body {"id","7","q","x y"} becomes "a/b?id=7&q=x+y". If
                // the url already has "?", every pair is joined with "&".
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(url);
                if (url.indexOf("?") == -1) {
                    try {
                        for (int i = 0; i < body.length; i += 2) {
                            String sql = i == 0 ? "?" : "&";
                            urlBuilder.append(sql).append(body[i]).append("=")
                                    .append(URLEncoder.encode(body[i + 1], "utf-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        for (int i = 0; i < body.length; i += 2) {
                            urlBuilder.append("&").append(body[i]).append("=").append(URLEncoder.encode(body[i + 1], "utf-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                url = urlBuilder.toString();
            }
            request = new MIGsonRequest<T>(method, url, classOfT, this, this);
        } else {
            request = new MIGsonRequest<T>(method, url, classOfT, this, this);
            if (body != null && body.length > 0) {
                for (int i = 0; i < body.length; i += 2) {
                    request.addBody(body[i], body[i + 1]);
                }
            }
        }
    }

    public abstract void onSuccess(T response);

    /**
     * Default does nothing; override it to react to a non-zero code.
     */
    public void onError(T response) {

    }

    public void onException(VolleyError e) {
        CommonMethod.showToast(R.string.app_net_error);
    }

    public boolean cancel() {
        if (request != null) {
            request.cancel();
        }
        closeDialog();
        // Always returns false, whether or not a request existed.
        return false;
    }

    @Override
    public void onResponse(T response) {
        // The dialog closes before any callback, so subclasses never need to close it themselves.
        closeDialog();
        // T must be an HDData type, since every response is cast to read its code and desc.
        HDData<?> result = (HDData<?>) response;
        if (!TextUtils.isEmpty(result.getDesc())) {
            CommonMethod.showToast(result.getDesc());
        }
        if (result.getCode() == 0) {
            onSuccess(response);
        } else {
            onError(response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        closeDialog();
        onException(error);
    }

    public void showLoadingDialog() {
        if (loadingDialog != null && !loadingDialog.isLoadingShowing()) {
            loadingDialog.showLoading();
        }
    }

    protected void closeDialog() {
        if (loadingDialog != null) {
            loadingDialog.closeLoading();
        }
    }
}
