package com.zenbetra.taste.app.model;

import java.io.Serializable;

/**
 * A city the app serves, as listed in the VALID_CITY_LIST config. The id is the city's phone area
 * code, e.g. "010" for Beijing.
 */
public class City implements Serializable {

    private String id;
    private String name;

    public City(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Beijing, used until the user or the location picks a city.
     */
    public static City getDefaultCity() {
        return new City("010", "北京");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
