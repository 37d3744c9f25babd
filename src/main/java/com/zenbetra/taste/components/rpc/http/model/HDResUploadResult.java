package com.zenbetra.taste.components.rpc.http.model;

/**
 * Reply of an image upload: the address of the stored image.
 */
public class HDResUploadResult {

    private String imgURL;

    public String getImgURL() {
        return imgURL;
    }
}
