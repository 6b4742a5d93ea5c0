package com.evdarex.third.beans;

import com.google.gson.annotations.SerializedName;

/**
 * What a QQ login answers with.
 */
public class QQTokenBean {
    private String openid;
    @SerializedName("access_token")
    private String accessToken;
    /** Lifetime of the token in seconds; the answer gives a number, read here as text. */
    @SerializedName("expires_in")
    private String expiresIn;

    public String getOpenid() {
        return openid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }
}
