/*
 * Collects the app's screen launches into static helpers that build an Intent, attach extras under
 * fixed string keys, and start it from the caller's Context. Most helpers start directly. Some use
 * startActivityForResult when the caller is an Activity or a flag asks for a result, and a few add
 * FLAG_ACTIVITY_NEW_TASK so they can be called from a non-Activity context. The goods and tenant
 * helpers first fetch a fragment detail over HTTP and only open the play detail screen from the
 * success callback. No state is kept between calls; the private startActivity(Context, Class)
 * overload is the plain launcher many helpers share.
 */
package com.zenbetra.taste.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.android.volley.Request;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.exclusive.ExclusiveNearbyActivity;
import com.zenbetra.taste.app.exclusive.goods.GoodsListActivity;
import com.zenbetra.taste.app.exclusive.goods.order.OrderActivity;
import com.zenbetra.taste.app.exclusive.goods.order.OrderConfirmActivity;
import com.zenbetra.taste.app.exclusive.goods.order.PaymentResultActivity;
import com.zenbetra.taste.app.frame.AboutUsActivity;
import com.zenbetra.taste.app.frame.ContributeActivity;
import com.zenbetra.taste.app.frame.FeedbackActivity;
import com.zenbetra.taste.app.frame.MapActivity;
import com.zenbetra.taste.app.frame.SettingActivity;
import com.zenbetra.taste.app.frame.UpgradeNoticeActivity;
import com.zenbetra.taste.app.frame.city.CityListActivity;
import com.zenbetra.taste.app.frame.h5.Html5Activity;
import com.zenbetra.taste.app.frame.login.BindActivity;
import com.zenbetra.taste.app.frame.login.LoginActivity;
import com.zenbetra.taste.app.frame.video.VideoActivity;
import com.zenbetra.taste.app.message.CommentMsgActivity;
import com.zenbetra.taste.app.message.FeedActivity;
import com.zenbetra.taste.app.message.FollowMsgActivity;
import com.zenbetra.taste.app.message.LikeMsgActivity;
import com.zenbetra.taste.app.message.MessageCenterActivity;
import com.zenbetra.taste.app.message.SystemNoticeActivity;
import com.zenbetra.taste.app.playing.detail.PlayFragmentDetailActivity;
import com.zenbetra.taste.app.playing.search.FragmentSearchActivity;
import com.zenbetra.taste.app.recommend.collections.article.ArticleListActivity;
import com.zenbetra.taste.app.recommend.detail.SpecialArticleDetailActivity;
import com.zenbetra.taste.app.recommend.detail.SpecialSubjectDetailActivity;
import com.zenbetra.taste.app.user.ConstellationListActivity;
import com.zenbetra.taste.app.user.FansActivity;
import com.zenbetra.taste.app.user.FollowActivity;
import com.zenbetra.taste.app.user.GenderEditActivity;
import com.zenbetra.taste.app.user.NickNameEditActivity;
import com.zenbetra.taste.app.user.UserInfoActivity;
import com.zenbetra.taste.app.user.coupons.MyCouponsActivity;
import com.zenbetra.taste.app.user.invite.InviteActivity;
import com.zenbetra.taste.app.user.invite.InviteListActivity;
import com.zenbetra.taste.app.user.orders.MyOrdersActivity;
import com.zenbetra.taste.app.user.orders.detail.ConsumptionCodeActivity;
import com.zenbetra.taste.app.user.orders.detail.OrderDetailActivity;
import com.zenbetra.taste.app.user.profile.UserProfileActivity;
import com.zenbetra.taste.app.user.wx.UserWXConnectListActivity;
import com.zenbetra.taste.app.week.ConditionallySuggestActivity;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDArticle;
import com.zenbetra.taste.components.rpc.http.model.HDArticleDetails;
import com.zenbetra.taste.components.rpc.http.model.HDCoupon;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDFragmentDetail;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDGoodsCount;
import com.zenbetra.taste.components.rpc.http.model.HDGoodsDetails;
import com.zenbetra.taste.components.rpc.http.model.HDOrder;
import com.zenbetra.taste.components.rpc.http.model.HDSubject;
import com.zenbetra.taste.components.rpc.http.model.HDSubjectCounter;
import com.zenbetra.taste.components.rpc.http.model.HDTenant;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.ui.imagebrower.ImageBean;
import com.zenbetra.taste.ui.imagebrower.ImageBrowserActivity;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TActivityNavigation {

    /**
     * Two public constants one apart; nothing in this class reads them, so their values only
     * matter to code that compares result request codes.
     */
    public static final int REQUEST_CODE_CAMERA = 0X138;

    public static final int REQUEST_CODE_ALBUM = 0X139;
    
    /**
     * Returns true only when it opened the H5 screen itself. That happens when the intent is
     * ACTION_VIEW, carries this app's package as Browser.EXTRA_APPLICATION_ID, and has a data URI
     * matching Patterns.WEB_URL. In every other case nothing is started and false is returned.
     */
    public static boolean startActivity(Context context, Intent intent) {
        boolean isStarted = false;
        // A null intent is reported as not handled rather than throwing, so callers can pass a
        // possibly missing intent straight in.
        if (intent == null) {
            return isStarted;
        }

        // 识别H5
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            String applicationId = intent
                    .getStringExtra(Browser.EXTRA_APPLICATION_ID);
            // Only view intents tagged with this app's own package are intercepted; view intents
            // from or meant for other apps fall through with false.
            if (TextUtils.equals(applicationId, context.getPackageName())) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String url = uri.toString();
                    // The URL must be non-empty and pass the WEB_URL pattern, so a custom scheme
                    // or malformed string is left to the caller instead of being loaded in the web
                    // screen.
                    if (!TextUtils.isEmpty(url)
                            && Patterns.WEB_URL.matcher(url).matches()) {
                        // The intent has no title to offer, so a single space is passed as the
                        // page title.
                        startHtml5(context, " ", url);
                        isStarted = true;
                    }
                }
            }
        }

        // A false result means the caller still owns the intent and must start it some other way
        // if it wants it handled.
        return isStarted;
    }

    /**
     * Html5Activity receives the title and URL under KEY_TITLE and KEY_URL. These key strings are
     * the only link to the receiving screen, so a rename here needs the same rename wherever they
     * are read.
     */
    public static void startHtml5(Context context, String title, String url) {
        Intent intent = new Intent(context, Html5Activity.class);
        intent.putExtra("KEY_TITLE", title);
        intent.putExtra("KEY_URL", url);
        context.startActivity(intent);
    }

    public static void startMainActivity(Context context) {
        startActivity(context, MainActivity.class);
    }

    /**
     * Takes an Activity rather than a Context because it needs both startActivityForResult and
     * overridePendingTransition; the new screen slides in from the bottom while the caller fades
     * out.
     */
    public static void startCityListActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CityListActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.bottom_in,
                android.R.anim.fade_out);
    }

    /**
     * Shorthand that keeps the page number and total count visible, passing false for
     * hideNumberIndex.
     */
    public static void startImageBrowser(Context context, int requestCode,
            List<String> listPath, int position, boolean allowDel) {
        startImageBrowser(context, requestCode, listPath, position, allowDel,
                false);
    }

    /**
     *
     * @param context
     * @param requestCode
     * @param listPath
     * @param position
     * @param allowDel
     * 是否允许删除图片
     * @param hideNumberIndex
     * 是否隐藏页码提示和总页数
     */
    public static void startImageBrowser(Context context, int requestCode,
            List<String> listPath, int position, boolean allowDel,
            boolean hideNumberIndex) {
        // Each path becomes one ImageBean in the same order, and position indexes that list. For
        // example, three paths with position 2 open on the third image.
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        List<ImageBean> imagesList = new ArrayList<>();
        // listPath must not be null, because the for-each loop dereferences it. An empty list
        // sends an empty image list.
        for (String path : listPath) {
            ImageBean bean = new ImageBean(path);
            imagesList.add(bean);
        }
        // The cast lets putExtra pick its Serializable overload; it holds because the list built
        // here is an ArrayList.
        intent.putExtra("images", (Serializable) imagesList);
        intent.putExtra("position", position);
        intent.putExtra("allowDel", allowDel);
        intent.putExtra("hideNumber", hideNumberIndex);

        // A result comes back only when the caller is an Activity. From any other context the
        // browser is started plainly and requestCode is ignored.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    public static void startIntroductionActivity(Context context) {
        startActivity(context, VideoIntroductionActivity.class);
    }

    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the flag
     * is set only in that case and an Activity caller keeps the splash in its own task.
     */
    public static void startSplashActivity(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * An Application context cannot receive results, so it gets a new-task launch with no
     * requestCode. Any other context is cast to Activity, so it must be one.
     */
    public static void startLoginActivity(Context context, int requestCode) {
        if (context instanceof Application) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // The Activity branch waits for a login result under requestCode and uses the same
            // bottom-in, fade-out transition as the city list.
            Intent intent = new Intent(context, LoginActivity.class);
            ((Activity) context).startActivityForResult(intent, requestCode);
            ((Activity) context).overridePendingTransition(R.anim.bottom_in,
                    android.R.anim.fade_out);
        }
    }

    /**
     * Hands the URL to any app that handles ACTION_VIEW for it. The new-task flag is always set,
     * so this works from non-Activity contexts too.
     */
    public static void startUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Always starts in a new task, so it can be called from contexts that are not Activities. The
     * url and content extras are passed through unchanged.
     */
    public static void startAlertActivity(Context context, String url,
            String content) {
        Intent intent = new Intent(context, UpgradeNoticeActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("content", content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The goods list travels as a parcelable ArrayList under goodses, so HDGoods must stay
     * Parcelable.
     */
    public static void startGoodsListActivity(Context context,
            ArrayList<HDGoods> goodses) {
        Intent intent = new Intent(context, GoodsListActivity.class);
        intent.putParcelableArrayListExtra("goodses", goodses);
        context.startActivity(intent);
    }

    /**
     * Opens a single fragment detail with buyAgain false.
     */
    public static void startFragmentDetailActivity(View from, Context context,
            HDFragmentDetail fragmentDetail) {
        startFragmentDetailActivity(from, context, fragmentDetail, false);
    }

    public static void startFragmentDetailActivity(View from, Context context,
            HDFragmentDetail fragmentDetail, boolean buyAgain) {
        // A null detail opens nothing, so this path needs no null check at the call site.
        if (fragmentDetail != null) {
            ArrayList<HDFragmentDetail> items = new ArrayList<>();
            items.add(fragmentDetail);
            // A one-item list with an empty titleTime and startIndex 0 reuses the list-based
            // launcher.
            startFragmentDetailActivity(from, context, "", items, 0, buyAgain);
        }
    }

    /**
     * List overload that defaults buyAgain to false.
     */
    public static void startFragmentDetailActivity(View from, Context context,
            String titleTime, ArrayList<HDFragmentDetail> items, int startIndex) {
        startFragmentDetailActivity(from, context, titleTime, items, startIndex, false);
    }

    public static void startFragmentDetailActivity(View from, Context context,
                                                   String titleTime, ArrayList<HDFragmentDetail> items, int startIndex, boolean buyAgain) {
        // A null or empty list opens nothing. startIndex is passed on as given, with no check
        // against the list size.
        if (items != null && !items.isEmpty()) {
            Intent intent = new Intent(context, PlayFragmentDetailActivity.class);
            intent.putParcelableArrayListExtra("list", items);
            intent.putExtra("startIndex", startIndex);
            intent.putExtra("titleTime", titleTime);
            intent.putExtra("buyAgain", buyAgain);
            // With a source view, the new screen scales up from that view's centre, starting from
            // zero size. For a 300 by 200 view the start point is (150, 100), relative to the
            // view.
            if (from != null) {
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeScaleUpAnimation(from, from.getWidth() / 2,
                                from.getHeight() / 2, 0, 0);
                // This branch casts context to Activity, so any call that passes a non-null view
                // must also pass an Activity.
                ActivityCompat.startActivity((Activity) context, intent,
                        options.toBundle());
            } else {
                context.startActivity(intent);
            }
        }
    }

    public static void startGoodsDetailActivity(Context context, HDGoods goods) {
        startGoodsDetailActivity(context, goods, false);
    }

    /**
     * Wraps a bare HDGoods in a new HDGoodsDetails so that only the goods field is set before the
     * fetch.
     */
    private static void startGoodsDetailActivity(final Context context,
            HDGoods goods, final boolean buyAgain) {
        HDGoodsDetails goodsDetails = new HDGoodsDetails();
        goodsDetails.setGoods(goods);
        startGoodsDetailActivity(context, goodsDetails, buyAgain);
    }

    public static void startGoodsDetailActivity(final Context context,
            HDGoodsDetails goodsDetails) {
        startGoodsDetailActivity(context, goodsDetails, false);
    }

    /**
     * Does not open a goods screen directly. It builds an id from the GOODS prefix and the master
     * ID (master ID 42 gives GOODS42), then requests the fragment view for it. goodsDetails and
     * its goods must be non-null for the id to be built.
     */
    public static void startGoodsDetailActivity(final Context context,
            HDGoodsDetails goodsDetails, final boolean buyAgain) {
        /**
         * 跳转到播放页，在播放页展示商品详情
         */
        String id = "GOODS" + goodsDetails.getGoods().getMasterID();
        // The anonymous TypeToken subclass keeps the full generic type HDData<HDFragmentDetail>,
        // which a plain class literal would lose to erasure, so the response can be parsed into
        // that type.
        Type type = new TypeToken<HDData<HDFragmentDetail>>() {
        }.getType();
        // The request object is created and not stored. Navigation happens only inside onSuccess,
        // so nothing opens until a response arrives.
        new SimpleRequest<HDData<HDFragmentDetail>>(type, Request.Method.GET,
                UrlManager.getFragmentViewUrl(id)) {
            @Override
            public void onSuccess(HDData<HDFragmentDetail> resp) {
                HDFragmentDetail playFragmentDetail = resp.getData();
                // An empty data field opens no screen. The detail opens without a source view, so
                // it uses the plain launch path and works for any context.
                if (playFragmentDetail != null) {
                    startFragmentDetailActivity(null, context,
                            playFragmentDetail, buyAgain);
                }
            }
        };
    }

    /**
     * Builds a fresh HDGoodsDetails by setting its goods and count fields directly, then passes it
     * under the same key the other order overloads use.
     */
    public static void startOrderActivity(Context context, HDGoods goods,
            HDGoodsCount goodsCount) {
        Intent intent = new Intent(context, OrderActivity.class);
        HDGoodsDetails goodsDetails = new HDGoodsDetails();
        goodsDetails.goods = goods;
        goodsDetails.count = goodsCount;
        intent.putExtra("KEY_EXTRA_GOODS_DETAILS", goodsDetails);
        context.startActivity(intent);
    }

    /**
     * The shared flag rides along with the goods details under KEY_EXTRA_GOODS_DETAILS, so both
     * overloads feed the order screen the same way.
     */
    public static void startOrderActivity(Context context,
            HDGoodsDetails goodsDetails, boolean shared) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra("shared", shared);
        intent.putExtra("KEY_EXTRA_GOODS_DETAILS", goodsDetails);
        context.startActivity(intent);
    }

    public static void startOrderActivity(Context context,
            HDGoodsDetails goodsDetails) {
        startOrderActivity(context, goodsDetails, false);
    }

    public static void startOrderConfirmActivity(Context context,
            HDOrder order, HDGoods goods) {
        startOrderConfirmActivity(context, order, goods, false);
    }

    public static void startOrderConfirmActivity(Context context,
            HDOrder order, HDGoods goods, boolean fromMyOrders) {
        // Defaults shared to false and sharedBreakFloat to 0.0f.
        startOrderConfirmActivity(context, order, goods, fromMyOrders, false,
                0.0f);
    }

    public static void startOrderConfirmActivity(Context context,
            HDOrder order, HDGoods goods, boolean fromMyOrders, boolean shared,
            float sharedBreakFloat) {
        Intent intent = new Intent(context, OrderConfirmActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("goods", goods);
        intent.putExtra("fromMyOrders", fromMyOrders);
        intent.putExtra("shared", shared);
        intent.putExtra("sharedBreakFloat", sharedBreakFloat);
        // When coming from the order list, the screen is started for a result with request code 1,
        // so context must then be an Activity. Otherwise it is a plain launch with no result.
        if (fromMyOrders) {
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            context.startActivity(intent);
        }
    }

    public static void startPaymentResultActivity(Context context) {
        startActivity(context, PaymentResultActivity.class);
    }

    /**
     * Doubles as a picker and a plain coupon list. selectedId and requestCode matter only in
     * picker mode.
     */
    public static void startMyCouponsActivity(Context context,
            ArrayList<HDCoupon> availableCoupons, String selectedId,
            int requestCode) {
        Intent intent = new Intent(context, MyCouponsActivity.class);
        // Picker mode runs only with at least one available coupon; then context must be an
        // Activity to get the result. A null or empty list opens the plain list and drops
        // selectedId and requestCode.
        if (availableCoupons != null && !availableCoupons.isEmpty()) {
            intent.putParcelableArrayListExtra("availableCoupons",
                    availableCoupons);
            intent.putExtra("selectedId", selectedId);
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    public static void startMyWalletActivity(Context context) {
        // The wallet is a web page shown through the H5 screen with a fixed title, using the URL
        // from UrlManager.
        startHtml5(context, "我的红包", UrlManager.getMyWalletUrl());
    }

    public static void startMyOrdersActivity(Context context) {
        startActivity(context, MyOrdersActivity.class);
    }

    /**
     * fromOrderConfirm tells the detail screen which flow opened it; the two-argument overload
     * passes false.
     */
    public static void startOrderDetailActivity(Context context, HDOrder order,
            boolean fromOrderConfirm) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("fromOrderConfirm", fromOrderConfirm);
        context.startActivity(intent);
    }

    public static void startOrderDetailActivity(Context context, HDOrder order) {
        startOrderDetailActivity(context, order, false);
    }

    /**
     * The code and its active time are passed as strings under CONSUMPTION_CODE and ACTIVE_TIME,
     * with no formatting done here.
     */
    public static void startConsumptionCodeActivity(Context context,
            String consumptionCode, String activeTime) {
        Intent intent = new Intent(context, ConsumptionCodeActivity.class);
        intent.putExtra("CONSUMPTION_CODE", consumptionCode);
        intent.putExtra("ACTIVE_TIME", activeTime);
        context.startActivity(intent);
    }

    /**
     * Latitude and longitude are put as double extras, so the receiving screen has to read them as
     * doubles for the values to come back.
     */
    public static void startMapActivity(Context context, String title,
            String subTitle, double lat, double lng) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("subTitle", subTitle);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        context.startActivity(intent);
    }

    public static void startArticleListActivity(Context context) {
        Intent intent = new Intent(context, ArticleListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only the counter is put on the intent, under counter.
     */
    public static void startArticleListActivity(Context context, HDSubject subject,
            HDSubjectCounter counter) {
        Intent intent = new Intent(context, ArticleListActivity.class);
        intent.putExtra("counter", counter);
        context.startActivity(intent);
    }

    public static void startExclusiveNearbyActivity(Context context, String exclusive) {
        Intent intent = new Intent(context, ExclusiveNearbyActivity.class);
        intent.putExtra("exclusive", exclusive);
        context.startActivity(intent);
    }

    /**
     * pageIndex picks which page the profile screen shows first, alongside the user passed as an
     * extra.
     */
    public static void startUserProfileActivity(Context context, HDUser user,
            int pageIndex) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("pageIndex", pageIndex);
        context.startActivity(intent);
    }

    public static void startMessageCenterActivity(Context context) {
        startActivity(context, MessageCenterActivity.class);
    }

    /**
     * A null article opens nothing. Otherwise it is wrapped in a new HDArticleDetails and routed
     * by the overload below.
     */
    public static void startArticleDetailActivity(Context context,
            HDArticle article) {
        if (article != null) {
            HDArticleDetails articleDetails = new HDArticleDetails();
            articleDetails.setArticle(article);
            startArticleDetailActivity(context, articleDetails);
        }
    }

    public static void startArticleDetailActivity(Context context,
            HDArticleDetails articleDetails) {
        // Articles with view type NATIVE open a native screen. Type normal goes to the special
        // article screen and type anonymous to the special subject screen; a NATIVE article of any
        // other type opens nothing.
        if (articleDetails != null
                && articleDetails.getArticle() != null
                && TextUtils.equals("NATIVE", articleDetails.getArticle()
                        .getViewType())) {
            if (TextUtils.equals(articleDetails.getArticle().getType(),
                    "normal")) {
                startSpecialArticleDetailActivity(context, articleDetails);
            } else if (TextUtils.equals(articleDetails.getArticle().getType(),
                    "anonymous")) {
                startSpecialSubjectDetailActivity(context, articleDetails);
            }
        } else {
            // Every non-native article is shown as a web page, using the article title and a URL
            // built from a fixed prefix plus the article id.
            String title = articleDetails.getArticle().getTitle();
            String url = "http://m.articles.example/mob/article/viewh5_"
                    + articleDetails.getArticle().getId();
            startHtml5(context, title, url);
        }
    }

    /**
     * Both native detail screens receive the whole HDArticleDetails under articleDetails.
     */
    private static void startSpecialArticleDetailActivity(Context context,
            HDArticleDetails details) {
        Intent intent = new Intent(context, SpecialArticleDetailActivity.class);
        intent.putExtra("articleDetails", details);
        context.startActivity(intent);
    }

    private static void startSpecialSubjectDetailActivity(Context context,
            HDArticleDetails details) {
        Intent intent = new Intent(context, SpecialSubjectDetailActivity.class);
        intent.putExtra("articleDetails", details);
        context.startActivity(intent);
    }

    /**
     * Like the goods path, this fetches the fragment view for an id made of the TENANT prefix and
     * the tenant id, then opens the play detail screen only on a non-null result. tenant must be
     * non-null.
     */
    public static void startTenantProfileActivity(final Context context,
            final HDTenant tenant) {
        /**
         * 跳转到播放页，在播放页展示商家详情
         */
        String id = "TENANT" + tenant.id;
        Type type = new TypeToken<HDData<HDFragmentDetail>>() {
        }.getType();
        new SimpleRequest<HDData<HDFragmentDetail>>(type, Request.Method.GET,
                UrlManager.getFragmentViewUrl(id)) {
            @Override
            public void onSuccess(HDData<HDFragmentDetail> resp) {
                HDFragmentDetail playFragmentDetail = resp.getData();
                if (playFragmentDetail != null) {
                    // The three-argument overload opens the detail with buyAgain false and no
                    // source view.
                    startFragmentDetailActivity(null, context,
                            playFragmentDetail);
                }
            }
        };
    }

    public static void startFeedActivity(Context context) {
        startActivity(context, FeedActivity.class);
    }

    public static void startSystemNoticeActivity(Context context) {
        startActivity(context, SystemNoticeActivity.class);
    }

    public static void startFollowMsgActivity(Context context) {
        startActivity(context, FollowMsgActivity.class);
    }

    public static void startLikeMsgActivity(Context context) {
        startActivity(context, LikeMsgActivity.class);
    }

    public static void startCommentMsgActivity(Context context) {
        startActivity(context, CommentMsgActivity.class);
    }

    /**
     * Plays the video with an empty title.
     */
    public static void startVideoActivity(Context context, String videoPath) {
        startVideoActivity(context, "", videoPath);
    }

    public static void startVideoActivity(Context context, String videoTitle,
            String videoPath) {
        // VideoActivity.newIntent builds the intent, so the extra keys for this screen are defined
        // there and not in this class.
        context.startActivity(VideoActivity.newIntent(context, videoTitle,
                videoPath));
    }

    public static void startSearchActivity(Context context) {
        Intent intent = new Intent(context, FragmentSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * The follow list and the fans screen below take the same userID and userName keys, so callers
     * can swap one for the other.
     */
    public static void startFollowListActivity(Context context, String userID,
            String userName) {
        Intent intent = new Intent(context, FollowActivity.class);
        intent.putExtra("userID", userID);
        intent.putExtra("userName", userName);
        context.startActivity(intent);
    }

    public static void startFansActivity(Context context, String userID,
            String userName) {
        Intent intent = new Intent(context, FansActivity.class);
        intent.putExtra("userID", userID);
        intent.putExtra("userName", userName);
        context.startActivity(intent);
    }

    public static void startSettingActivity(Context context) {
        startActivity(context, SettingActivity.class);
    }


    /**
     * Typed as Activity because only an Activity can start for a result; the result comes back
     * under requestCode.
     */
    public static void startUserInfoActivity(Activity context, int requestCode) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startFeedbackActivity(Context context) {
        startActivity(context, FeedbackActivity.class);
    }

    public static void startContributeActivity(Context context) {
        startActivity(context, ContributeActivity.class);
    }

    public static void startAboutUsActivity(Context context) {
        startActivity(context, AboutUsActivity.class);
    }

    /**
     * Passes the WeChat user id to the bind screen and expects a result under requestCode.
     */
    public static void startBindActivityForResult(Activity context,
            String weixinUserID, int requestCode) {
        Intent intent = new Intent(context, BindActivity.class);
        intent.putExtra("weixinUserID", weixinUserID);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The current nickname goes in as oldNickname so the edit screen can start from it; the new
     * value returns through the result.
     */
    public static void startNickNameEditActivity(Activity context,
            String oldNickname, int requestCode) {
        Intent intent = new Intent(context, NickNameEditActivity.class);
        intent.putExtra("oldNickname", oldNickname);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startGenderEditActivity(Context context) {
        startActivity(context, GenderEditActivity.class);
    }

    public static void startConstellationListActivity(Context context) {
        Intent intent = new Intent(context, ConstellationListActivity.class);
        context.startActivity(intent);
    }

    public static void startUserWXConnectListActivity(Context context) {
        startActivity(context, UserWXConnectListActivity.class);
    }

    public static void startInviteListActivity(Context context) {
        startActivity(context, InviteListActivity.class);
    }

    public static void startInviteActivity(Context context) {
        startActivity(context, InviteActivity.class);
    }

    /** 一周推荐 */
    public static void startConditionallySuggestActivity(Context context) {
        Intent intent = new Intent(context, ConditionallySuggestActivity.class);
        context.startActivity(intent);
    }

    /**
     * Plain launcher with no extras, flags or result. Because it adds no FLAG_ACTIVITY_NEW_TASK,
     * helpers built on it expect a context that can start activities in its own task. It is
     * resolved apart from the public startActivity(Context, Intent) by its Class argument.
     */
    private static void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }

}
