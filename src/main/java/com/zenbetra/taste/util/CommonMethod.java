package com.zenbetra.taste.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.model.MyInfo;
import com.zenbetra.taste.components.rpc.http.model.HDLoginResult;
import com.zenbetra.taste.components.umeng.Umeng;
import com.zenbetra.taste.ui.dialog.LoadingDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.Pattern;

public class CommonMethod {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private static Handler mainHandler;

    public static void showToast(int resId) {
        showToast(TApplication.getContext().getString(resId));
    }

    /**
     * Short toast on the application context. Calls from other threads are passed to the main
     * thread.
     */
    public static void showToast(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(TApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showDialog(LoadingDialog dialog) {
        if (dialog != null) {
            dialog.showLoading();
        }
    }

    public static void dismissDialog(LoadingDialog dialog) {
        if (dialog != null && dialog.isLoadingShowing()) {
            dialog.closeLoading();
        }
    }

    /**
     * The versionCode of the installed package, 0 if it cannot be read.
     */
    public static int getAppVersionCode() {
        Context context = TApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getChannel() {
        return Umeng.getUmengChannel();
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getPhoneId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * Eleven digits starting with 1 and a second digit from 3 to 9.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isWXAppInstalledAndSupported(Context context) {
        IWXAPI api = TApplication.getWxApi();
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void dial(Context context, String tel) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Stores a login: uid, token and user info, in memory and in the preferences. Returns true
     * when another account was signed in before; its local data is then dropped and the caller
     * restarts the app.
     */
    public static boolean saveRegData(HDLoginResult data, Context context) {
        String uid = data.getUser() != null ? data.getUser().getId() : null;
        String lastUid = TSharedPreferences.getUid(context);
        boolean needRestart = !TextUtils.isEmpty(lastUid) && !TextUtils.equals(lastUid, uid);
        if (needRestart) {
            TApplication.quit(false);
        }
        MyInfo myInfo = new MyInfo(data);
        TApplication.setuId(uid);
        TApplication.setToken(data.getToken());
        TApplication.setMyInfo(myInfo);
        TSharedPreferences.setMyInfo(context, myInfo);
        return needRestart;
    }

    public static void setTextColor(TextView tv, boolean selected, int selectedColor, int normalColor) {
        tv.setTextColor(selected ? selectedColor : normalColor);
    }

    /**
     * m * n, computed exactly on the decimal strings.
     */
    public static String bigDecimal_m_multiply_n(String m, String n) {
        return new BigDecimal(m).multiply(new BigDecimal(n)).toPlainString();
    }

    /**
     * m - n, computed exactly on the decimal strings.
     */
    public static String bigDecimal_m_subtract_n(String m, String n) {
        return new BigDecimal(m).subtract(new BigDecimal(n)).toPlainString();
    }

    /**
     * Calls a method declared by clazz on obj, private ones included. Returns its result, or null
     * when the call fails.
     */
    public static Object executeMethod(Object obj, Class<?> clazz, String methodName, Class<?>[] paramTypes,
                                       Object[] args) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(obj, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The extension of the URL's path without query or fragment, e.g. "jpg" for
     * "http://h/a/b.jpg?x=1"; "" when there is none.
     */
    public static String parseSuffix(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int slash = path.lastIndexOf('/');
        int scheme = path.indexOf("://");
        if (scheme >= 0 && path.indexOf('/', scheme + 3) < 0) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        if (dot <= slash || dot == path.length() - 1) {
            return "";
        }
        return path.substring(dot + 1);
    }

    public static String getMimeTypeFromExtension(String extension) {
        String ext = extension == null ? "" : extension.toLowerCase(Locale.US);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mimeType == null) {
            if ("css".equals(ext)) {
                mimeType = "text/css";
            } else if ("js".equals(ext)) {
                mimeType = "application/javascript";
            }
        }
        return mimeType;
    }
}
