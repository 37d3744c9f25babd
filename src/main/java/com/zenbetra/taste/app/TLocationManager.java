/*
 * Wraps the AMap location client in a lazily built singleton. start requests network fixes. Each
 * successful fix updates the application's city id, saves the position and city to preferences and
 * posts a LocationChange event on the app bus. stop releases the client, getLastLocation merges
 * the client's last fix with the saved position, and two static helpers measure distance between
 * coordinates.
 */
package com.zenbetra.taste.app;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.zenbetra.taste.R;
import com.zenbetra.taste.components.event.LocationChange;
import com.zenbetra.taste.util.CommonMethod;

public class TLocationManager {

    private String TAG = TLocationManager.class.getSimpleName();

    /**
     * Equatorial radius in metres, used by GetDistance.
     */
    private final static double EARTH_RADIUS = 6378137.0;

    private Context context;

    private LocationManagerProxy mLocationManagerProxy;

    /**
     * Minimum interval between updates, 60 * 1000 = 60,000 ms, passed to requestLocationData.
     */
    private static long minTime = 60 * 1000;

    /**
     * Holder idiom: the instance is built, with the application context, the first time
     * getInstance touches this class.
     */
    private static class LocationManagerHolder {
        private static TLocationManager locationManager = new TLocationManager(TApplication.getContext());
    }

    private TLocationManager(Context context) {
        this.context = context;
    }

    public static TLocationManager getInstance() {
        return LocationManagerHolder.locationManager;
    }

    /**
     * Does nothing once started, so repeated calls never register the listener twice; GPS is
     * disabled and only the "lbs" provider is requested.
     */
    public void start() {
        if (mLocationManagerProxy == null) {
            mLocationManagerProxy = LocationManagerProxy.getInstance(context);
            mLocationManagerProxy.setGpsEnable(false);
            mLocationManagerProxy.requestLocationData("lbs", minTime, 15, listener);
        }
    }

    /**
     * Can be called when not started; clearing the proxy lets a later start build a fresh one.
     */
    public void stop() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(listener);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
    }

    /**
     * Never returns null: with no last fix an empty AMapLocation is used. A position of exactly
     * 0,0 counts as unknown and is replaced by the saved location when one exists; otherwise 0,0
     * is returned.
     */
    public static Location getLastLocation(Context context) {
        AMapLocation lastLocation = LocationManagerProxy.getInstance(context).getLastKnownLocation("lbs");
        if (lastLocation == null) {
            lastLocation = new AMapLocation("");
        }

        if (lastLocation.getLatitude() == 0 && lastLocation.getLongitude() == 0) {
            Location location = TSharedPreferences.getLocation();
            if (location != null) {
                lastLocation.setLatitude(location.getLatitude());
                lastLocation.setLongitude(location.getLongitude());
            }
        }

        return lastLocation;
    }

    AMapLocationListener listener = new AMapLocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onLocationChanged(Location location) {}

        @Override
        public void onLocationChanged(AMapLocation lastLocation) {
            if (lastLocation == null) {
                return;
            }
            Log.d(TAG,"onLocationChanged:"+lastLocation.getAMapException().getErrorCode());
            // Error code 22 only shows a network-error toast; the fix is accepted only when the
            // error code is 0.
            if (lastLocation.getAMapException().getErrorCode() == 22) {
                CommonMethod.showToast(R.string.net_error);
            }

            if(lastLocation != null && lastLocation.getAMapException().getErrorCode() == 0) {
                Log.d(TAG, "update lastLocation.getLatitude():" + lastLocation.getLatitude() + "  lastLocation.getLongitude():" + lastLocation.getLongitude() + " lastLocation.getAccuracy():" +lastLocation.getAccuracy() + " lastLocation.getCityCode():" + lastLocation.getCityCode());
                // City id, saved location and event all come from the same fix, and the event is
                // posted last, after application state and preferences are updated.
                TApplication.getApp().setLocationCityId(lastLocation.getCityCode());
                TSharedPreferences.saveLocation(lastLocation,lastLocation.getCityCode());
                TApplication.getEventBus().post(new LocationChange(lastLocation));
            }
        }
    };

    /**
     * Degrees to radians.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 计算两个经纬度之间的距离
     * @return 距离（公里）
     */
    public static double GetDistance(double lon1, double lat1,
                                     double lon2, double lat2) {
        // Haversine distance on a sphere of EARTH_RADIUS metres, divided by 1000 for kilometres;
        // arguments are longitude first. Example: two equator points one degree of longitude apart
        // give b = 0.017453 rad, s = 0.017453 × 6378137 ≈ 111319 m, so about 111.32 km.
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lon1) - rad(lon2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        return s / 1000;
    }

    /**
     * 计算两个点的距离
     */
    public static float calculateLineDistance(double lat1,double lon1,double lat2,double lon2) {
        // Takes latitude first, the reverse of GetDistance, and returns the AMapUtils result in
        // metres rather than kilometres.
        LatLng latlngStart = new LatLng(lat1, lon1);
        LatLng latlngEnd = new LatLng(lat2, lon2);
        return AMapUtils.calculateLineDistance(latlngStart,latlngEnd);
    }

}
