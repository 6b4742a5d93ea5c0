package com.evdarex.third;

/**
 * The app ids and secret that {@link Third#init(Config)} needs, and where WeChat's API is.
 */
public class Config {
    private String weChatAppId;
    private String weChatAppSecret;
    private String qqAppId;
    /** Base URL of WeChat's open platform API; null for WeChat's own. */
    private String weChatApiUrl;

    public String getWeChatAppId() {
        return weChatAppId;
    }

    public void setWeChatAppId(String weChatAppId) {
        this.weChatAppId = weChatAppId;
    }

    /**
     * Sent with the login code when it is exchanged for a WeChat access token.
     */
    public String getWeChatAppSecret() {
        return weChatAppSecret;
    }

    public void setWeChatAppSecret(String weChatAppSecret) {
        this.weChatAppSecret = weChatAppSecret;
    }

    public String getWeChatApiUrl() {
        return weChatApiUrl;
    }

    public void setWeChatApiUrl(String weChatApiUrl) {
        this.weChatApiUrl = weChatApiUrl;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public void setQqAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }
}
