// Stand-in for AMap location 1.x com.amap.api.location.AMapLocation: an android.location.Location
// with AMap's extras. The city code (a telephone area code such as "010") comes from AMap's
// servers, which this host has not got: as AMap 1.x's getExtras() carries it under "citycode",
// it is read from the host fix's extras under that key, else it stays null.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
    private String cityCode;
    private final AMapLocException exception = new AMapLocException();

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
        if (location.getExtras() != null) {
            cityCode = location.getExtras().getString("citycode");
        }
    }

    public String getCityCode() {
        return cityCode;
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
