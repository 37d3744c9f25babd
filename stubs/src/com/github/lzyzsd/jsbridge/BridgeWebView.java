// Stand-in for jsbridge's com.github.lzyzsd.jsbridge.BridgeWebView: a WebView that talks to the
// page's WebViewJavascriptBridge through the "yy://" protocol. The page queues messages and
// signals "yy://__QUEUE_MESSAGE__/"; the native side fetches the queue with
// WebViewJavascriptBridge._fetchQueue(), which answers "yy://return/_fetchQueue/<json array>".
// Each message holds handlerName, data, callbackId, responseId, responseData. Native answers go to
// the page through WebViewJavascriptBridge._handleMessageFromNative('<json>'). The page side of the
// bridge (BRIDGE_JS) is injected when a page finishes loading.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Only page-initiated calls are served: unlike jsbridge, this stub has no native send, callHandler
 * or setDefaultHandler, so native code can answer the page but never start a call.
 */
public class BridgeWebView extends WebView {
    private static final String TAG = "BridgeWebView";
    static final String YY_RETURN_DATA = "yy://return/";
    static final String YY_OVERRIDE_SCHEMA = "yy://";
    static final String JS_FETCH_QUEUE = "javascript:WebViewJavascriptBridge._fetchQueue();";
    static final String JS_HANDLE_MESSAGE = "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');";
    static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge){return;}"
            + "var f=document.createElement('iframe');f.style.display='none';document.documentElement.appendChild(f);"
            + "var q=[],h={},cbs={},uid=1;"
            + "function doSend(m,cb){if(cb){var id='cb_'+(uid++)+'_'+new Date().getTime();cbs[id]=cb;m.callbackId=id;}"
            + "q.push(m);f.src='yy://__QUEUE_MESSAGE__/';}"
            + "var b=window.WebViewJavascriptBridge={"
            + "init:function(mh){b._messageHandler=mh;},"
            + "registerHandler:function(n,fn){h[n]=fn;},"
            + "callHandler:function(n,d,cb){doSend({handlerName:n,data:d},cb);},"
            + "send:function(d,cb){doSend({data:d},cb);},"
            + "_fetchQueue:function(){var s=JSON.stringify(q);q=[];f.src='yy://return/_fetchQueue/'+encodeURIComponent(s);},"
            + "_handleMessageFromNative:function(j){var m=JSON.parse(j);"
            + "if(m.responseId){var c=cbs[m.responseId];if(c){delete cbs[m.responseId];c(m.responseData);}return;}"
            + "var r=m.callbackId?function(d){doSend({responseId:m.callbackId,responseData:d});}:function(){};"
            + "var fn=m.handlerName?h[m.handlerName]:b._messageHandler;if(fn){fn(m.data,r);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');e.bridge=b;"
            + "document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient());
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /**
     * Runs a bridge script with WebView's own loadUrl, past any subclass override of loadUrl.
     */
    private void runJs(final String js) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.loadUrl(js);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    runJs(js);
                }
            });
        }
    }

    private void dispatchMessage(JSONObject message) {
        String json = message.toString().replace("\\", "\\\\").replace("'", "\\'")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        runJs(String.format(JS_HANDLE_MESSAGE, json));
    }

    private static String getString(JSONObject json, String name) {
        return json.isNull(name) ? null : json.opt(name).toString();
    }

    /**
     * Handles "yy://return/<function>/<data>": the page's answer to a native fetch.
     */
    void handlerReturnData(String url) {
        String rest = url.substring(YY_RETURN_DATA.length());
        int slash = rest.indexOf('/');
        String functionName = slash < 0 ? rest : rest.substring(0, slash);
        String data = slash < 0 ? "" : rest.substring(slash + 1);
        CallBackFunction function = responseCallbacks.remove(functionName);
        if (function != null) {
            function.onCallBack(data);
        }
    }

    /**
     * Asks the page for its queued messages and handles them when they come back.
     */
    void flushMessageQueue() {
        responseCallbacks.put("_fetchQueue", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                JSONArray messages;
                try {
                    messages = new JSONArray(data);
                } catch (JSONException e) {
                    Log.e(TAG, "bad message queue: " + data, e);
                    return;
                }
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.optJSONObject(i);
                    if (message != null) {
                        handleMessage(message);
                    }
                }
            }
        });
        runJs(JS_FETCH_QUEUE);
    }

    private void handleMessage(JSONObject message) {
        String responseId = getString(message, "responseId");
        if (responseId != null && responseId.length() > 0) {
            CallBackFunction function = responseCallbacks.remove(responseId);
            if (function != null) {
                function.onCallBack(getString(message, "responseData"));
            }
            return;
        }
        final String callbackId = getString(message, "callbackId");
        CallBackFunction responseFunction = new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null || callbackId.length() == 0) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException e) {
                    return;
                }
                dispatchMessage(response);
            }
        };
        String handlerName = getString(message, "handlerName");
        // A message without handlerName is dropped here with a warning, where jsbridge hands it to
        // its default handler.
        BridgeHandler handler = handlerName == null ? null : messageHandlers.get(handlerName);
        if (handler != null) {
            handler.handler(getString(message, "data"), responseFunction);
        } else {
            Log.w(TAG, "no handler for " + handlerName);
        }
    }

    /**
     * Inner class in this stub; jsbridge's BridgeWebViewClient is a top-level class whose
     * constructor takes the BridgeWebView.
     */
    public class BridgeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (Exception e) {
                // Already decoded (a caller may decode first) or not encoded: used as it is.
            }
            if (url.startsWith(YY_RETURN_DATA)) {
                handlerReturnData(url);
                return true;
            } else if (url.startsWith(YY_OVERRIDE_SCHEMA)) {
                flushMessageQueue();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bridge script is injected inline here, where jsbridge loads
            // WebViewJavascriptBridge.js from its assets and then sends the messages queued before
            // the page loaded; this stub queues none.
            runJs(BRIDGE_JS);
        }
    }
}
