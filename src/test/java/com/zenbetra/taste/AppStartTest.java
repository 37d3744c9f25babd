package com.zenbetra.taste;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.VideoView;

import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.SplashActivity;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TLocationManager;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.VideoIntroductionActivity;
import com.zenbetra.taste.app.model.City;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, the introduction on the first run, the main screen, and the stored city. */
public class AppStartTest extends AppTestBase {

    /**
     * What a new app process has: Robolectric keeps the app's statics across the tests of one JVM,
     * so the cached city id, the activity counter and the started location are reset.
     */
    static void newProcess() throws Exception {
        Field cityId = TSharedPreferences.class.getDeclaredField("cityId");
        cityId.setAccessible(true);
        cityId.set(null, null);
        TApplication.ACTIVITY_COUNTER = 0;
        TLocationManager.getInstance().stop();
    }

    /** The host LocationManager that TLocationManager reads (that of the application it was made with). */
    private static LocationManager host() {
        Context context = ReflectionHelpers.getField(TLocationManager.getInstance(), "context");
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The host's network fix; a device's location SDK puts the city code in its extras. */
    static void locate(double lat, double lng, String cityCode) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("citycode", cityCode);
        fix.setExtras(extras);
        shadowOf(host()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(host()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** Leaves no fix, no started location and the default city for the tests that follow. */
    static void leave() throws Exception {
        newProcess();
        shadowOf(host()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        shadowOf(host()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        TSharedPreferences.setCity(RuntimeEnvironment.getApplication(), City.getDefaultCity());
    }

    @After
    public void tearDown() throws Exception {
        leave();
    }

    @Test
    public void firstRunShowsTheIntroductionAndStoresTheLocatedCityLaterRunsGoStraightToMain() throws Exception {
        newProcess();
        locate(31.23, 121.47, "021");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ConfigManager.get().getCityMap().containsKey("021")); // the server's city list
        later(2500);
        assertEquals("021", TSharedPreferences.getCityId(splash));
        assertEquals("上海", TSharedPreferences.getCity(splash).getName());
        assertTrue(splash.isFinishing());
        VideoIntroductionActivity intro = next(splash, VideoIntroductionActivity.class);
        VideoView video = (VideoView) intro.findViewById(R.id.video_view);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        later(1000);
        next(intro, MainActivity.class);

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        later(2500);
        next(again, MainActivity.class);
        assertEquals("021", TSharedPreferences.getCityId(again));
    }

    @Test
    public void aLocatedCityOutsideTheListStoresTheDefaultCity() throws Exception {
        newProcess();
        locate(30.27, 120.15, "0571");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ConfigManager.get().getCityMap().containsKey("021"));
        later(2500);
        assertEquals("0571", TSharedPreferences.getLocationCityCode());
        assertEquals(City.getDefaultCity().getId(), TSharedPreferences.getCityId(splash));
    }
}
