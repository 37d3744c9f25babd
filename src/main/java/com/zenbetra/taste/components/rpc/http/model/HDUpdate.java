package com.zenbetra.taste.components.rpc.http.model;

/**
 * Payload of code 8888: where the new version is and what it brings.
 */
public class HDUpdate {

    private String url;
    private String feature;

    public String getUrl() {
        return url;
    }

    public String getFeature() {
        return feature;
    }
}
