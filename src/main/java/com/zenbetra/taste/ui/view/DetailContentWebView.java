/*
 * Shows goods-detail HTML in a web view and answers the page's sub-requests from app caches.
 * loadGoodsDetail hands the markup over with an about:blank base. GoodsDetailWebViewClient then
 * sorts each URL: css/js files and URLs containing the cdn host string are served from the Volley
 * cache, fetched synchronously into it first when absent. Other image types are served from the
 * picture service, which starts a Fresco download on the UI thread and polls until it ends when
 * the image is not yet cached. Every stream served is recorded in inputStreams, and the
 * attach/detach overrides keep the Fresco holders and isDetached in step with the window.
 */
package com.zenbetra.taste.ui.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import zenbetra.com.pictureservice.PictureService;

import com.android.volley.Cache;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.util.CommonMethod;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.MultiDraweeHolder;
import com.facebook.imagepipeline.image.ImageInfo;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * 商品详情页面
 */

public class DetailContentWebView extends TWebView {
    /**
     * Both constants go to loadDataWithBaseURL together in loadGoodsDetail, so the markup loads
     * with about:blank as both base and history URL.
     */
    private static final String HISTORY_URL = "about:blank";
    private static final String BASE_URL = "about:blank";
    private static final String MIME_TYPE = "text/html";
    private static final String ENCODING = "utf-8";
    /**
     * Suffixes matched case-insensitively by isCacheTextType; matching URLs take the Volley cache
     * path.
     */
    private static final String[] CACHE_TEXT_EXTENSIONS = {"css", "js"};
    /**
     * Suffixes matched by isCacheImageType. This test runs only after the text/cdn test, so a cdn
     * URL ending in jpg still takes the Volley path.
     */
    private static final String[] CACHE_IMAGE_EXTENSIONS = {"bmp", "cod", "gif", "ief", "jpe", "jpeg", "jpg", "jfif", "svg", "tif", "tiff", "webp"};
    /**
     * Every InputStream handed to a WebResourceResponse is added here. The list is synchronized
     * because shouldInterceptRequest runs on WebView worker threads, while destroy clears it from
     * the caller's thread.
     */
    private List<InputStream> inputStreams = Collections.synchronizedList(new ArrayList<InputStream>());
    /**
     * Written in onDetachedFromWindow and read by the image wait loop, which gives up once it is
     * true. onAttachedToWindow sets it back to false.
     */
    private volatile boolean isDetached = false;
    /**
     * Image cache read by the image branch of shouldInterceptRequest, both before and after a
     * download.
     */
    private PictureService mPictureService;
    /**
     * Holds one DraweeHolder per image download started by shouldInterceptRequest, so that attach
     * and detach reach them and verifyDrawable accepts their drawables.
     */
    MultiDraweeHolder<GenericDraweeHierarchy> mMultiDraweeHolder;

    public DetailContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailContentWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DetailContentWebView(Context context) {
        super(context);
        init();
    }

    /**
     * Shared by all three constructors. LOAD_NO_CACHE keeps the WebView's own HTTP cache out of
     * use, so caching is left to the Volley and picture-service paths of the client installed
     * here.
     */
    private void init() {
        mPictureService = TApplication.getPictureService();
        mMultiDraweeHolder = new MultiDraweeHolder<>();
        setWebViewClient(new GoodsDetailWebViewClient());
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Null or empty markup is ignored, leaving the current page in place.
     */
    public void loadGoodsDetail(String data) {
        if (!TextUtils.isEmpty(data)) {
            loadDataWithBaseURL(BASE_URL, data, MIME_TYPE, ENCODING, HISTORY_URL);
        }
    }

    /**
     * True when the suffix from CommonMethod.parseSuffix equals an entry of
     * CACHE_IMAGE_EXTENSIONS, ignoring case. For example, a suffix of "JPG" matches "jpg", and the
     * first match ends the loop.
     */
    private boolean isCacheImageType(String url) {
        boolean isCacheImage = false;
        String extension = CommonMethod.parseSuffix(url);
        for (String cacheTypeExtension : CACHE_IMAGE_EXTENSIONS) {
            if (TextUtils.equals(cacheTypeExtension.toLowerCase(Locale.getDefault()), extension.toLowerCase(Locale.getDefault()))) {
                isCacheImage = true;
                break;
            }
        }
        return isCacheImage;
    }

    /**
     * Same comparison as isCacheImageType, but against CACHE_TEXT_EXTENSIONS, so a suffix of "CSS"
     * or "js" selects the Volley path.
     */
    private boolean isCacheTextType(String url) {
        boolean isCacheText = false;
        String extension = CommonMethod.parseSuffix(url);
        for (String cacheTypeExtension : CACHE_TEXT_EXTENSIONS) {
            if (TextUtils.equals(cacheTypeExtension.toLowerCase(Locale.getDefault()), extension.toLowerCase(Locale.getDefault()))) {
                isCacheText = true;
                break;
            }
        }
        return isCacheText;
    }

    /**
     * A plain substring test on the whole URL, so the host string counts wherever it appears,
     * including in the path or query.
     */
    private boolean is_CDN_img_cache(String url) {
        return url.contains("cdn.app.example");
    }

    /**
     * Shared between the Fresco listener on the UI thread and the polling request thread. The
     * fields are volatile so the loop sees the listener's writes. isFinish ends the wait, and
     * isFailure or isRelease make the loop return null if seen while isFinish is still false.
     */
    private class FinishTag {
        volatile boolean isFinish = false;
        volatile boolean isFailure = false;
        volatile boolean isRelease = false;
    }

    /**
     * Routes each resource request by type. The super calls keep the BridgeWebViewClient handling
     * for page load, page finish and URLs this class does not take over.
     */
    public class GoodsDetailWebViewClient extends BridgeWebView.BridgeWebViewClient {
        private static final String TAG = "WebViewClient";

        GoodsDetailWebViewClient() {
            super();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "onPageFinished:" + url);
            super.onPageFinished(view, url);
        }

        /**
         * Runs on a WebView worker thread and may block it: the text/cdn branch waits on a Volley
         * future, and the image branch polls for up to 15 seconds. A null return lets the WebView
         * load the URL itself.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
            WebResourceResponse response;
            Log.i(TAG, "shouldInterceptRequest:" + url + " current thread:" + Thread.currentThread());

            // Text types and cdn URLs are tested first, so a cdn image never reaches the
            // picture-service branch.
            if (isCacheTextType(url) || is_CDN_img_cache(url)) {
                response = getWebResourceResponse(url);
                if (response != null) {
                    Log.i("GoodsDetailView", "has cache," + url);
                } else {
                    // 不缓存，则主动缓存起来
                    RequestFuture<String> future = RequestFuture.newFuture();
                    // The future serves as both the success and the error listener, so get()
                    // returns the body or throws ExecutionException. The body is discarded; only
                    // the cache entry that Volley stores because of setShouldCache(true) is used
                    // afterwards.
                    final StringRequest request = new StringRequest(url, future, future);
                    request.setShouldCache(true);
                    TApplication.getRequestQueue().add(request);
                    // Failures are only logged and fall through to a second cache read, which
                    // yields null when nothing was stored, leaving the fetch to the WebView.
                    try {
                        future.get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    response = getWebResourceResponse(url);
                }
            } else if (isCacheImageType(url)) {
                // A cached image is served at once; otherwise a download is started and waited for
                // below.
                InputStream imgInputStream = mPictureService.getCacheInputStream(url);
                if (imgInputStream == null) {
                    // Each request gets its own holder and FinishTag, so concurrent image requests
                    // track their completion separately.
                    GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
                    final DraweeHolder draweeHolder = new DraweeHolder(hierarchy);
                    final FinishTag finishTag = new FinishTag();

                    // The Fresco setup is posted to the UI thread, while this request thread
                    // carries on to the polling loop.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Registered on the UI thread before the controller is set, so
                            // lifecycle calls already reach it when the download starts.
                            mMultiDraweeHolder.add(draweeHolder);
                            DraweeController controller = Fresco.newDraweeControllerBuilder()
                                    .setUri(Uri.parse(url))
                                    .setOldController(draweeHolder.getController())
                                    .setControllerListener(new ControllerListener<ImageInfo>() {
                                        @Override
                                        public void onSubmit(String id, Object callerContext) {

                                        }

                                        @Override
                                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                            Log.i("GoodsDetailView", "onFinalImageSet width:" + imageInfo.getWidth() + ",height:" + imageInfo.getHeight());
                                            finishTag.isFinish = true;
                                        }

                                        @Override
                                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                                            Log.i("GoodsDetailView", "onIntermediateImageSet width:" + imageInfo.getWidth() + ",height:" + imageInfo.getHeight());
                                            // Intermediate results, success or failure, end the
                                            // wait just as the final image does.
                                            finishTag.isFinish = true;
                                        }

                                        @Override
                                        public void onIntermediateImageFailed(String id, Throwable throwable) {
                                            finishTag.isFinish = true;
                                        }

                                        @Override
                                        public void onFailure(String id, Throwable throwable) {
                                            finishTag.isFinish = true;
                                            finishTag.isFailure = true;
                                        }

                                        @Override
                                        public void onRelease(String id) {
                                            // Releasing the controller, for example when a later
                                            // controller replaces it, ends the wait. The request
                                            // then returns null if the loop sees isRelease before
                                            // isFinish.
                                            finishTag.isFinish = true;
                                            finishTag.isRelease = true;
                                        }
                                    })
                                    .build();
                            // The fetch is driven through this holder, so it follows the attach
                            // state that mMultiDraweeHolder passes on.
                            draweeHolder.setController(controller);
                        }
                    });

                    // wait 图片加载完毕，或15秒钟超时
                    int waitingTime = 0;
                    // Polls every 20 ms. waitingTime counts only completed sleeps, so after 750
                    // polls it reaches 15000 and the request returns null. An interrupted sleep is
                    // logged and not counted.
                    while (!finishTag.isFinish) {
                        // error
                        if (finishTag.isRelease) {
                            Log.i("GoodsDetailView", "downloadImage wait:" + url + ",isRelease!");
                            return null;
                        }
                        // error
                        if (finishTag.isFailure) {
                            Log.i("GoodsDetailView", "downloadImage wait:" + url + ",isFailure!");
                            return null;
                        }
                        // detached
                        if (isDetached) {
                            // A detached view ends every pending wait at its next poll, within
                            // about 20 ms.
                            Log.i("GoodsDetailView", "downloadImage wait:" + url + ",View is detached!");
                            return null;
                        }

                        try {
                            Thread.sleep(20);
                            waitingTime += 20;
                            if (waitingTime >= 15000) {
                                return null;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Read once the wait ends so the stream reflects what the picture service
                    // holds when the loop ends.
                    imgInputStream = mPictureService.getCacheInputStream(url);
                    Log.i("GoodsDetailView", "downloadImage wait:" + url + "  waiting time:" + waitingTime + "毫秒");
                    if (imgInputStream == null) {
                        return null;
                    }
                }

                // Both the cached and the freshly downloaded streams are recorded, so destroy
                // covers every image response.
                inputStreams.add(imgInputStream);
                String mimeType = getMimeType(url);
                // The MIME type comes from the URL suffix; the charset argument is UTF-8 for
                // images as well.
                response = new WebResourceResponse(mimeType, "UTF-8", imgInputStream);
            } else {
                // Other URLs go to the bridge client, whose result decides whether the WebView
                // loads them itself.
                response = super.shouldInterceptRequest(view, url);
            }

            return response;
        }

        @Nullable
        private WebResourceResponse getWebResourceResponse(String url) {
            WebResourceResponse response;
            Cache.Entry entry = TApplication.getRequestQueue().getCache().get(url);
            if (entry != null) {
                byte[] bytes = entry.data;
                InputStream is = new ByteArrayInputStream(bytes);
                String mimeType = getMimeType(url);
                response = new WebResourceResponse(mimeType, "UTF-8", is);
                inputStreams.add(is);
            } else {
                response = null;
            }
            return response;
        }
    }

    /**
     * Used by both response paths; the extension-to-type mapping lives in CommonMethod, and the
     * logs show both values.
     */
    private String getMimeType(String url) {
        String extension = CommonMethod.parseSuffix(url);
        Log.i("GoodsDetailView", "getMimeType,extension:" + extension);
        String mimeType = CommonMethod.getMimeTypeFromExtension(extension);
        Log.i("GoodsDetailView", "getMimeType,mimeType:" + mimeType);
        return mimeType;
    }

    /**
     * Changes the current layout params in place, so the view must already have them, that is, be
     * inside a parent.
     */
    private void setHeight(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    /**
     * Lets drawables owned by the image holders invalidate and animate inside this view.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return mMultiDraweeHolder.verifyDrawable(who) || super.verifyDrawable(who);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mMultiDraweeHolder.onDetach();
        isDetached = true;
    }

    @Override
    public void destroy() {
        super.destroy();
        inputStreams.clear();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        mMultiDraweeHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mMultiDraweeHolder.onAttach();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isDetached = false;
        mMultiDraweeHolder.onAttach();
    }
}
