/*
 * Stores the app's persisted settings and user state in two SharedPreferences files. The file
 * named by ACCOUNT_FILE_NAME holds the token, profile, notification and search data.
 * FILE_NAME_ACCOUNT_INDEPENDENT holds location, city, first-run flags and patch URLs. Each static
 * getter reads a key with a default, and each setter writes through an Editor with apply().
 * Several values are also kept in static fields that are filled on first read and updated by their
 * setters, so later reads skip the file. Callers must go through the setters for those values, or
 * the cached copy will stay stale. A static initializer may write a fixed location as soon as the
 * class loads.
 */
package com.zenbetra.taste.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.app.model.City;
import com.zenbetra.taste.app.model.MyInfo;
import com.zenbetra.taste.components.rpc.http.model.HDNotifyCounter;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.components.rpc.http.model.HDUserConnect;
import com.zenbetra.taste.components.rpc.http.model.HDUserDetail;
import com.zenbetra.taste.util.CommonMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All members are static; methods without a Context parameter fetch one from
 * TApplication.getContext(), so that context must be available before they run.
 */
public class TSharedPreferences {

    public static final String ACCOUNT_FILE_NAME = "taste";
    public static final String FILE_NAME_ACCOUNT_INDEPENDENT = ACCOUNT_FILE_NAME + ".accountindependent";

    /**
     * Per-name memory cache of data versions, keyed by the same name used as the preference key.
     */
    private static final Map<String, Integer> dateVersionCache = new HashMap<>();

    /**
     * Reads from the file only on the first call for a name and caches the result, with 0 when the
     * key is absent; later calls return the cached Integer.
     */
    public static int getDataVersion(Context context, String name) {
        Integer version = dateVersionCache.get(name);
        if (version == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
            version = sharedPreferences.getInt(name, 0);
            dateVersionCache.put(name, version);
        }
        return version;
    }

    /**
     * Writes the file and the cache together, so getDataVersion sees the new value at once even
     * before apply() reaches disk.
     */
    public static void setDataVersion(Context context, String name, int version) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(name, version).apply();
        dateVersionCache.put(name, version);
    }

    public static String getToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString("token", null);
    }

    public static void setToken(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("token", token).apply();
    }

    public static String getDToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString("dToken", null);
    }

    public static void setDToken(Context context, String dToken) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("dToken", dToken).apply();
    }

    public static String getUid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString("uid", null);
    }

    /**
     * Defaults to false when the flag has never been set.
     */
    public static boolean hasNewNotify4Message() {
        SharedPreferences sharedPreferences = TApplication.getContext().getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("hasNew4Message", false);
    }

    public static boolean hasNewNotify4Posts() {
        SharedPreferences sharedPreferences = TApplication.getContext().getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("hasNew4Posts", false);
    }

    public static void setHasNewNotify4Message(boolean hasNewNotify) {
        SharedPreferences sharedPreferences = TApplication.getContext().getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("hasNew4Message", hasNewNotify);
        editor.apply();
    }

    public static void setHasNewNotify4Posts(boolean hasNewNotify) {
        SharedPreferences sharedPreferences = TApplication.getContext().getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("hasNew4Posts", hasNewNotify);
        editor.apply();
    }

    /**
     * Returns true only the first time a given key is checked and stores false at once, so a
     * second call with the same key returns false. Keys live in the account-independent file.
     */
    public static boolean isFirstTime(String key) {
        SharedPreferences sharedPreferences = TApplication.getContext().getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
        boolean result = sharedPreferences.getBoolean(key, true);
        if (result) {
            sharedPreferences.edit().putBoolean(key, false).apply();
        }
        return result;
    }

    /**
     * Coordinates are stored as strings via String.valueOf and parsed back in getLocation, since
     * SharedPreferences has no double type.
     */
    public static void saveLocation(Location location, String locationCityCode) {
        SharedPreferences sharedPreferences = TApplication.getContext().getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("latitude", String.valueOf(location.getLatitude()));
        editor.putString("longitude", String.valueOf(location.getLongitude()));
        editor.putString("location_cityCode", locationCityCode);
        editor.apply();
    }

    public static String getLocationCityCode() {
        SharedPreferences sharedPreferences = TApplication.getContext().getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
        return sharedPreferences.getString("location_cityCode", null);
    }

    /**
     * Latitude alone decides whether anything was saved: without it the result is null. Otherwise
     * a Location with an empty provider name is rebuilt from both stored strings.
     */
    public static Location getLocation() {
        SharedPreferences sharedPreferences = TApplication.getContext().getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
        String latitudeStr = sharedPreferences.getString("latitude", null);
        Location location = null;
        if (latitudeStr != null) {
            location = new Location("");
            location.setLatitude(Double.valueOf(latitudeStr));
            location.setLongitude(Double.valueOf(sharedPreferences.getString("longitude", null)));
        }
        return location;
    }

    /**
     * Rebuilds a MyInfo from the same keys setMyInfo writes. Missing values fall back to defaults:
     * uid becomes MyInfo.NO_DATA_STR, gender -1, starSign 0, the three connect ints 0, and the
     * strings null.
     */
    public static MyInfo getMyInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);

        MyInfo localMyInfo = new MyInfo();
        String uid = sharedPreferences.getString("uid", MyInfo.NO_DATA_STR);
        HDUser localUser = new HDUser(
                uid,
                sharedPreferences.getString("nickname", null),
                sharedPreferences.getInt("gender", -1),
                sharedPreferences.getString("headImgUrl", null),
                sharedPreferences.getString("signature", null),
                sharedPreferences.getString("vip", null),
                sharedPreferences.getString("tags", null)
        );

        HDUserDetail localDetail = new HDUserDetail(uid,
                sharedPreferences.getString("mobile", null),
                sharedPreferences.getString("city", null),
                sharedPreferences.getString("province", null),
                sharedPreferences.getString("banner", null),
                sharedPreferences.getInt("starSign", 0),
                sharedPreferences.getString("tagsInterest", null),
                sharedPreferences.getString("tagsTaste", null)
        );
        localMyInfo.setUser(localUser);
        localMyInfo.setDetail(localDetail);
        HDUserConnect localConnect = new HDUserConnect();
        localConnect.setWeixin(sharedPreferences.getInt("content_weixin", 0));
        localConnect.setWeibo(sharedPreferences.getInt("content_weibo", 0));
        localConnect.setQq(sharedPreferences.getInt("content_qq", 0));
        localMyInfo.setConnector(localConnect);
        return localMyInfo;
    }

    /**
     * Writes only the parts that are present, so a partial MyInfo leaves earlier stored fields
     * untouched. A null string field, a gender equal to HDUser.SEX_ALL, or a starSign below 0 is
     * skipped instead of overwriting. All changes go into one apply().
     */
    public static void setMyInfo(Context context, MyInfo localMyInfo) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (localMyInfo.getUser() != null) {
            HDUser localUser = localMyInfo.getUser();
            // uid is written without a null check, unlike the other user fields.
            editor.putString("uid", localUser.getId());

            if (localUser.getNickName() != null)
                editor.putString("nickname", localUser.getNickName());
            if (localUser.getGender() != HDUser.SEX_ALL)
                editor.putInt("gender", localUser.getGender());
            if (localUser.getHeadImgURL() != null)
                editor.putString("headImgUrl", localUser.getHeadImgURL());
            if (localUser.getSignature() != null)
                editor.putString("signature", localUser.getSignature());
            if (localUser.getVip() != null)
                editor.putString("vip", localUser.getVip());
            if (localUser.getTags() != null)
                editor.putString("tags", localUser.getTags());
        }

        if (localMyInfo.getDetail() != null) {
            HDUserDetail localDetail = localMyInfo.getDetail();
            if (localDetail.getMobile() != null)
                editor.putString("mobile", localDetail.getMobile());
            if (localDetail.getCity() != null)
                editor.putString("city", localDetail.getCity());
            if (localDetail.getProvince() != null)
                editor.putString("province", localDetail.getProvince());
            if (localDetail.getBanner() != null)
                editor.putString("banner", localDetail.getBanner());
            if (localDetail.getStarSign() > -1)
                editor.putInt("starSign", localDetail.getStarSign());
            if (localDetail.getTagsInterest() != null)
                editor.putString("tagsInterest", localDetail.tagsInterest);
            if (localDetail.getTagsTaste() != null)
                editor.putString("tagsTaste", localDetail.tagsTaste);
        }

        // The three connect values are plain ints and are always written together when a connector
        // is present.
        if (localMyInfo.getConnector() != null) {
            HDUserConnect localConnect = localMyInfo.getConnector();
            editor.putInt("content_weixin", localConnect.getWeixin());
            editor.putInt("content_weibo", localConnect.getWeibo());
            editor.putInt("content_qq", localConnect.getQq());
        }

        editor.apply();
    }


    /**
     * Memory copy of the recent-search list; it is filled by setSearchHistoryList, and
     * getSearchHistoryList returns it when it is non-null.
     */
    static List<String> Search_HistoryList = null;

    /**
     * Keeps at most five recent queries, newest first. A repeated query moves to the front:
     * [a,b,c,d,e] with c gives [c,a,b,d,e]. A new query is inserted and the sixth entry dropped:
     * [a,b,c,d,e] with f gives [f,a,b,c,d,e], then index 5 is removed, leaving [f,a,b,c,d].
     */
    public static void saveSearchCondition(Context context, String query) {
        // The list returned here may be the cached object itself, so it is changed in place before
        // being saved.
        Search_HistoryList = getSearchHistoryList(context);
        int exist = Search_HistoryList.indexOf(query);
        if (exist >= 0) {
            String qs = Search_HistoryList.remove(exist);
            Search_HistoryList.add(0, qs);
        } else {
            Search_HistoryList.add(0, query);
            if (Search_HistoryList.size() > 5) {
                Search_HistoryList.remove(5);
            }
        }
        setSearchHistoryList(context, Search_HistoryList);
    }

    /**
     * 获取历史搜索列表，优先返回缓存数据
     */
    public static List<String> getSearchHistoryList(Context context) {
        if (Search_HistoryList != null)
            return Search_HistoryList;
        SharedPreferences sharedPreferences = TApplication.getContext().getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        // The empty default parses to null with Gson, which is replaced below by an empty list. A
        // list read from the file is not put into the cache here.
        String str_list = sharedPreferences.getString("SearchHistoryList", "");
        Gson gson = new Gson();
        List<String> historyList = gson.fromJson(str_list, new TypeToken<List<String>>() {
        }.getType());
        if (historyList == null) {
            historyList = new ArrayList<>();
        }
        return historyList;
    }

    /**
     * 设置历史搜索列表，同步进入缓存和本地存储
     */
    public static void setSearchHistoryList(Context context, List<String> historyList) {
        // The cache holds the caller's list object, so later changes to that list show up in reads
        // without a new save.
        Search_HistoryList = historyList;
        SharedPreferences sharedPreferences = TApplication.getContext().getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String str_list = gson.toJson(historyList);
        sharedPreferences.edit().putString("SearchHistoryList", str_list).apply();
    }

    /**
     * Each of the six counters has its own key with the "HDNotifyCounter." prefix and defaults to
     * 0.
     */
    public static HDNotifyCounter getNotifyCounter() {
        SharedPreferences sharedPreferences = TApplication.getContext().getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        HDNotifyCounter counter = new HDNotifyCounter();
        counter.setRedIcon(sharedPreferences.getInt("HDNotifyCounter.redIcon", 0));
        counter.setSys(sharedPreferences.getInt("HDNotifyCounter.sys", 0));
        counter.setFans(sharedPreferences.getInt("HDNotifyCounter.fans", 0));
        counter.setArticle(sharedPreferences.getInt("HDNotifyCounter.article", 0));
        counter.setLike(sharedPreferences.getInt("HDNotifyCounter.like", 0));
        counter.setReply(sharedPreferences.getInt("HDNotifyCounter.reply", 0));
        return counter;
    }

    /**
     * Overwrites all six counters in one apply(), mirroring the keys read by getNotifyCounter.
     */
    public static void setNotifyCounter(HDNotifyCounter counter) {
        SharedPreferences sharedPreferences = TApplication.getContext().getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("HDNotifyCounter.redIcon", counter.getRedIcon());
        editor.putInt("HDNotifyCounter.sys", counter.getSys());
        editor.putInt("HDNotifyCounter.fans", counter.getFans());
        editor.putInt("HDNotifyCounter.article", counter.getArticle());
        editor.putInt("HDNotifyCounter.like", counter.getLike());
        editor.putInt("HDNotifyCounter.reply", counter.getReply());
        editor.apply();
    }

    /**
     * Null means not yet loaded; if the key is absent from the file, the value stays null and each
     * call reads the file again.
     */
    public static Set<String> tasteTagsCache = null;

    /**
     * The same Set reference goes into both the cache and the preference file.
     */
    public static void setTasteTags(Context context, Set<String> tasteTags) {
        tasteTagsCache = tasteTags;
        SharedPreferences sharedPreferences = context.getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putStringSet("tasteTags", tasteTags).apply();
    }

    public static Set<String> getTasteTags(Context context) {
        if (tasteTagsCache == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
            tasteTagsCache = sharedPreferences.getStringSet("tasteTags", null);
        }
        return tasteTagsCache;
    }

    /**
     * Null means not loaded yet, with the same re-read behavior as tasteTagsCache.
     */
    public static Set<String> interestTagsCache = null;

    public static void setInterestTags(Context context, Set<String> interestTags) {
        interestTagsCache = interestTags;
        SharedPreferences sharedPreferences = context.getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putStringSet("interestTags", interestTags).apply();
    }

    public static Set<String> getInterestTags(Context context) {
        if (interestTagsCache == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
            interestTagsCache = sharedPreferences.getStringSet("interestTags", null);
        }
        return interestTagsCache;
    }

    /**
     * Part of the preference key in isShowIntroduction, so raising it makes the introduction show
     * once more under a fresh key.
     */
    public static final int INTRODUCTION_VERSION = 3;

    /**
     * With INTRODUCTION_VERSION 3 the key is "showIntroduction3". It returns true once and then
     * stores false, like isFirstTime.
     */
    public static boolean isShowIntroduction(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
        String key = "showIntroduction" + INTRODUCTION_VERSION;
        boolean result = sharedPreferences.getBoolean(key, true);
        if (result) {
            sharedPreferences.edit().putBoolean(key, false).apply();
        }
        return result;
    }

    /**
     * The key is prefixed with the current app version code, so a URL saved under one version code
     * is not returned once the code changes. An empty string means none was stored.
     */
    public static String getCurrentPatchUrl(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
        String key = CommonMethod.getAppVersionCode() + "_patchUrl";
        return sharedPreferences.getString(key, "");
    }

    public static void setCurrentPatchUrl(Context context, String url) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
        String key = CommonMethod.getAppVersionCode() + "_patchUrl";
        sharedPreferences.edit().putString(key, url).apply();
    }

    /**
     * Cached city id, loaded on first getCityId and kept in step by setCity.
     */
    static String cityId = null;

    public static String getCityId(Context context) {
        if (cityId == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
            cityId = sharedPreferences.getString("cityId", null);
        }
        return cityId;
    }

    /**
     * Resolves the cached id against the city map from ConfigManager, so the result depends on
     * that map already holding the id.
     */
    public static City getCity(Context context) {
        String cityId = getCityId(context);
        Map<String, City> cityMap = ConfigManager.get().getCityMap();
        return cityMap.get(cityId);
    }

    /**
     * Writes only when the new id differs from the current one (TextUtils.equals treats two nulls
     * as equal). The cache and the file are then updated together.
     */
    public static void setCity(Context context, City city) {
        if (!TextUtils.equals(getCityId(context), city.getId())) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
            cityId = city.getId();
            sharedPreferences.edit().putString("cityId", city.getId()).apply();
        }
    }

    /**
     * Null until first loaded from the account-independent file, and replaced by each set call.
     */
    static String lastTimeSuggestUserNickName = null;

    public static String getLastTimeSuggestUserNickName(Context context) {
        if (lastTimeSuggestUserNickName == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
            lastTimeSuggestUserNickName = sharedPreferences.getString("lastTimeSuggestUserNickName", null);
        }
        return lastTimeSuggestUserNickName;
    }

    public static void setLastTimeSuggestUserNickName(Context context, String nikeName) {
        lastTimeSuggestUserNickName = nikeName;
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME_ACCOUNT_INDEPENDENT, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("lastTimeSuggestUserNickName", nikeName).apply();
    }

    static {
        // 模拟器上使用固定的位置
        if (TextUtils.equals(Build.MANUFACTURER, "Genymotion")) {
            // When the class loads on a device whose manufacturer string is "Genymotion", this
            // fixed location and city code are written to the file, overwriting any stored
            // location.
            String cityID = "010";//北京
            double FAKE_LAT = 39.998318;
            double FAKE_LNG = 116.47772;
            Location location = new Location("");
            location.setLatitude(FAKE_LAT);
            location.setLongitude(FAKE_LNG);

            saveLocation(location, cityID);
        }
    }

}
