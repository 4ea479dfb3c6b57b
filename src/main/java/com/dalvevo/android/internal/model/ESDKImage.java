package com.dalvevo.android.internal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One promotion image of the app config: its path, title and the link opened on a tap.
 */
public class ESDKImage implements Serializable {
    @SerializedName("image") private String image;
    @SerializedName("title") private String title;
    @SerializedName("click_url") private String clickUrl;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    /**
     * A copy of this image with another path, so the config's own image stays as it was read.
     */
    ESDKImage withImage(String image) {
        ESDKImage copy = new ESDKImage();
        copy.image = image;
        copy.title = title;
        copy.clickUrl = clickUrl;
        return copy;
    }
}
