package com.dalvevo.android.internal.model;

import com.dalvevo.android.internal.network.NetworkEndPoint;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the app config. JSON keys are "setting_NN", and several fields keep the key's
 * number as their name. A boolean whose key is absent from the JSON stays false.
 */
public class ESDKAppConfig implements Serializable {
    @SerializedName("setting_09") private String icon;
    @SerializedName("setting_10") private String logo;
    @SerializedName("setting_11") private String version;
    @SerializedName("setting_01") private boolean setting01;
    @SerializedName("setting_02") private boolean setting02;
    @SerializedName("setting_03") private boolean setting03;
    @SerializedName("setting_04") private boolean setting04;
    @SerializedName("setting_05") private boolean setting05;
    @SerializedName("setting_06") private boolean setting06;
    @SerializedName("setting_07") private boolean setting07;
    @SerializedName("setting_12") private String name;
    @SerializedName("setting_13") private String storeUrl;
    @SerializedName("setting_14") private String forceUpdateUrl;
    @SerializedName("setting_19") private String supportUrl;
    @SerializedName("setting_15") private List<ESDKImage> promoteImages;
    @SerializedName("setting_16") private String mopubAdUnitId;
    @SerializedName("setting_17") private String facebookAppId;
    @SerializedName("setting_22") private boolean setting22;
    @SerializedName("setting_20") private String setting20;
    @SerializedName("setting_21") private String setting21;
    @SerializedName("setting_23") private String setting23;

    /**
     * Prefixes the resource path, e.g. icon "a.png" gives getBASE_URL() + "upload/image/a.png". A
     * null icon is concatenated as the text "null".
     */
    public String getIcon() {
        return NetworkEndPoint.getRESOURCE_URL() + icon;
    }

    public String getLogo() {
        return NetworkEndPoint.getRESOURCE_URL() + logo;
    }

    public String getVersion() {
        return version;
    }

    public boolean isFormalAuthEnable() {
        return setting01;
    }

    public boolean isFacebookAuthEnable() {
        return setting02;
    }

    public boolean isGoogleAuthEnable() {
        return setting03;
    }

    /**
     * Reads setting_07, not a field named for force update.
     */
    public boolean isForceUpdated() {
        return setting07;
    }

    public String getForceUpdateUrl() {
        return forceUpdateUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    /**
     * Reads setting_04.
     */
    public boolean isQuickPlayEnable() {
        return setting04;
    }

    public boolean isSetting05() {
        return setting05;
    }

    public boolean isSetting06() {
        return setting06;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null, not an empty list, when setting_15 was absent. Otherwise it returns a new list
     * holding copies of the ESDKImage objects, each given the resource URL prefix.
     */
    public List<ESDKImage> getPromoteImages() {
        List<ESDKImage> res = null;

        if (this.promoteImages != null) {
            res = new ArrayList<>();

            for (ESDKImage image: this.promoteImages) {
                res.add(image.withImage(NetworkEndPoint.getRESOURCE_URL() + image.getImage()));
            }
        }

        return res;
    }

    public String getSetting23() {
        return setting23;
    }

    public boolean isSetting22() {
        return setting22;
    }

    public String getMopubAdUnitId() {
        return mopubAdUnitId;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    /**
     * Serialises the raw fields under their "setting_NN" keys, so icon, logo and image paths
     * appear without the URL prefix.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
