package com.dalvevo.android.internal.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a player as the SDK server returns it. toString is its JSON, which ESdkProperties
 * stores and the game reads (authorization, player_id).
 */
public class ESDKUser {
    @SerializedName("player_id") private String playerId;
    @SerializedName("authorization") private String authorization;
    @SerializedName("username") private String username;
    @SerializedName("password") private String password;
    @SerializedName("email") private String email;
    @SerializedName("phone") private String phone;
    @SerializedName("login_count") private int loginCount;
    @SerializedName("time_update") private long timeUpdate;

    public String getPlayerId() {
        return playerId;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public void setTimeUpdate(long timeUpdate) {
        this.timeUpdate = timeUpdate;
    }

    /**
     * Stores a new password, as set by a quick play update.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
