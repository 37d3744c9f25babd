/*
 * Holds one city's configuration as an untyped Gson JsonObject, with the city ID and an integer
 * config version, exposed through getters only.
 */
package com.zenbetra.taste.components.rpc.http.model;

import com.google.gson.JsonObject;

/**
 * 城市配置信息封装
 */
public class HDCityConfig {

    private int configVersion;
    private String cityID;
    private JsonObject config;

    public String getCityID() {
        return cityID;
    }

    public JsonObject getConfig() {
        return config;
    }

    public int getConfigVersion() {
        return configVersion;
    }
}
