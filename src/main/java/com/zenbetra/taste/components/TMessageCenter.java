/*
 * Turns HTTP response notifications from the application event bus into navigation. An expired
 * token calls TApplication.quit(false) and then opens login, an update notice opens an alert with
 * the update's URL and feature text, and a need-login notice opens login without quitting.
 * Building an instance is what subscribes it, and other codes are ignored.
 */
package com.zenbetra.taste.components;

import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.components.rpc.http.model.HDUpdate;
import com.zenbetra.taste.components.rpc.http.model.HTTPResponseNotify;

/**
 * 消息中心
 */
@SuppressWarnings("unused")
public class TMessageCenter {

    public TMessageCenter() {
        // Subscribe to event bus.
        TApplication.getEventBus().register(this);
    }

    public void onEventMainThread(HTTPResponseNotify notification) {
        if (notification.getCode() == HTTPResponseNotify.TOKEN_EXPIRED) {
            TApplication.quit(false);
            TActivityNavigation.startLoginActivity(TApplication.getContext(), -1);
        } else if (HTTPResponseNotify.UPDATE_NOTIFY == notification.getCode()) {
            try {
                // The cast is inside the try, so data of another type is printed rather than
                // thrown; null data shows nothing.
                HDUpdate data = (HDUpdate) notification.getData();
                if (data != null) {
                    TActivityNavigation.startAlertActivity(TApplication.getContext(),
                            data.getUrl(),
                            data.getFeature());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (HTTPResponseNotify.NEED_LOGIN == notification.getCode()) {
            TActivityNavigation.startLoginActivity(TApplication.getContext(), -1);
        }
    }
}
