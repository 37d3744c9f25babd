/*
 * Builds request URLs for the app's REST, image-upload, suggest and mobile-web endpoints, and
 * assembles the default HTTP header map that carries a device ticket. Each public getter picks a
 * relative path and optionally fills a RequestParams. It then hands both to one of the private
 * builders, which prefix a base address and append the query string that RequestParams.toString
 * produces. getDefaultHttpHeader gathers app, device, locale, location and session values from
 * TApplication, TSharedPreferences and CommonMethod into a Ticket, and stores the built ticket
 * string in one shared map. The version code, screen size and first-use flag are kept in static
 * fields after their first lookup. The image helpers rewrite thumbnail URLs by size and file
 * extension.
 */
package com.zenbetra.taste;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.jiajixin.nuwa.Hack;
import cn.jpush.android.api.JPushInterface;

import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.frame.login.LoginFinish;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.util.Ticket;
import com.zenbetra.taste.util.TicketBuilder;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Apart from the constructors, every member is static, so callers use the class without creating
 * instances and share the static caches below across the whole process.
 */
public class UrlManager {

    public static final String END_CHARACTER = "\r\n";
    public static final String HEADER_OS = "os";
    public static final String HEADER_VERSION = "version";
    public static final String HEADER_DTOKEN = "dtoken";
    public static final String HEADER_LANG = "lang";
    public static final String HEADER_UID = "userID";
    public static final String HEADER_TOKEN = "token";
    public static final String HEADER_CONNECTION = "Connection";
    public static final String HEADER_ACCEPT_ENCODING = "gzip";
    public static final String PUBLIC_REST_SERVER_ADDRESS = "http://app2.server.example";
    public static final String UPLOAD_IMAGE_SERVER_ADDRESS = "http://upload.server.example";
    public static final String HTML5_SERVER_ADDRESS = "http://m.server.example";
    public static final String PUBLIC_M_SERVER_ADDRESS = "http://m.server.example";
    public static final String SUGGEST_SERVER_ADDRESS = "http://suggest2.server.example";

    /**
     * Unlike the final base addresses, this one can be replaced through setRestServerAddress, and
     * getUrl reads it at call time, so a change affects URLs built after it.
     */
    private static String REST_SERVER_ADDRESS = "http://app3.server.example";
    /**
     * A value of 0 means the version code has not been loaded yet; getDefaultHttpHeader fills it
     * on first use.
     */
    public static int VERSION_INT = 0;

    public static String ACTIVITY_AREA_ID = "";

    private static String LANG = "CN";

    private static int PING_INTERVAL = 10000;

    /**
     * Screen size in density-independent units, computed once by getDefaultHttpHeader; 0 in either
     * dimension means it has not been computed yet.
     */
    static float density;
    static int screenWidth = 0, screenHeight = 0;

    public UrlManager() {
        // Reference to the Hack class
        Class<Hack> c = Hack.class;
    }

    public static String getRestServerAddress() {
        return REST_SERVER_ADDRESS;
    }

    public static void setRestServerAddress(String REST_SERVER_ADDRESS) {
        UrlManager.REST_SERVER_ADDRESS = REST_SERVER_ADDRESS;
    }

    /**
     * One map is created lazily and then reused, so every caller of getDefaultHttpHeader gets the
     * same instance back, and its "ticket" entry is replaced on each call.
     */
    private static Map<String, String> MIHEADER;

    public static final String MAC_SALT = "YOUR_MAC_SALT";

    /**
     * Collects the current device, app and session state into a Ticket, serializes it with
     * TicketBuilder, and returns the shared header map holding that string under "ticket". Values
     * such as token, userID and location are read again on every call, so a header fetched after
     * login or a location update reflects the new state.
     */
    public static Map<String, String> getDefaultHttpHeader() {
        // The map is created on first call only; later calls reuse it and only overwrite its
        // "ticket" key.
        if (MIHEADER == null) {
            MIHEADER = new ConcurrentHashMap<String, String>();
        }

        final String os = "1";
        // The version code is cached in a static field; if CommonMethod.getAppVersionCode itself
        // returns 0, the lookup is simply repeated on the next call.
        if (VERSION_INT == 0)
            VERSION_INT = CommonMethod.getAppVersionCode();
        final Integer version = VERSION_INT;
        final String deviceToken = JPushInterface.getRegistrationID(TApplication.getContext());

        final Locale locale = Locale.getDefault();
        // The country code is lowercased with the same default locale; for example, a default
        // locale of zh_CN yields "cn".
        final String lang = locale.getCountry().toLowerCase(locale);
        final String userID = TApplication.getuId();
        final String token = TApplication.getToken();

        // Display metrics are read only while either cached dimension is still 0, so the stored
        // size reflects the display at first call.
        if (screenWidth == 0 || screenHeight == 0) {
            WindowManager wm = (WindowManager) TApplication.getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
            density = TApplication.getContext().getResources().getDisplayMetrics().density;
            // The compound assignment divides the int pixel size by the float density and
            // truncates back to int; for example, a 1080 px width at density 2.75 gives 392.7,
            // stored as 392.
            screenHeight /= density;
            screenWidth /= density;
        }

        Location l = TSharedPreferences.getLocation();
        // With no saved location, both coordinates are sent as 0.0 rather than being left out of
        // the ticket.
        Double lat = 0.0;
        Double lng = 0.0;
        if (l != null) {
            lat = l.getLatitude();
            lng = l.getLongitude();
        }


        String channel = CommonMethod.getChannel();
        String deviceID = CommonMethod.getPhoneId(TApplication.getApp());
        // The sign field is always sent as the fixed string "0".
        String sign = "0";

        Ticket ticket = new Ticket();
        ticket.os = os;
        ticket.version = version;
        ticket.deviceToken = deviceToken;
        ticket.lat = lat;
        ticket.lng = lng;
        ticket.screenWidth = screenWidth;
        ticket.screenHeight = screenHeight;
        ticket.density = density;
        ticket.uuid = deviceID;
        ticket.channel = channel;
        // Manufacturer and model are joined with the literal separator "_|_"; for example, "Acme"
        // and "X1" become "Acme_|_X1".
        ticket.device = Build.MANUFACTURER + "_|_" + Build.MODEL;
        ticket.pkgID = TApplication.getContext().getPackageName();
        ticket.lang = lang;
        ticket.token = token;
        ticket.userID = userID;
        ticket.cityID = TSharedPreferences.getCityId(TApplication.getContext());
        ticket.sign = sign;
        ticket.gpsCityID = TSharedPreferences.getLocationCityCode();
        // newble is set only on the single call for which isFirstUse reports true; every later
        // header leaves it at the Ticket default.
        if (isFirstUse())
            ticket.newble = 1;

        String build = TicketBuilder.build(ticket);
        // Putting the new ticket replaces the previous one in the shared map, so a map reference
        // held from an earlier call also sees the update.
        MIHEADER.put("ticket", build);

        return MIHEADER;
    }

    /**
     * Null means the stored preference has not been read yet; after that it holds the cached
     * answer.
     */
    static Boolean isFirstCache = null;

    /**
     * Reports first use at most once per process. On the first call the "newble" preference is
     * read into the cache. If it is true, true is returned and the cache is flipped to false, so
     * every later call returns false. If it starts false, every call returns false without reading
     * preferences again.
     */
    private static boolean isFirstUse() {
        if (isFirstCache == null) {
            isFirstCache = TSharedPreferences.isFirstTime("newble");
        }
        boolean firstUse = isFirstCache;
        if (isFirstCache)
            isFirstCache = false;

        return firstUse;
    }

    /**
     * The category key is concatenated into the path as given, without URL encoding, so it must
     * already be a valid path segment.
     */
    public static String getUploadImageUrl(final String category_key) {
        return getUploadImageUrl("rest/upload/picture/" + category_key, null);
    }

    public static String getUploadHeadUrl() {
        return getUploadImageUrl("rest/upload/picture/head", null);
    }

    public static String getUploadProfileUrl() {
        return getUploadImageUrl("rest/upload/picture/profile", null);
    }

    public static String getUploadMessagePicUrl() {
        return getUploadImageUrl("rest/upload/picture/message", null);
    }

    /**
     * The config version is sent as an encoded query parameter, for example
     * ".../rest/user/route?configVersion=3"; a null version is dropped by RequestParams.add, and
     * the URL then ends at the path.
     */
    public static String getRouteUrl(String configVersion) {
        RequestParams parames = new RequestParams();
        parames.add("configVersion", configVersion);
        return getPublicUrl("rest/user/route", parames);
    }

    public static String getConfigs(String configVersion) {
        RequestParams parames = new RequestParams();
        parames.add("configVersion", configVersion);
        return getPublicUrl("rest/user/configs", parames);
    }

    public static String getCityConfigs(String cityID, String cityVersion) {
        RequestParams parames = new RequestParams();
        parames.add("cityID", cityID);
        parames.add("cityVersion", cityVersion);
        return getPublicUrl("rest/user/cityConfig", parames);
    }

    public static String getSendRegSms() {
        return getPublicUrl("rest/user/sendRegSms", null);
    }

    public static String getLoginByMobile() {
        return getPublicUrl("rest/user/appLoginByMobile", null);
    }

    public static String getLoginByWeixin() {
        return getPublicUrl("rest/user/appLoginByWeixin", null);
    }

    public static String getBindWeixinUrl() {
        return getPublicUrl("rest/user/appBindWeixin", null);
    }

    public static String getRegAndBindByWeixinUrl() {
        return getPublicUrl("rest/user/appRegAndBindByWeixin", null);
    }

    public static String getCheckIdentifyUrl() {
        return getPublicUrl("rest/user/checkIdentifyCode", null);
    }

    public static String getOpenPlatformLoginUrl() {
        return getPublicUrl("rest/user/openPlatformLogin", null);
    }

    public static String getLogoutUrl() {
        return getPublicUrl("rest/user/logout", null);
    }

    public static String getRegisterUrl() {
        return getPublicUrl("rest/user/reg", null);
    }

    public static String getEditUser() {
        return getPublicUrl("rest/user/editProfile", null);
    }

    /**
     * Joins the mutable REST_SERVER_ADDRESS, a slash and the relative path, then appends "?" plus
     * the encoded parameters. The relative path must not start with "/", or the result contains a
     * double slash.
     */
    private static String getUrl(String relative_url, RequestParams params) {
        StringBuilder sb = new StringBuilder(REST_SERVER_ADDRESS);
        sb.append("/").append(relative_url);
        if (params != null) {
            final String parameters = params.toString();
            // A non-null RequestParams can still render as an empty string when every add call was
            // skipped for a null value; in that case no dangling "?" is appended.
            if (parameters.length() != 0) {
                sb.append("?").append(parameters);
            }
        }

        return sb.toString();
    }

    /**
     * The same construction as getUrl, but on the fixed public REST base; nearly all getters in
     * this class go through here. For example, "rest/user/login" with no params becomes the base
     * address followed by "/rest/user/login".
     */
    private static String getPublicUrl(final String relative_url, final RequestParams params) {
        StringBuilder sb = new StringBuilder(PUBLIC_REST_SERVER_ADDRESS);
        sb.append("/").append(relative_url);
        if (params != null) {
            final String parameters = params.toString();
            if (parameters.length() != 0) {
                sb.append("?").append(parameters);
            }
        }
        return sb.toString();
    }

    /**
     * The same construction on the suggest server base; it is used by the suggest and travel-guide
     * getters.
     */
    private static String getSuggestUrl(final String relative_url, final RequestParams params) {
        StringBuilder sb = new StringBuilder(SUGGEST_SERVER_ADDRESS);
        sb.append("/").append(relative_url);
        if (params != null) {
            final String parameters = params.toString();
            if (parameters.length() != 0) {
                sb.append("?").append(parameters);
            }
        }
        return sb.toString();
    }

    /**
     * The same construction on the image-upload server base; the public upload getters pass null
     * params, so only the path is appended.
     */
    private static String getUploadImageUrl(String relative_url, RequestParams params) {
        StringBuilder sb = new StringBuilder(UPLOAD_IMAGE_SERVER_ADDRESS);
        sb.append("/").append(relative_url);
        if (params != null) {
            final String parameters = params.toString();
            if (parameters.length() != 0) {
                sb.append("?").append(parameters);
            }
        }

        return sb.toString();
    }


    /**
     * Unlike the other builders, this one takes an absolute URL as the base, adds no slash, and
     * appends the parameter values without URL encoding, so values must already be safe to place
     * in a query.
     */
    private static String getAbsUrl(final String abs_url, final RequestParams params) {
        StringBuilder sb = new StringBuilder(abs_url);
        if (params != null) {
            final String parameters = params.toString(false);
            if (parameters.length() != 0) {
                sb.append("?").append(parameters);
            }
        }
        return sb.toString();
    }

    /**
     * Values that start with "http" (which also covers "https") are returned untouched. A value
     * starting with "/" is prefixed with the HTML5 base address, and any other relative value is
     * kept as is; both of those then get the hotspot parameter. The argument must be non-null,
     * because startsWith is called on it directly.
     */
    public static String getHtml5Url(String html) {
        if (!html.startsWith("http")) {
            if (html.startsWith("/")) {
                html = HTML5_SERVER_ADDRESS + html;
            }
            html = appendH5prams(html);
        }
        return html;
    }

    /**
     * Adds the hotspot flag with the right separator: "/a" becomes "/a?hotspot=1", and "/a?b=1"
     * becomes "/a?b=1&hotspot=1". Null or empty input returns an empty string rather than a bare
     * query.
     */
    public static String appendH5prams(String html) {
        if (TextUtils.isEmpty(html))
            return "";
        if (html.contains("?")) {
            html += "&hotspot=1";
        } else {
            html += "?hotspot=1";
        }
        return html;
    }

    /**
     * A plain static value with a default of 10000; the class itself never reads it, so its
     * meaning lies with the callers of this getter and setter.
     */
    public static int getPING_INTERVAL() {
        return PING_INTERVAL;
    }

    public static void setPING_INTERVAL(int PING_INTERVAL) {
        UrlManager.PING_INTERVAL = PING_INTERVAL;
    }

    /**
     * 登录
     */
    public static String getLoginUrl() {
        return getPublicUrl("rest/user/login", null);
    }

    /**
     * 注册
     *
     * @return
     */
    public static String getRegUrl() {
        return getPublicUrl("rest/user/reg", null);
    }

    /**
     * Paged list getters delegate to getListUrl, which adds only the page number; for example,
     * page 2 gives ".../rest/subject/list?page=2".
     */
    public static String getSubjectListUrl(int page) {
        return getListUrl(page, "rest/subject/list");
    }

    public static String getDiscoveryUrl(int page) {
        return getListUrl(page, "rest/subject/discovery");
    }

    public static String getSubjectPreListUrl() {
        return getPublicUrl("rest/subject/preList", null);
    }

    public static String getSuggestWholeCityUrl() {
        return getSuggestUrl("rest/suggest/hotAndLatest", null);
    }

    public static String getSuggestSearchUrl() {
        return getSuggestUrl("rest/suggest/search", null);
    }

    /**
     * The id and timeID parameters are dropped when null. For a user with an empty user ID, the
     * locally saved taste and interest tags are added, so the suggest server can use them in place
     * of a profile.
     */
    public static String getSuggestNearUrl(String id, String timeID) {
        RequestParams params = new RequestParams();
        params.add("id", id);
        params.add("timeID", timeID);
        // A logged-in user, meaning one with a non-empty uid, never sends tag parameters; each tag
        // set is also skipped separately when preferences return null for it.
        if (TextUtils.isEmpty(TApplication.getuId())) {
            Set<String> tasteTags = TSharedPreferences.getTasteTags(TApplication.getContext());
            Set<String> interestTags = TSharedPreferences.getInterestTags(TApplication.getContext());
            if (tasteTags != null)
                params.add("tagsTaste", LoginFinish.setToString(tasteTags));
            if (interestTags != null)
                params.add("tagsInterest", LoginFinish.setToString(interestTags));
        }
        return getSuggestUrl("rest/suggest/near", params);
    }

    public static String getSubjectViewUrl(int page, String subjectID) {
        RequestParams params = new RequestParams();
        // The int page is boxed and later rendered with toString, so page 3 becomes "page=3".
        params.add("page", page);
        params.add("id", subjectID);
        return getPublicUrl("rest/subject/view", params);
    }

    /**
     * 文章点赞
     *
     * @return
     */
    public static String getArticleLikeUrl() {
        return getPublicUrl("rest/article/like", null);
    }

    /**
     * 文章取消点赞
     *
     * @return
     */
    public static String getArticleDislike() {
        return getPublicUrl("rest/article/unLike", null);
    }

    public static String getProfileArticleListUrl(String userID) {
        RequestParams params = new RequestParams();
        // A null userID is silently dropped by RequestParams.add, so the request then carries no
        // userID parameter at all.
        params.add("userID", userID);
        return getPublicUrl("rest/user/profile", params);
    }

    public static String getHotTripPlanUrl(int page) {
        return getListUrl(page, "rest/travellist/hots");
    }

    public static String getMyTripPlanUrl(int page) {
        return getListUrl(page, "rest/travellist/mine");
    }

    public static String getTripPlanViewUrl(String tripPlanId) {
        RequestParams params = new RequestParams();
        params.add("id", tripPlanId);
        return getPublicUrl("rest/travellist/view", params);
    }

    /**
     * 保存行程单
     *
     * @return
     */
    public static String getSaveTripPlanUrl() {
        return getPublicUrl("rest/travellist/save", null);
    }

    /**
     * 复制他人行程单
     *
     * @return
     */
    public static String getCopyTripPlanUrl() {
        return getPublicUrl("rest/travellist/copy", null);
    }

    public static String getTripPlanDeleteUrl(String id) {
        RequestParams params = new RequestParams();
        params.add("id", id);
        return getPublicUrl("rest/travellist/del", params);
    }

    public static String getTripPlanPayableUrl(String id) {
        RequestParams params = new RequestParams();
        params.add("id", id);
        return getPublicUrl("rest/travellist/payable", params);
    }

    public static String getTravelGuideStart() {
        return getSuggestUrl("rest/travelGuide/start", null);
    }

    public static String getTravelGuideNext() {
        return getSuggestUrl("rest/travelGuide/next", null);
    }

    public static String getUserCounterUrl() {
        return getPublicUrl("rest/user/counter", null);
    }

    public static String getArticleViewUrl(String articleID) {
        RequestParams params = new RequestParams();
        params.add("id", articleID);
        return getPublicUrl("rest/article/view", params);
    }

    public static String getFollowUserUrl() {
        return getPublicUrl("rest/follow/followUser", null);
    }

    public static String getunFollowUserUrl() {
        return getPublicUrl("rest/follow/unFollowUser", null);
    }

    public static String getFollowedListUrl(int page, String userID) {
        RequestParams params = new RequestParams();
        params.add("page", page);
        params.add("userID", userID);
        return getPublicUrl("rest/follow/listFollowed", params);
    }

    public static String getFansListUrl(int page, String userID) {
        RequestParams params = new RequestParams();
        params.add("page", page);
        params.add("userID", userID);
        return getPublicUrl("rest/follow/listFans", params);
    }

    public static String getILikeGoodsListUrl(int page, String userID) {
        RequestParams params = new RequestParams();
        params.add("page", page);
        params.add("userID", userID);
        return getPublicUrl("rest/goods/listMyLike", params);
    }

    public static String getILikeArticleListUrl(int page, String userID) {
        RequestParams params = new RequestParams();
        params.add("page", page);
        params.add("userID", userID);
        return getPublicUrl("rest/article/listMyLike", params);
    }

    public static String getLikeGoodsUrl() {
        return getPublicUrl("rest/goods/like", null);
    }

    public static String getDislikeGoodsUrl() {
        return getPublicUrl("rest/goods/unLike", null);
    }

    public static String getLikeFragmentUrl() {
        return getPublicUrl("rest/fragment/like", null);
    }

    public static String getDislikeFragmentUrl() {
        return getPublicUrl("rest/fragment/unLike", null);
    }

    public static String getBuyFragmentUrl(String articleID) {
        RequestParams params = new RequestParams();
        params.add("id", articleID);
        return getPublicUrl("rest/fragment/buy", params);
    }

    public static String getFragmentViewUrl(String fragmentID) {
        RequestParams params = new RequestParams();
        params.add("id", fragmentID);
        return getPublicUrl("rest/fragment/view", params);
    }

    public static String getFragmentH5Url(String fragmentID) {
        // The fragment ID is concatenated directly onto the mobile-web path without encoding or
        // the hotspot parameter added by appendH5prams.
        return PUBLIC_M_SERVER_ADDRESS + "/mob/ai2/view?id=" + fragmentID;
    }

    // 碎片

    public static String getILikedFragmentUrl(int page, String userID) {
        RequestParams params = new RequestParams();
        params.add("page", page);
        params.add("userID", userID);
        return getPublicUrl("rest/fragment/liked", params);
    }

    public static String getGoodsFoodListUrl(int page, String albumID) {
        RequestParams params = new RequestParams();
        params.add("page", page);
        params.add("tagID", albumID);
        return getPublicUrl("rest/goods/listFood", params);
    }

    //活动商品列表
    public static String getGoodsActiveListUrl(int page, String tagID) {
        RequestParams params = new RequestParams();
        params.add("page", page);
        params.add("tagID", tagID);
        return getPublicUrl("rest/goods/listActive", params);
    }

    //附近美食商品列表, 用来查找跟地理位置相关的美食
    public static String getNearFoodListUrl(int page, double lat, double lng) {
        RequestParams params = new RequestParams();
        params.add("page", page);
        // The coordinates are rendered with Double.toString before encoding, so 31.2 is sent as
        // "31.2" and very small values may use exponent notation such as "1.0E-5".
        params.add("lat", lat);
        params.add("lng", lng);
        return getPublicUrl("rest/goods/listNearFood", params);
    }

    //附近活动商品列表, 用来查找跟地理位置相关的活动
    public static String getNearActiveListUrl(int page, double lat, double lng) {
        RequestParams params = new RequestParams();
        params.add("page", page);
        params.add("lat", lat);
        params.add("lng", lng);
        return getPublicUrl("rest/goods/listNearActive", params);
    }

    public static String getNearAllListUrl(int page, double lat, double lng) {
        RequestParams params = new RequestParams();
        params.add("page", page);
        params.add("lat", lat);
        params.add("lng", lng);
        return getPublicUrl("rest/goods/listNearAll", params);
    }

    public static String getSearchGoodsUrl(int page, String keyWords) {
        RequestParams params = new RequestParams();
        params.add("page", page);
        params.add("keyWords", keyWords);
        return getPublicUrl("rest/goods/search", params);
    }

    public static String getGoodsDetailUrl(String masterID) {
        RequestParams params = new RequestParams();
        params.add("id", masterID);
        return getPublicUrl("rest/goods/view", params);
    }

    public static String getPreCreate(String goodsID) {
        RequestParams params = new RequestParams();
        params.add("goodsID", goodsID);
        return getPublicUrl("rest/order/preCreate", params);
    }

    public static String getCreateOrderUrl() {
        return getPublicUrl("rest/order/create", null);
    }

    public static final String getOrderDetailUrl(String orderID) {
        RequestParams params = new RequestParams();
        params.add("id", orderID);
        return getPublicUrl("rest/order/view", params);
    }

    public static final String getOrderCancelUrl() {
        return getPublicUrl("rest/order/cancel", null);
    }

    public static final String getOrderListUrl(int page) {
        return getListUrl(page, "rest/order/myOrders");
    }

    public static final String getReceiveCashBackUrl(String orderID) {
        RequestParams params = new RequestParams();
        params.add("orderID", orderID);
        return getPublicUrl("rest/order/receiveCashBack", params);
    }

    public static final String getNotifyFeedUrl(int page) {
        return getListUrl(page, "rest/notify/listArticle");
    }

    public static final String getReadNotifyCountUrl(boolean isHomePage) {
        RequestParams params = new RequestParams();
        // The boolean is sent as an integer flag: true gives "homePage=1" and false gives
        // "homePage=0".
        params.add("homePage", isHomePage ? 1 : 0);
        return getPublicUrl("rest/notify/readCount", params);
    }

    public static final String getNotifySysUrl(int page) {
        return getListUrl(page, "rest/notify/listSys");
    }

    public static final String getNotifyFansUrl(int page) {
        return getListUrl(page, "rest/notify/listFans");
    }

    public static final String getNotifyLikeUrl(int page) {
        return getListUrl(page, "rest/notify/listLike");
    }

    /**
     * 评论列表
     *
     * @param page
     * @return
     */
    public static final String getNotifyCommentUrl(int page) {
        return getListUrl(page, "rest/notify/listReply");
    }

    public static final String getUserFeedback() {
        return getPublicUrl("rest/user/feedBack", null);
    }

    /**
     * 文章改发
     * @return
     */
    public static final String getContributeUrl() {
        return getPublicUrl("rest/user/contribute", null);
    }

    public static final String getWeixinConnectUrl(int page) {
        return getListUrl(page, "rest/user/listWeixinConnect");
    }

    public static final String getMyCouponListUrl(int page) {
        return getListUrl(page, "rest/coupon/list");
    }

    public static final String getMyWalletUrl() {
        return PUBLIC_M_SERVER_ADDRESS + "/mob/account/index";
    }

    /**
     * Any null filter argument is omitted from the query instead of being sent empty. Parameter
     * order in the resulting URL follows HashMap iteration, not the order of these add calls.
     */
    public static final String getTenantListUrl(String mainTagID, String areaID, String sceneID, String sort, int page) {
        RequestParams params = new RequestParams();
        params.add("tagID", mainTagID);
        params.add("areaID", areaID);
        params.add("sceneID", sceneID);
        params.add("sort", sort);
        params.add("page", page);
        return getPublicUrl("rest/tenant/list", params);
    }

    /**
     * 商家详情
     *
     * @return
     */
    public static final String getTenantProfileUrl(String tenantID) {
        RequestParams params = new RequestParams();
        params.add("id", tenantID);
        return getPublicUrl("rest/tenant/profile", params);
    }

    /**
     * 商家点赞
     *
     * @return
     */
    public static final String getTenantLikeUrl() {
        return getPublicUrl("rest/tenant/like", null);
    }

    /**
     * 商家取消点赞
     *
     * @return
     */
    public static final String getTenantdisLikeUrl() {
        return getPublicUrl("rest/tenant/unLike", null);
    }

    /**
     * 点赞商家列表
     *
     * @return
     */
    public static final String getLikeTenantListUrl(int page, String userID) {
        RequestParams params = new RequestParams();
        params.add("page", page);
        params.add("userID", userID);
        return getPublicUrl("rest/tenant/listMyLike", params);
    }

    /**
     * 文章评论列表
     *
     * @param articleId
     * @param idx
     * @return
     */
    public static final String getReplyListUrl(String articleId, Integer idx) {
        RequestParams params = new RequestParams();
        params.add("articleID", articleId);
        // Without an idx the request asks for the list with only the articleID parameter.
        if (idx != null)
            params.add("idx", idx);
        return getPublicUrl("rest/reply/list", params);
    }

    /**
     * 删除评论
     *
     * @param replyId
     * @return
     */
    public static final String getReplyDeleteUrl(String replyId) {
        RequestParams params = new RequestParams();
        params.add("replyID", replyId);
        return getPublicUrl("rest/reply/delete", params);
    }


    /**
     * 发表评论
     *
     * @return
     */
    public static final String getSendReplyUrl() {
        return getPublicUrl("rest/reply/send", null);
    }

    /**
     * 浏览文章领取优惠券
     *
     * @return
     */
    public static final String getReceiveArticleCoupon() {
        return getPublicUrl("rest/article/receiveCoupon", null);
    }

    /**
     * 验证是否可使用优惠券
     *
     * @return
     */
    public static final String getCouponValidateUrl() {
        return getPublicUrl("rest/coupon/validate", null);
    }

    /**
     * 邀请码
     *
     * @return
     */
    public static final String getMyInviteUrl() {
        return getPublicUrl("rest/user/myInvite", null);
    }

    /**
     * 邀请我的人列表
     *
     * @param page
     * @return
     */
    public static final String getMyInviteListUrl(int page) {
        return getListUrl(page, "rest/user/listMyInvite");
    }

    /**
     * 微信预支付
     *
     * @return
     */
    public static final String getWXPrePayUrl() {
        return getPublicUrl("rest/pay/wxPrepay", null);
    }

    /**
     * 支付宝预支付
     *
     * @return
     */
    public static final String getAliPrePayUrl() {
        return getPublicUrl("rest/pay/aliPayPrepay", null);
    }

    /**
     * 获取列表URL
     *
     * @param page
     * @param action
     * @return
     */
    @NonNull
    private static String getListUrl(int page, String action) {
        // Shared by every paged getter: it builds a one-parameter query on the public REST base,
        // and the action string is the relative path.
        RequestParams param = new RequestParams();
        param.add("page", page);
        return getPublicUrl(action, param);
    }

    /**
     * Collects query parameters and renders them as "name=value" pairs joined by "&". Because a
     * HashMap backs it, adding a name twice keeps only the last value, and the order of pairs in
     * the output is not the insertion order.
     */
    private static class RequestParams {
        private final HashMap<String, Object> parameters = new HashMap<String, Object>();

        public RequestParams() {
            // Reference to the Hack class
            Class<Hack> c = Hack.class;
        }

        /**
         * Pairs with a null name or null value are ignored, which lets callers pass optional
         * arguments straight through without their own null checks.
         */
        public void add(final String name, final Object value) {
            if (name == null || value == null)
                return;

            parameters.put(name, value);
        }

        /**
         * Builds the query string in one pass over the key set, writing "&" before every pair
         * except the first. Only values are encoded; names are written as given, so they must
         * already be query-safe. With no parameters the result is an empty string, and the URL
         * builders check for that.
         */
        public String toString(boolean encode) {
            final StringBuilder result = new StringBuilder();

            final Set<String> params = parameters.keySet();

            boolean first = true;
            for (Iterator it = params.iterator(); it.hasNext(); ) {
                final String name = (String) it.next();
                if (!first)
                    result.append("&");
                else
                    first = false;

                if (encode) {
                    // The single-argument URLEncoder.encode uses the platform default charset and
                    // form encoding, so "a b&c" is written as "a+b%26c".
                    result.append(name).append("=").append(
                            URLEncoder.encode(parameters.get(name).toString())
                    );
                } else {
                    result.append(name).append("=").append(
                            parameters.get(name).toString()
                    );
                }
            }
            return result.toString();
        }

        /**
         * The plain toString form always encodes values; only getAbsUrl asks for the raw form.
         */
        public String toString() {
            return toString(true);
        }

    }

    /**
     * 调整图片大小, 替换缩略图后缀中的尺寸信息
     *
     * @param url
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static String resizeImageUrl(String url, String scope, int maxWidth, int maxHeight) {
        // String.replace substitutes every occurrence of scope, not only the path segment. For
        // example, url ".../pic/x.jpg" with scope "pic" and 200x100 becomes
        // ".../pic_200x100/x.jpg", but a scope that also appears inside a longer segment is
        // rewritten there too.
        return url.replace(scope, scope + "_" + maxWidth + "x" + maxHeight);
    }

    public static String resizeJPG2WEBPImageUrl(String url, String scope, int maxWidth, int maxHeight) {
        String ret = resizeImageUrl(url, scope, maxWidth, maxHeight);
        // After resizing, every ".jpg" in the URL is turned into ".webp" unless the scope is
        // listed in NO_WEBP_SCOPES; for example, "/pic_200x100/x.jpg" becomes
        // "/pic_200x100/x.webp", while scope "ai" keeps ".jpg".
        if (ret.contains(".jpg") && supportWebp(scope)) {
            ret = ret.replace(".jpg", ".webp");
        }
        return ret;
    }

    /**
     * Scopes that must keep their original JPG extension; the static block below fills the set
     * once when the class loads.
     */
    private static final Set<String> NO_WEBP_SCOPES = new HashSet<>();

    static {
        NO_WEBP_SCOPES.add("ai");
        NO_WEBP_SCOPES.add("aiimages");
    }

    /**
     * Checks for an exact, case-sensitive match against the excluded scopes; any scope not listed,
     * including null, counts as WebP-capable.
     */
    private static boolean supportWebp(String scope) {
        for (String noSupportScope : NO_WEBP_SCOPES) {
            if (TextUtils.equals(scope, noSupportScope)) return false;
        }
        return true;
    }
}
