/*
 * Holds the configuration for all cities as one Gson JsonObject plus an integer version, exposed
 * only through getters.
 */
package com.zenbetra.taste.components.rpc.http.model;

import com.google.gson.JsonObject;

/**
 * 所有城市配置文件信息
 */
public class HDConfig {

    private int configVersion;
    private JsonObject config;

    public JsonObject getConfig() {
        return config;
    }

    public int getConfigVersion() {
        return configVersion;
    }

}
