/*
 * Static helpers for Android views: they show or hide text, pick drawables by a flag, control the
 * soft keyboard, show share and copy dialogs, fade a top alert in and out, load images through
 * PictureService, and format prices, distances and HTML font sizes. Sharing runs from dialog menu
 * items either straight into shareWebPageToWX, which builds and sends the WeChat request, or
 * through ShareWebPageWithThumbUrlRunnable on a new thread when a thumbnail URL is given. Image
 * loading for fragments maps a URL to a scope key, wraps it in a DisplayParameter, sets the view's
 * aspect ratio, then picks the PictureService overload. The only shared state is the static scope
 * map, filled once when the class loads and only read afterwards.
 */
package com.zenbetra.taste.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;
import zenbetra.com.pictureservice.fresco.OnCompleteListener;
import zenbetra.com.pictureservice.fresco.PicPostprocessor;
import zenbetra.com.pictureservice.fresco.TFresco;

import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.model.TShareWebPage;
import com.zenbetra.taste.app.model.h5.NativeShareItem;
import com.zenbetra.taste.app.recommend.detail.adapter.base.TAbsoluteSizeSpan;
import com.zenbetra.taste.app.recommend.detail.adapter.base.TFontHandler;
import com.zenbetra.taste.ui.dialog.TAlertDialog;
import com.zenbetra.taste.ui.dialog.TAlertParams;
import com.zenbetra.taste.ui.dialog.TDialogHelper;
import com.zenbetra.taste.ui.view.TImageView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ViewDisplayUtils {

    public static final int SIZE_$1_320_220 = 100;

    public static final int SIZE_$1_320_200 = 101;

    public static final int SIZE_$1_160_160 = 102;

    public static final int SIZE_$1_100_70 = 103;

    public static final int SIZE_$1_375_375 = 104;

    public static final int SIZE_$1_375_290 = 105;

    public static final int SIZE_$1_290_88 = 106;

    public static final int SIZE_$1_355_170 = 107;

    public static final int SIZE_$1_126_95 = 108;

    public static final int SIZE_$1_126_150 = 109;

    public static final int SIZE_$1_90_90 = 110;

    public static final int SIZE_$1_300_150 = 111;

    public static final int SIZE_$1_120_90 = 112;

    public static final int SIZE_$1_110_110 = 113;

    public static final int SIZE_$1_300_120 = 114;

    public static final int SIZE_$1_300_160 = 115;

    public static final int SIZE_$1_115_160 = 116;

    public static final int SIZE_$1_155_90 = 117;

    public static final int SIZE_$1_300_185 = 118;

    public static final int SIZE_$1_120_185 = 119;

    public static final int SIZE_$1_300_300 = 120;

    public static final int SIZE_$1_105_105 = 121;

    public static final int SIZE_$1_145_88 = 122;

    public static final int SIZE_$1_145_100 = 123;

    public static final int SIZE_$1_145_96 = 124;

    public static final String TENANT = "tenant";

    public static final String GOODS = "goods";

    public static final String AI = "ai";

    public static final String AI_IMAGES = "aiimages";

    public static final String ARTICLE = "article";
    
    public static final String SUBJECT = "subject";

    public static final String HEAD = "head";

    /**
     * URL path fragments mapped to scope keys. The slashes on both sides keep "/ai/" from matching
     * inside "/aiimages/". HashMap order is unspecified, so a URL containing two fragments can
     * resolve to either key.
     */
    private static final Map<String, String> FRAGMENT_PIC_SCOPES = new HashMap<String, String>();

    static {
        // Filled once at class load; SUBJECT and HEAD have no fragment entry here.
        FRAGMENT_PIC_SCOPES.put("/tenant/", TENANT);
        FRAGMENT_PIC_SCOPES.put("/goods/", GOODS);
        FRAGMENT_PIC_SCOPES.put("/ai/", AI);
        FRAGMENT_PIC_SCOPES.put("/aiimages/", AI_IMAGES);
        FRAGMENT_PIC_SCOPES.put("/article/", ARTICLE);
    }

    /**
     * A null or empty text sets GONE, so the view takes no layout space. Visibility is set on both
     * branches so a view hidden by an earlier call shows again.
     */
    public static void renderTextOrHide(TextView txt, String tagName) {
        if (TextUtils.isEmpty(tagName)) {
            txt.setVisibility(View.GONE);
        } else {
            txt.setVisibility(View.VISIBLE);
            txt.setText(tagName);
        }
    }

    // 显示图片
    public static void renderImageViewResource(ImageView img, boolean condition, int renderResourceID,
                                               int otherwise) {
        // Both branches set the image, so the view never keeps a drawable from a previous call.
        if (condition) {
            img.setImageResource(renderResourceID);
        } else {
            img.setImageResource(otherwise);
        }
    }

    // 显示背景图片
    public static void renderBackgroundResource(ImageView img, boolean condition, int renderResourceID,
                                                int otherwise) {
        // Sets the background rather than the image source, so it can sit under an image set by
        // renderImageViewResource.
        if (condition) {
            img.setBackgroundResource(renderResourceID);
        } else {
            img.setBackgroundResource(otherwise);
        }
    }

    // 显示图片
    public static void renderImageViewResource(TextView textView, boolean condition, int renderResourceID,
                                               int otherwise) {
        // The chosen drawable becomes the left compound drawable; top, right and bottom are
        // cleared to null.
        Drawable drawable = null;
        if (condition) {
            drawable = textView.getResources().getDrawable(renderResourceID);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without this the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        } else {
            drawable = textView.getResources().getDrawable(otherwise);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    // 隐藏软键盘
    public static boolean hideKeyboard(Activity activity) {
        // The decor view's window token lets this hide the keyboard whichever view has focus. The
        // result is whatever InputMethodManager returns.
        InputMethodManager keyboard = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return keyboard.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void toggleKeyboard(Activity activity) {
        InputMethodManager keyboard = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard if hidden and hides it if shown; no show flags are passed, and
        // HIDE_NOT_ALWAYS is the hide flag.
        keyboard.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Both items share synchronously on the click, using the bitmap already held by shareWebPage.
     * Unlike the thumbUrl overload, nothing is checked before shareWebPageToWX, which makes its
     * own app check.
     */
    public static void showShareWebPageDialog(final Context context, final TShareWebPage shareWebPage) {
        TAlertDialog.Builder builder = TDialogHelper.getBottomDialogBuilder(context);
        builder.addMenuItem(new TAlertParams.MenuItem(R.string.share_to_wx_friend, R.drawable.icon_wx_session,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareWebPageToWX(context, shareWebPage, SendMessageToWX.Req.WXSceneSession);
                    }

                }));
        builder.addMenuItem(new TAlertParams.MenuItem(R.string.share_to_circle, R.drawable.icon_wx_timeline,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareWebPageToWX(context, shareWebPage, SendMessageToWX.Req.WXSceneTimeline);
                    }

                }));
        builder.show();
    }

    /**
     * Same two menu items, but the thumbnail comes from thumbUrl and is handled by
     * ShareWebPageWithThumbUrlRunnable.
     */
    public static void showShareWebPageDialog(final Context context, final TShareWebPage shareWebPage,
                                              final String thumbUrl) {
        TAlertDialog.Builder builder = TDialogHelper.getBottomDialogBuilder(context);
        builder.addMenuItem(new TAlertParams.MenuItem(R.string.share_to_wx_friend, R.drawable.icon_wx_session,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The app check runs before any thread is started, so a missing or
                        // unsupported app makes the click do nothing.
                        if (CommonMethod.isWXAppInstalledAndSupported(context)) {
                            Runnable runnable = new ShareWebPageWithThumbUrlRunnable(context, shareWebPage,
                                    thumbUrl, SHARE_TYPE.WX_SESSION);
                            // One new thread per click, so the dialog's click handler returns at
                            // once.
                            new Thread(runnable) {

                            }.start();
                        }
                    }

                }));
        builder.addMenuItem(new TAlertParams.MenuItem(R.string.share_to_circle, R.drawable.icon_wx_timeline,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (CommonMethod.isWXAppInstalledAndSupported(context)) {
                            Runnable runnable = new ShareWebPageWithThumbUrlRunnable(context, shareWebPage,
                                    thumbUrl, SHARE_TYPE.WX_TIMELINE);
                            new Thread(runnable) {

                            }.start();
                        }
                    }

                }));
        builder.show();
    }

    /**
     * Same dialog layout as the web-page variants, fed by a NativeShareItem through shareToWX.
     */
    public static void showShareDialog(final Context context, final NativeShareItem model) {
        TAlertDialog.Builder builder = TDialogHelper.getBottomDialogBuilder(context);
        builder.addMenuItem(new TAlertParams.MenuItem(R.string.share_to_wx_friend, R.drawable.icon_wx_session,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareToWX(model, context, SHARE_TYPE.WX_SESSION);
                    }

                }));
        builder.addMenuItem(new TAlertParams.MenuItem(R.string.share_to_circle, R.drawable.icon_wx_timeline,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareToWX(model, context, SHARE_TYPE.WX_TIMELINE);
                    }

                }));
        builder.show();
    }

    /**
     * Does nothing if the app is unavailable or model is null. Title, description and URL are
     * copied into a new TShareWebPage; the model's icon is handed to the runnable as the thumbnail
     * URL.
     */
    public static void shareToWX(NativeShareItem model, Context context, SHARE_TYPE share_type) {
        if (CommonMethod.isWXAppInstalledAndSupported(context)) {
            if (model != null) {
                TShareWebPage shareWebPage = new TShareWebPage();
                shareWebPage.setTitle(model.getTitle());
                shareWebPage.setDesc(model.getDesc());
                shareWebPage.setUrl(model.getUrl());
                Runnable runnable = new ShareWebPageWithThumbUrlRunnable(context, shareWebPage,
                        model.getIcon(), share_type);
                new Thread(runnable) {

                }.start();
            }
        }
    }

    /**
     * Sends a web-page message through TApplication's WX API. scene is the SDK value, e.g.
     * WXSceneSession or WXSceneTimeline. shareWebPage must be non-null once the app check passes,
     * since it is read without a check.
     */
    public static void shareWebPageToWX(Context context, TShareWebPage shareWebPage, int scene) {
        if (CommonMethod.isWXAppInstalledAndSupported(context)) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareWebPage.getUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareWebPage.getTitle();
            msg.description = shareWebPage.getDesc();
            Bitmap thumb = shareWebPage.getThumb();
            // A page with no thumbnail falls back to the bundled share logo, so thumbData is never
            // built from a null bitmap.
            if (thumb == null) {
                thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_share_logo);
            }
            msg.thumbData = ImageUtil.bmpToByteArray(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = ViewDisplayUtils.buildTransaction("webpage");
            req.message = msg;
            req.scene = scene;
            TApplication.getWxApi().sendReq(req);
        }

    }

    /**
     * Makes a request id from a prefix and the current millis, e.g. "webpage" at 123 ms gives
     * "webpage123"; a null type gives only the digits. Two calls in the same millisecond get the
     * same id.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Uses the menu dialog builder, not the bottom one, with a single copy item.
     */
    public static void showCopyDialog(final Context context, final CharSequence content) {
        TAlertDialog.Builder builder = TDialogHelper.getMenuDialogBuilder(context);
        builder.addMenuItem(new TAlertParams.MenuItem(R.string.copy, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                copyStringToClipboard(context, content);
            }

        }));
        builder.show();
    }

    /**
     * Casts the system service to the older text ClipboardManager, hence the deprecation
     * suppression. The toast is shown after every call, whatever the content.
     */
    @SuppressWarnings("deprecation")
    public static void copyStringToClipboard(Context context, CharSequence content) {
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(content);

        CommonMethod.showToast("已将所选内容复制到剪切板");
    }

    /**
     * Share targets handed to ShareWebPageWithThumbUrlRunnable; shareWebPageToWX takes the SDK's
     * scene int instead.
     */
    public enum SHARE_TYPE {
        WX_TIMELINE,

        WX_SESSION
    }

    /**
     * Logged in means TApplication.getuId() is non-null. A false result also opens the login
     * screen, so callers that only want to test the state still trigger navigation.
     */
    public static boolean isLogin(Context context) {
        boolean loggedIn = TApplication.getuId() != null;
        if (!loggedIn) {
            TActivityNavigation.startLoginActivity(context, -1);
        }
        return loggedIn;
    }

    /**
     * Acts only when text is non-empty, duration is positive and the view is GONE, so a call while
     * an alert is showing is ignored and alerts never stack.
     */
    public static void showTopAlertText(final TextView genderTips, String text, long duration) {
        if (!TextUtils.isEmpty(text) && duration > 0L) {
            if (genderTips.getVisibility() == View.GONE) {
                genderTips.setText(text);
                Animation in = new AlphaAnimation(0.0f, 1.0f);
                in.setDuration(500);
                genderTips.startAnimation(in);
                genderTips.setVisibility(View.VISIBLE);

                // duration counts from the start of the fade-in, so 3000 starts the fade-out at
                // 3000 ms, and it ends about 500 ms later.
                genderTips.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Animation out = new AlphaAnimation(1.0f, 0.0f);
                        out.setDuration(500);
                        genderTips.startAnimation(out);
                        // The parent still draws a child whose animation is running, so the
                        // fade-out is seen even though the view is set GONE at once.
                        genderTips.setVisibility(View.GONE);
                    }
                }, duration);
            }
        }
    }

    /**
     * Reads width and height from the last path segment. For ".../abc_320_220.jpg" the segment is
     * "/abc_320_220.jpg", the text between the first "_" and the first "." is "320_220", and the
     * result is 320 by 220. Returns null when there is no "_" or either number is 0.
     */
    public static PicInfo getPicInfoFromUrl(String pictureUrl) {
        PicInfo info  = null;
        try {
            String name = pictureUrl.substring(pictureUrl.lastIndexOf("/"));
            boolean flag = name.contains("_");
            if (flag) {
                int start = name.indexOf("_") + 1;
                int end = 0;
                if (name.contains(".")) {
                    end = name.indexOf(".");
                } else {
                    end = name.length();
                }
                String picSize = name.substring(start, end);
                {
                    // Only the first two parts are read, so "1_2_3" gives 1 by 2. "abc_320.jpg"
                    // fails on w_h[1] and "abc_big.jpg" fails in parseInt. A null URL, a URL with
                    // no "/", or a "." before the "_" also throws. Each failure is caught below
                    // and yields null.
                    String[] w_h = picSize.split("_");
                    int width = Integer.parseInt(w_h[0]);
                    int height = Integer.parseInt(w_h[1]);
                    if (width != 0 && height != 0) {
                        info = new PicInfo();
                        info.width = width;
                        info.height = height;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ViewDisplayUtils", "getPicInfoFromUrl", e);
        }
        return info;
    }

    /**
     * Delegates straight to PictureService; same behavior as the three-argument displayImage.
     */
    public static void displayImageTemp(PictureService pictureService, String url, final ImageView imageView) {
        pictureService.displayImage(url, imageView);
    }
    
    public static void displayImage(PictureService pictureService, String url, final ImageView imageView) {
        pictureService.displayImage(url, imageView);
    }

    /**
     * Used by the DisplayParameter overload only when a listener or postprocessor is present.
     */
    public static void displayImage(PictureService pictureService, String url, final ImageView imageView, final OnCompleteListener listener, final PicPostprocessor postprocessor) {
        pictureService.displayImage(url, imageView, listener, postprocessor);
    }

    /**
     * A null or empty URL loads nothing, so the view keeps its previous image. Otherwise the URL
     * is resized under the HEAD scope at 100 by 100.
     */
    public static void displayHeadImage(PictureService pictureService, String url, final ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            displayImage(pictureService, UrlManager.resizeImageUrl(url, HEAD, 100, 100), imageView);
        }
    }

    /**
     * Builds the DisplayParameter from URL, scope key and type, then applies it.
     */
    public static void displayImage(PictureService pictureService, String url, final TImageView imageView, String key, int type) {
        DisplayParameter p = DisplayParameter.getDisPlayParameter(url, key, type);
        displayImage(pictureService, imageView, p);
    }

    /**
     * Scaling both sides by multiple leaves the ratio unchanged, e.g. 320 by 220 at 2 gives
     * 640/440, about 1.45. It still matters to the check, since a zero or negative product skips
     * setAspectRatio and the view keeps its old ratio.
     */
    public static void displayImage(PictureService pictureService, final TImageView imageView, final DisplayParameter p) {
        float width = p.getWidth1x();
        float height = p.getHeight1x();
        float multiple = p.getMultiple();
        width *= multiple;
        height *= multiple;
        if (width > 0 && height > 0) {
            float aspectRatio = width / height;
            imageView.setAspectRatio(aspectRatio);
        }
        String url = p.resizeJPG2WEBPImageUrl();
        final OnCompleteListener listener = p.getListener();
        final PicPostprocessor postprocessor = p.getPostprocessor();
        // With neither callback set, the plain overload is used.
        if (listener == null && postprocessor == null) {
            ViewDisplayUtils.displayImage(pictureService, url, imageView);
        } else {
            ViewDisplayUtils.displayImage(pictureService, url, imageView, listener, postprocessor);
        }
    }

    /**
     * A null URL does nothing. A URL like ".../goods/1.jpg" gets the GOODS scope and is resized.
     * With no matching fragment, the error is logged and the raw URL is loaded with no resize or
     * aspect ratio change.
     */
    public static void displayFragmentImage(PictureService pictureService, String url, final TImageView imageView, int type) {
        if (url != null) {
            String key = getFragmentImageScope(url);
            if (!TextUtils.isEmpty(key)) {
                displayImage(pictureService, url, imageView, key, type);
            } else {
                Log.e("ViewDisplayUtils", "displayFragmentImage error:" + url);
                displayImage(pictureService, url, imageView);
            }
        }
    }

    /**
     * Plain substring match returning the first hit in map order, or null when nothing matches.
     * url must be non-null, since contains is called on it.
     */
    public static String getFragmentImageScope(String url) {
        String key = null;
        Set<Entry<String, String>> entrySet = FRAGMENT_PIC_SCOPES.entrySet();
        for (Entry<String, String> entry : entrySet) {
            if (url.contains(entry.getKey())) {
                key = entry.getValue();
                break;
            }
        }
        return key;
    }
    
    /**
     * Same as the next overload with a multiple of 1.
     */
    public static void displayImage(PictureService pictureService, String url, final TImageView imageView, String key, float w, float h) {
        displayImage(pictureService, url, imageView, key, w, h, 1f);
    }

    /**
     * The ratio uses the scaled floats, but the URL gets them truncated to int: 160 by 160 at 1.5
     * gives 240 by 240, and 100.7 becomes 100. Non-positive sizes skip the ratio but still go into
     * the URL.
     */
    public static void displayImage(PictureService pictureService, String url, final TImageView imageView, String key, float w, float h, float multiple) {
        w *= multiple;
        h *= multiple;
         if (w > 0 && h > 0) {
             float aspectRatio = w / h;
             imageView.setAspectRatio(aspectRatio);
         }
        url = UrlManager.resizeJPG2WEBPImageUrl(url, key, (int) w, (int) h);
        displayImage(pictureService, url, imageView);
    }

    /**
     * Replaces the placeholder with the transparent color resource.
     */
    public static void removeHolderImage(Context context, TImageView imageView) {
        setHolderImage(context, imageView, R.color.transparent);
    }

    /**
     * If the view has no hierarchy, a default one from TFresco is attached and resID is not
     * applied. Otherwise the existing hierarchy gets the new placeholder.
     */
    public static void setHolderImage(Context context, TImageView imageView, int resID) {
        GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
        if (hierarchy == null) {
            hierarchy = TFresco.getGenericDraweeHierarchy(context);
        } else {
            hierarchy.setPlaceholderImage(resID);
        }
        imageView.setHierarchy(hierarchy);
    }

    /**
     * Builds "￥price/countunit", with the unit falling back to "位" when empty. For 58.0, 2, null
     * the text is "￥58/2位"; start is 4 and end is 6, so only "2位" is drawn at 0.8 size.
     */
    public static SpannableString getPriceString(float price, int consumerCount, String consumerUnit) {
        StringBuffer priceBuffer = new StringBuffer();
        priceBuffer.append("￥");
        priceBuffer.append(removePointZero(price));
        priceBuffer.append("/");
        int start = priceBuffer.length();
        priceBuffer.append(consumerCount);
        priceBuffer.append(TextUtils.isEmpty(consumerUnit) ? "位" : consumerUnit);
        int end = priceBuffer.length();
        String priceString = priceBuffer.toString();
        SpannableString spannableString = new SpannableString(priceString);
        RelativeSizeSpan sizeSpan0 = new RelativeSizeSpan(0.8f);
        spannableString.setSpan(sizeSpan0, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The whole price string, e.g. "12.5", is drawn at 0.8 size.
     */
    public static SpannableString getPriceString(float price) {
        StringBuffer priceBuffer = new StringBuffer();
        priceBuffer.append(removePointZero(price));
        String priceString = priceBuffer.toString();
        SpannableString oPrice = new SpannableString(priceString);
        RelativeSizeSpan sizeSpan0 = new RelativeSizeSpan(0.8f);
        oPrice.setSpan(sizeSpan0, 0, oPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return oPrice;
    }

    /**
     * String.valueOf renders 58.0f as "58.0", which becomes "58". Values of ten million or more
     * use exponent form like "1.0E7", which does not end in ".0" and is left unchanged.
     */
    public static final String removePointZero(float value) {
        return removePointZero(String.valueOf(value));
    }

    /**
     * Only an exact trailing ".0" is stripped: "10.0" gives "10", while "2.50" is unchanged. Null
     * or empty input is returned as given.
     */
    public static final String removePointZero(String value) {
        String _value = value;
        if (!TextUtils.isEmpty(value)) {
            if (value.endsWith(".0")) {
                _value = value.substring(0, value.length() - 2);
            }
        }
        return _value;
    }

    /**
     * Density comes from the application's resources, and the product is truncated: 15 dip at
     * density 1.5 is 22.5, giving 22.
     */
    public static final int dipToPx(Context context, int dip) {
        Resources r = TApplication.getApp().getResources();
        float density = r.getDisplayMetrics().density;
        return (int) (dip * density);
    }

    /**
     * Under 10, negatives included, gives the fixed "less than 10 meters" text. 10 to 1000 gives
     * whole meters, so 1000 is "1000m". Above 1000 gives one decimal in km, so 1260 is "1.3km".
     * DecimalFormat uses the default locale's decimal separator.
     */
    public static final String distanceString(int distance) {
        String temp = "小于10米";
        if (distance > 1000) {
            DecimalFormat df = new DecimalFormat("#.0km");
            temp = df.format(((float) distance) / 1000);
        } else if (distance >= 10) {
            temp = String.valueOf(distance) + "m";
        }
        return temp;
    }

    /**
     * Null or empty input returns null. Otherwise obj is the normal parse. When "font" appears, a
     * second parse with renamed tags goes to TFontHandler, and its TAbsoluteSizeSpan ranges are
     * copied onto obj as AbsoluteSizeSpans.
     */
    public static final Spanned htmlFont(String html) {
        Spanned obj = null;
        if (!TextUtils.isEmpty(html)) {
            obj = Html.fromHtml(html);
            if (html.contains("font")) {
                // Every "font" becomes "tnof", text content too. The swap keeps length, so the
                // text of both parses stays the same length and the copied span offsets line up.
                // Unknown tags go to the TagHandler.
                html = html.replaceAll("font", "tnof");
                // Doubles only the first opening and first closing tag: "<font size=3>a</font>"
                // ends up as "<tnof><tnof size=3>a</tnof></tnof>".
                html = html.replaceFirst("<tnof", "<tnof><tnof");
                html = html.replaceFirst("</tnof", "</tnof></tnof");
                Spanned objTemp = Html.fromHtml(html, null, new TFontHandler());
                // Spans are added only when the normal parse returned a SpannableStringBuilder;
                // otherwise obj is returned without size spans.
                if (obj instanceof SpannableStringBuilder) {
                    TAbsoluteSizeSpan[] absoluteSizeSpans = objTemp.getSpans(0, objTemp.length(),
                            TAbsoluteSizeSpan.class);
                    if (absoluteSizeSpans != null) {
                        for (TAbsoluteSizeSpan a : absoluteSizeSpans) {
                            int size = a.getSize();
                            int start = a.start;
                            int end = a.end;
                            ((SpannableStringBuilder) obj).setSpan(new AbsoluteSizeSpan(size), start, end,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
        return obj;
    }
}
