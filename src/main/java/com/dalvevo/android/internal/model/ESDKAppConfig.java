/*
 * Holds the app configuration that Gson fills from the JSON of the app/config request and exposes
 * it through getters. The icon, logo and promote image getters join stored relative paths to
 * NetworkEndPoint's resource URL. That URL is read on each call, so the esdk.server property in
 * effect at call time decides the host. The other getters return the stored values unchanged.
 */
package com.dalvevo.android.internal.model;

import com.dalvevo.android.internal.network.NetworkEndPoint;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the app config. JSON keys are "setting_NN"; fields whose use is not known keep the
 * key's number as their name. A boolean whose key is absent from the JSON stays false.
 */
public class ESDKAppConfig implements Serializable {
    @SerializedName("setting_09") private String icon;
    @SerializedName("setting_10") private String logo;
    @SerializedName("setting_11") private String version;
    @SerializedName("setting_01") private boolean formalAuthEnable;
    @SerializedName("setting_02") private boolean facebookAuthEnable;
    @SerializedName("setting_03") private boolean googleAuthEnable;
    @SerializedName("setting_04") private boolean quickPlayEnable;
    @SerializedName("setting_05") private boolean setting05;
    @SerializedName("setting_06") private boolean setting06;
    @SerializedName("setting_07") private boolean forceUpdated;
    @SerializedName("setting_12") private String name;
    @SerializedName("setting_13") private String storeUrl;
    @SerializedName("setting_14") private String forceUpdateUrl;
    @SerializedName("setting_19") private String supportUrl;
    @SerializedName("setting_15") private List<ESDKImage> promoteImages;
    @SerializedName("setting_16") private String mopubAdUnitId;
    @SerializedName("setting_17") private String facebookAppId;
    @SerializedName("setting_22") private boolean webRegisterEnable;
    @SerializedName("setting_20") private String setting20;
    @SerializedName("setting_21") private String setting21;
    @SerializedName("setting_23") private String webRegisterUrl;

    public String getIcon() {
        // Joins the two by string concatenation. With the default base, an icon of "a.png" becomes
        // the base followed by "upload/image/a.png". An icon absent from the JSON yields the
        // resource URL followed by "null", not null.
        return NetworkEndPoint.getRESOURCE_URL() + icon;
    }

    public String getLogo() {
        return NetworkEndPoint.getRESOURCE_URL() + logo;
    }

    public String getVersion() {
        return version;
    }

    public boolean isFormalAuthEnable() {
        return formalAuthEnable;
    }

    public boolean isFacebookAuthEnable() {
        return facebookAuthEnable;
    }

    public boolean isGoogleAuthEnable() {
        return googleAuthEnable;
    }

    public boolean isForceUpdated() {
        return forceUpdated;
    }

    public String getForceUpdateUrl() {
        return forceUpdateUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public boolean isQuickPlayEnable() {
        return quickPlayEnable;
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

            // An empty JSON array yields an empty list, and the result keeps the order in which
            // Gson read the array.
            for (ESDKImage image: this.promoteImages) {
                res.add(image.withImage(NetworkEndPoint.getRESOURCE_URL() + image.getImage()));
            }
        }

        return res;
    }

    public String getWebRegisterUrl() {
        return webRegisterUrl;
    }

    public boolean isWebRegisterEnable() {
        return webRegisterEnable;
    }

    public String getMopubAdUnitId() {
        return mopubAdUnitId;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    @Override
    public String toString() {
        // A new Gson writes the raw stored fields under their setting_NN keys, so icon, logo and
        // image paths appear without the resource prefix the getters add.
        return new Gson().toJson(this);
    }
}
