/*
 * Event carrying one City in a public field, set on construction.
 */
package com.zenbetra.taste.components.event;

import com.zenbetra.taste.app.model.City;

public class CityChange {

    public City city;

    public CityChange(City city) {
        this.city = city;
    }
}
