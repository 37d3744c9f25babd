// Stand-in for AMap location 1.x com.amap.api.location.LocationManagerProxy. It reports the
// location that the host's android.location.LocationManager already has: the newest last-known
// fix of its enabled providers (GPS only after setGpsEnable(true)), once at request time and
// then every minTime ms while a listener is registered.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
    private static LocationManagerProxy instance;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> requests = new ArrayList<Runnable>();
    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
    private boolean gpsEnable = true;

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy(context);
        }
        return instance;
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    /**
     * The provider argument is ignored in this stub, which returns the newest last-known fix of
     * all enabled host providers; AMap answers for the named provider.
     */
    public AMapLocation getLastKnownLocation(String provider) {
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        for (String name : locationManager.getProviders(true)) {
            if (!gpsEnable && LocationManager.GPS_PROVIDER.equals(name)) {
                continue;
            }
            Location location;
            try {
                location = locationManager.getLastKnownLocation(name);
            } catch (SecurityException e) {
                // No location permission: the host reports nothing.
                location = null;
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best == null ? null : new AMapLocation(best);
    }

    /**
     * minDistance is ignored in this stub, which repeats the newest last-known fix every minTime
     * ms even if the device has not moved; AMap also filters updates by distance.
     */
    public void requestLocationData(final String provider, final long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                AMapLocation location = getLastKnownLocation(provider);
                if (location != null) {
                    listener.onLocationChanged(location);
                }
                if (minTime > 0 && listeners.contains(listener)) {
                    handler.postDelayed(this, minTime);
                }
            }
        };
        listeners.add(listener);
        requests.add(request);
        handler.post(request);
    }

    public void removeUpdates(AMapLocationListener listener) {
        int index;
        while ((index = listeners.indexOf(listener)) >= 0) {
            listeners.remove(index);
            handler.removeCallbacks(requests.remove(index));
        }
    }

    public void destroy() {
        for (Runnable request : requests) {
            handler.removeCallbacks(request);
        }
        requests.clear();
        listeners.clear();
        synchronized (LocationManagerProxy.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
