/*
 * Finds a thumbnail bitmap for a shared web page and then sends the page to WeChat. run first
 * tries the picture service's cache stream, then Volley's HTTP cache, and only then downloads the
 * image through the request queue, blocking until it arrives. The bitmap is stored on the
 * TShareWebPage before ViewDisplayUtils.shareWebPageToWX is called with the scene chosen by
 * share_type; it may be null if every lookup fails.
 */
package com.zenbetra.taste.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Cache;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.model.TShareWebPage;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

public class ShareWebPageWithThumbUrlRunnable implements Runnable {

    private Context context;
    private TShareWebPage shareWebPage;
    private String thumbUrl;
    private ViewDisplayUtils.SHARE_TYPE share_type;

    public ShareWebPageWithThumbUrlRunnable(Context context, TShareWebPage shareWebPage, String thumbUrl,
                                            ViewDisplayUtils.SHARE_TYPE share_type) {
        this.context = context;
        this.shareWebPage = shareWebPage;
        this.thumbUrl = thumbUrl;
        this.share_type = share_type;
    }

    @Override
    public void run() {
        // 首先检查一下画廊里面是否有缓存了这幅图片
        InputStream is = TApplication.getPictureService().getCacheInputStream(thumbUrl);
        Bitmap thumb = null;

        if (is == null) {
            // 再检查一下http cache是否有这幅图片
            Cache.Entry entry = TApplication.getRequestQueue().getCache().get(thumbUrl);

            if (entry != null) {
                byte[] data = entry.data;
                // Decodes the raw cached bytes; decodeByteArray returns null if they are not a
                // decodable image.
                thumb = BitmapFactory.decodeByteArray(data, 0, data.length);
            } else {
                RequestFuture<Bitmap> future = RequestFuture.newFuture();
                // The future serves as both the success listener and the error listener, and
                // Volley scales the result to fit within 200 by 140 pixels. setShouldCache lets
                // the response enter the HTTP cache, which is checked above on later shares.
                ImageRequest imageRequest = new ImageRequest(thumbUrl, future, 200, 140,
                        Bitmap.Config.ARGB_8888, future);
                imageRequest.setShouldCache(true);
                TApplication.getRequestQueue().add(imageRequest);

                try {
                    // get() blocks this thread until Volley delivers the result; on an interrupt
                    // or a failed download, thumb stays null and sharing continues without a
                    // thumbnail.
                    thumb = future.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                thumb = BitmapFactory.decodeStream(is);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        shareWebPage.setThumb(thumb);
        // Any other share type stores the thumbnail but sends nothing.
        switch (share_type) {
            case WX_TIMELINE:
                // 1: WeChat timeline scene
                ViewDisplayUtils.shareWebPageToWX(context, shareWebPage, 1);
                break;
            case WX_SESSION:
                // 0: WeChat session scene
                ViewDisplayUtils.shareWebPageToWX(context, shareWebPage, 0);
                break;
            default:
                break;
        }
    }
}
