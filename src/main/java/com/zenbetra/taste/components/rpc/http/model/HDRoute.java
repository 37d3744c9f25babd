/*
 * Holds routing data: the REST and IM server entries, a JSON config object and its int version,
 * exposed through getters only.
 */
package com.zenbetra.taste.components.rpc.http.model;

import com.google.gson.JsonObject;

public class HDRoute {
    private HDRestServer restserver;
    private HDIMServer imserver;
    private JsonObject config;
    /**
     * Holds 0 until set, and config stays null.
     */
    private int configVersion;

    public HDRestServer getRestserver() {
        return restserver;
    }

    public HDIMServer getImserver() {
        return imserver;
    }

    public JsonObject getConfig() {
        return config;
    }

    public int getConfigVersion() {
        return configVersion;
    }
}
