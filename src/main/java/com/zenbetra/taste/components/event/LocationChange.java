/*
 * Event wrapping an AMapLocation from the AMap location library; unlike the other wrappers here,
 * its value can be replaced after construction through the setter.
 */
package com.zenbetra.taste.components.event;

import com.amap.api.location.AMapLocation;

public class LocationChange {

    private AMapLocation amapLocation;

    public LocationChange(AMapLocation amapLocation) {
        this.amapLocation = amapLocation;
    }

    public AMapLocation getAmapLocation() {
        return amapLocation;
    }

    public void setAmapLocation(AMapLocation amapLocation) {
        this.amapLocation = amapLocation;
    }
}
