/*
 * Sets up process-wide services when the app starts and hands them out through static getters that
 * reach the single instance via getApp(). onCreate restores the saved uid, token and profile,
 * loads an already-downloaded hot-fix patch, installs an HTTP response cache and registers itself
 * for activity lifecycle callbacks. Those callbacks count started activities, and when the count
 * rises from zero onAppWeakUp refreshes server config. After that refresh, checkNuwaPatch
 * downloads a new patch for the next launch. quit wipes local data and the session, and restart
 * finishes the tracked activities and opens the splash screen.
 */
package com.zenbetra.taste.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import zenbetra.com.pictureservice.PictureService;
import zenbetra.com.pictureservice.fresco.PictureFrescoSupport;
import zenbetra.com.pictureservice.fresco.TFresco;

import cn.jiajixin.nuwa.Nuwa;

import com.alexbbb.uploadservice.UploadService;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zenbetra.base.app.ChasingApplication;
import com.zenbetra.base.connection.http.DownloadRequest;
import com.zenbetra.taste.CityConfigManager;
import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.app.model.MyInfo;
import com.zenbetra.taste.components.TMessageCenter;
import com.zenbetra.taste.components.datebase.DataBaseHelper;
import com.zenbetra.taste.components.push.PushManager;
import com.zenbetra.taste.components.rpc.tcp.TCPConnectionManager;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.util.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TApplication extends ChasingApplication implements Application.ActivityLifecycleCallbacks {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    public static final String WB_APP_KEY = "YOUR_WB_APP_KEY";

    /**
     * Holds activities passed to addActivity until removeActivity drops them; restart finishes
     * each one listed. Nothing in this class adds to it, so it holds only what addActivity calls
     * put in.
     */
    private static List<Activity> listActivity = new ArrayList<>();

    /**
     * A server timestamp (systemTime) and the local clock when it was taken (localTime). Both
     * start at the local clock, so before setSystemTime is called getSystemTime returns plain
     * local time.
     */
    private static long systemTime = System.currentTimeMillis();
    private static long localTime = System.currentTimeMillis();

    private String locationCityId = null;
    private static String uId;
    private static String token;
    private MyInfo myInfo;

    private


    TMessageCenter messageCenter;
    private EventBus eventBus;
    private RequestQueue requestQueue;
    private PictureService pictureService;

    /**
     * Number of activities between onStart and onStop; a rise from 0 to 1 marks the app coming to
     * the foreground.
     */
    public static int ACTIVITY_COUNTER = 0;

    @Override
    public void onCreate() {
        // Start time for the two elapsed-time log lines below.
        long time = System.currentTimeMillis();
        Log.i("TApplication", "onCreate start" + time);

        super.onCreate();

        initNuwa();

        // Restores the session saved by an earlier run; getToken also reloads the token later
        // whenever the cached one is empty.
        uId = TSharedPreferences.getUid(this);
        token = TSharedPreferences.getToken(this);
        myInfo = TSharedPreferences.getMyInfo(this);

        Log.i("TApplication", "onCreate time1:" + (System.currentTimeMillis() - time));

        PushManager.init(this);

        UploadService.NAMESPACE = "com.zenbetra.taste";

        // Placeholder and error images both use the default drawable; these static TFresco
        // defaults are set before the picture service is created.
        TFresco.sPlaceholderDrawable = getContext().getResources().getDrawable(R.drawable.app_image_default);
        TFresco.sErrorDrawable = getContext().getResources().getDrawable(R.drawable.app_image_default);
        pictureService = PictureFrescoSupport.getService(this);

        // A failure to resolve or install the cache directory is only printed, and the app then
        // runs without an HTTP response cache.
        try {
            File httpCacheDir = new File(StorageUtils.getAvailableHttpCacheDir(this));
            // 10 * 1024 * 1024 = 10,485,760 bytes, the size cap for the cache directory.
            long httpCacheSize = 10 * 1024 * 1024;
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        messageCenter = new TMessageCenter();


        startStrictModeAndCrashHandler();

        regThirdParty();


        // Registered last, so the start counting that triggers onAppWeakUp begins only after every
        // service above exists.
        registerActivityLifecycleCallbacks(this);

        Log.i("TApplication", "onCreate time2:" + (System.currentTimeMillis() - time));
    }

    /**
     * Loads the hot-fix patch for this version code at startup. The config key and file name both
     * embed the version code; for version 42 it reads ANDROID_HOTFIX_PATCH_42 and loads
     * patch42.jar, so a patch never carries over to another version. Any exception is logged and
     * startup continues without a patch.
     */
    private void initNuwa() {
        try {
            Nuwa.init(this);
            String patchFile = getPatchFileName(this);
            String key = "ANDROID_HOTFIX_PATCH_" + CommonMethod.getAppVersionCode();
            final String patchUrl = ConfigManager.get().get(key);
            // Only a patch whose download from this very URL completed is loaded, not a stale one.
            if (!TextUtils.isEmpty(patchUrl) && TextUtils.equals(TSharedPreferences.getCurrentPatchUrl(this), patchUrl)) {
                Nuwa.loadPatch(this, patchFile);
            }
        } catch (Exception e) {
            Log.e("TApplication", "initNuwa error", e);
        }
    }

    /**
     * Starts a download when the config's patch URL differs from the one recorded as downloaded,
     * or when a URL is set but its file is missing. The recorded URL changes only in the success
     * listener, so initNuwa loads a file only after a completed download; an error leaves the old
     * URL, and the next wake-up tries again.
     */
    private void checkNuwaPatch() {
        try {
            String key = "ANDROID_HOTFIX_PATCH_" + CommonMethod.getAppVersionCode();
            final String patchUrl = ConfigManager.get().get(key);
            String patchFile = getPatchFileName(getContext());
            if (!TextUtils.equals(TSharedPreferences.getCurrentPatchUrl(getContext()), patchUrl)
                    || (!TextUtils.isEmpty(patchUrl) && !new File(patchFile).exists())) {
                DownloadRequest downloadRequest = new DownloadRequest(patchUrl, patchFile, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // Recording this URL is what lets initNuwa load the file on the next
                        // launch.
                        TSharedPreferences.setCurrentPatchUrl(ChasingApplication.getContext(), patchUrl);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                getRequestQueue().add(downloadRequest);
            }
        } catch (Exception e) {
            Log.e("TApplication", "checkNuwaPatch error", e);
        }
    }

    /**
     * Builds <private 'patch' dir>/patch<versionCode>.jar, creating the directory first; if
     * creation throws, the trace is printed and the same path is still returned.
     */
    public static String getPatchFileName(Context context) {
        File dir = context.getDir("patch", Context.MODE_PRIVATE);
        String name = dir.getAbsolutePath();
        try {
            mkdir(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        name += "/patch" + CommonMethod.getAppVersionCode() + ".jar";
        return name;
    }

    public static void mkdir(String dirName) throws IOException {
        File dirFile = new File(dirName);
        // Creates the directory and any missing parents when the path is absent or is not a
        // directory.
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
            dirFile.mkdirs();
        }
    }

    private IWXAPI wxApi;
    private IWeiboShareAPI wbShareApi;

    /**
     * Creates the WX client and registers it under WX_APP_ID, then creates the WB share client
     * with WB_APP_KEY; the static getters return these instances.
     */
    private void regThirdParty() {
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
        wbShareApi = WeiboShareSDK.createWeiboAPI(this, WB_APP_KEY);
    }

    public static IWXAPI getWxApi() {
        return getApp().wxApi;
    }

    public static IWeiboShareAPI getWbShareApi() {
        return getApp().wbShareApi;
    }


    /**
     * Only in a debug build, sets thread and VM StrictMode policies that log violations;
     * detectAll() enables every check, which includes the narrower detect calls listed before it.
     */
    private void startStrictModeAndCrashHandler() {
        boolean isDebug = CommonMethod.isDebug(this);
        if (isDebug) {
            Log.i("TApplication", "App run in strict mode");
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .detectAll()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .detectAll()
                    .build());
        }
    }

    /**
     * Signs out. The 'taste' preferences are cleared and the database helper dropped only when the
     * database file existed, but the in-memory uid, token and profile are cleared in every case;
     * setToken also writes the null token to preferences.
     */
    public static void quit(boolean restart) {
        File file = TApplication.getContext().getDatabasePath("meetin5.db");
        if (file.exists()) {
            file.delete();
            DataBaseHelper.setDataBaseHelperNull();
            SharedPreferences sharedPreferences = TApplication.getContext().getSharedPreferences("taste", Context.MODE_PRIVATE);
            sharedPreferences.edit().clear().apply();
        }
        setuId(null);
        setToken(null);
        setMyInfo(null);

        if (restart) {
            restart();
        }
    }

    /**
     * While no value is held, falls back to the saved city code; TLocationManager sets this on
     * each successful fix.
     */
    public String getLocationCityId() {
        if (locationCityId == null) {
            locationCityId = TSharedPreferences.getLocationCityCode();
        }
        return locationCityId;
    }

    public void setLocationCityId(String locationCityId) {
        this.locationCityId = locationCityId;
    }

    /**
     * Finishes every tracked activity, then opens the splash screen from the application context.
     */
    public static void restart() {
        for (Activity activity : getActivities()) {
            activity.finish();
        }
        TActivityNavigation.startSplashActivity(getContext());
    }

    public static void removeActivity(Activity activity) {
        listActivity.remove(activity);
    }

    public static void addActivity(Activity activity) {
        listActivity.add(activity);
    }

    public static List<Activity> getActivities() {
        return listActivity;
    }

    /**
     * Created on the first call and kept on the application instance, so every caller shares one
     * bus.
     */
    public static EventBus getEventBus() {
        if (getApp().eventBus == null) {
            getApp().eventBus = new EventBus();
        }
        return getApp().eventBus;
    }

    /**
     * One Volley queue for the process, also used by checkNuwaPatch for patch downloads.
     */
    public static RequestQueue getRequestQueue() {
        if (getApp().requestQueue == null) {
            getApp().requestQueue = Volley.newRequestQueue(getContext());
        }
        return getApp().requestQueue;
    }

    /**
     * Normally already set by onCreate; rebuilt here only if it is null.
     */
    public static PictureService getPictureService() {
        if (getApp().pictureService == null) {
            getApp().pictureService = PictureFrescoSupport.getService(getApp());
        }
        return getApp().pictureService;
    }

    private TCPConnectionManager connectionManager;

    /**
     * The one connection to the message (TCP) server that TCPConnectionOp sends through; made on
     * first use, opened by its connect().
     */
    public static TCPConnectionManager getConnectionManager() {
        if (getApp().connectionManager == null) {
            getApp().connectionManager = new TCPConnectionManager();
        }
        return getApp().connectionManager;
    }

    public static String getuId() {
        return uId;
    }

    /**
     * Unlike setToken, this changes only the in-memory uid; nothing is persisted.
     */
    public static void setuId(String uId) {
        TApplication.uId = uId;
    }

    public static String getToken() {
        // A null or empty cached token is reloaded from preferences on each call.
        if (TextUtils.isEmpty(token)) {
            token = TSharedPreferences.getToken(getContext());
        }

        return token;
    }

    public static void setToken(String token) {
        TApplication.token = token;
        TSharedPreferences.setToken(getContext(), token);
    }

    public static MyInfo getMyInfo() {
        return getApp().myInfo;
    }

    public static void setMyInfo(MyInfo myInfo) {
        getApp().myInfo = myInfo;
    }

    /**
     * Records a server timestamp with the local clock at that moment. Example:
     * setSystemTime(1000000) when the local clock reads 400000; 5000 ms later getSystemTime
     * returns 405000 - 400000 + 1000000 = 1005000.
     */
    public static void setSystemTime(long st) {
        systemTime = st;
        localTime = System.currentTimeMillis();
    }

    public static long getSystemTime() {
        return System.currentTimeMillis() - localTime + systemTime;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The wake-up runs only on the 0 to 1 transition: at launch, or on the first start after
        // every activity has stopped.
        if (ACTIVITY_COUNTER == 0) {
            onAppWeakUp();
        }
        ACTIVITY_COUNTER++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        ACTIVITY_COUNTER--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Refreshes the global and city configs; the patch check waits for the global config's
     * afterUpdate so it reads the newest patch URL.
     */
    public void onAppWeakUp() {
        Log.i("TBaseActivity", "onAppWeakUp");
        ConfigManager.get().getConfigFromServer(new ConfigManager.UpdateListener() {
            @Override
            public void afterUpdate() {
                checkNuwaPatch();
            }
        });
        CityConfigManager.get().getConfigFromServer();
        Log.i("TBaseActivity", "onAppWeakUp end");
    }

    public static TApplication getApp() {
        // Casts the context held by ChasingApplication to this class; every static getter above
        // reaches instance state through this.
        return (TApplication) ChasingApplication.getContext();
    }
}
