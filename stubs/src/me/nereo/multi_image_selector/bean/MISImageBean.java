// Stand-in for multi-image-selector's me.nereo.multi_image_selector.bean.MISImageBean: one image
// (file path) and whether it is selected. Serializable, so lists of it travel in intents.
package me.nereo.multi_image_selector.bean;

import java.io.Serializable;

public class MISImageBean implements Serializable {
    public String path;
    public boolean isChecked;

    public MISImageBean(String path, boolean isChecked) {
        this.path = path;
        this.isChecked = isChecked;
    }
}
