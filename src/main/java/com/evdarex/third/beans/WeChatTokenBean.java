package com.evdarex.third.beans;

import com.google.gson.annotations.SerializedName;

/**
 * What WeChat answers when a login code is exchanged for an access token
 * (sns/oauth2/access_token).
 */
public class WeChatTokenBean {
    @SerializedName("access_token")
    private String accessToken;
    /** Lifetime of the token in seconds. */
    @SerializedName("expires_in")
    private long expiresIn;
    @SerializedName("refresh_token")
    private String refreshToken;
    private String openid;
    private String scope;
    /** Only given when the app is bound to a WeChat open platform account. */
    private String unionid;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
