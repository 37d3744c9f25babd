/*
 * Shows the channel-specific splash images with an animation, then uses two delayed tasks on the
 * inherited handler. At 1.5 s, if no city is stored yet, it stores the city matching the location
 * code (or the default city) and requests the city config. At 2.5 s, it opens either the
 * introduction or the main activity and finishes. The closed flag, set in onDestroy, keeps the
 * second task from navigating once the activity is gone.
 */
package com.zenbetra.taste.app;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zenbetra.taste.ChannelConfigManager;
import com.zenbetra.taste.CityConfigManager;
import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.model.City;

public class SplashActivity extends TBaseActivity {

    private int retryTime = 0;
    @AutoInjector.ViewInject(R.id.background)
    private ImageView background;
    @AutoInjector.ViewInject(R.id.channel)
    private ImageView channel;
    @AutoInjector.ViewInject(R.id.image)
    private ImageView image;

    private long waitingTime = 2000l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash, false);
        ChannelConfigManager.ChannelConfigs configs = ChannelConfigManager.getChannelConfigs();
        image.setImageResource(configs.getSplashIconRes());
        background.setImageResource(configs.getSplashBackgroundRes());
        channel.setImageResource(configs.getSplashChannelIconRes());
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash);
        // Keeps the image at the animation's end state rather than snapping back when the
        // animation finishes.
        animation.setFillAfter(true);
        image.startAnimation(animation);

        Log.i("SplashActivity", "deviceInfo:" + getDeviceInfo());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Starts the location manager before scheduling. The delayed city task reads the stored
        // location city code later, giving the lookup 1.5 s to run first.
        TLocationManager.getInstance().start();
        boolean showIntroduction = TSharedPreferences.isShowIntroduction(this);
        startActivityDelayed(showIntroduction);
    }

    private String getDeviceInfo() {
        // Joins labelled Build fields into one newline-separated string, with no trailing newline
        // after the last entry. It is used only for the log line in onCreate.
        StringBuffer sb = new StringBuffer();
        sb.append("主板：" + Build.BOARD).append("\n");
        sb.append("系统启动程序版本号：" + Build.BOOTLOADER).append("\n");
        sb.append("系统定制商：" + Build.BRAND).append("\n");
        sb.append("cpu指令集：" + Build.CPU_ABI).append("\n");
        sb.append("cpu指令集2" + Build.CPU_ABI2).append("\n");
        sb.append("设置参数：" + Build.DEVICE).append("\n");
        sb.append("显示屏参数：" + Build.DISPLAY).append("\n");
        sb.append("无线电固件版本：" + Build.getRadioVersion()).append("\n");
        sb.append("硬件识别码：" + Build.FINGERPRINT).append("\n");
        sb.append("硬件名称：" + Build.HARDWARE).append("\n");
        sb.append("HOST:" + Build.HOST).append("\n");
        sb.append("修订版本列表：" + Build.ID).append("\n");
        sb.append("硬件制造商：" + Build.MANUFACTURER).append("\n");
        sb.append("型号：" + Build.MODEL).append("\n");
        sb.append("硬件序列号：" + Build.SERIAL).append("\n");
        sb.append("手机制造商：" + Build.PRODUCT).append("\n");
        sb.append("描述Build的标签：" + Build.TAGS).append("\n");
        sb.append("TIME:" + Build.TIME).append("\n");
        sb.append("builder类型：" + Build.TYPE).append("\n");
        sb.append("USER:" + Build.USER);
        return sb.toString();
    }

    public void startActivityDelayed(final boolean showIntroduction) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs only when no city id is stored yet, so a city the user already chose is
                // never overwritten.
                if (TSharedPreferences.getCityId(SplashActivity.this) == null) {
                    String locationCityCode = TSharedPreferences.getLocationCityCode();
                    City city = ConfigManager.get().getCityMap().get(locationCityCode);
                    // Falls back to the default city when the location code has no entry in the
                    // config map or the entry's id is empty.
                    if (city == null || TextUtils.isEmpty(city.getId())) {
                        TSharedPreferences.setCity(SplashActivity.this, City.getDefaultCity());
                    } else {
                        TSharedPreferences.setCity(SplashActivity.this, city);
                    }
                    CityConfigManager.get().getConfigFromServer();
                }
            }
        }, 1500l);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable is not removed from the handler in onDestroy, so this check is what
                // stops navigation after the activity is destroyed.
                if (!closed) {
                    if (showIntroduction) {
                        TActivityNavigation.startIntroductionActivity(SplashActivity.this);
                        // Finishing removes the splash screen from the back stack, so pressing
                        // back from the next screen does not return here.
                        finish();
                    } else {
                        TActivityNavigation.startMainActivity(SplashActivity.this);
                        finish();
                    }
                }
            }
        }, 2500l);
    }

    private boolean closed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closed = true;
    }


}
