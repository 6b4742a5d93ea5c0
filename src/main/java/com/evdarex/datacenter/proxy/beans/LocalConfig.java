/*
 * Groups settings for the app and the outside services it uses: a channel code, a server config
 * address, the server config itself, one nested holder per service with its ids or keys, and
 * switches for third-party login and sharing. No field has validation or a default, so unset
 * objects read as null, unset switches as false and the int app id as 0. Most parts have setters,
 * but phoneAuth, nui, the fields nested in them and apiUrl in LocalWeChatConfig have only getters.
 */
package com.evdarex.datacenter.proxy.beans;

import com.evdarex.datacenter.http.modules.beans.serverconfig.ServerConfigBean;

public class LocalConfig {

    private String channelCode;

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getChannelCode() {
        return channelCode;
    }


    /**
     * Stored next to serverConfig, but this class neither fetches from this address nor links the
     * two fields.
     */
    private String serverConfigUrl;
    public void setServerConfigUrl(String serverConfigUrl) {
        this.serverConfigUrl = serverConfigUrl;
    }

    public String getServerConfigUrl() {
        return serverConfigUrl;
    }

    /**
     * Stored as given; nothing here checks that it matches serverConfigUrl.
     */
    private ServerConfigBean serverConfig;
    public void setServerConfig(ServerConfigBean serverConfig) {
        this.serverConfig = serverConfig;
    }

    public ServerConfigBean getServerConfig() {
        return serverConfig;
    }

    private LocalBuglyConfig bugly;
    public void setBugly(LocalBuglyConfig bugly) {
        this.bugly = bugly;
    }

    public LocalBuglyConfig getBugly() {
        return bugly;
    }

    /**
     * Holds a single string app id, which is null until setAppId is called.
     */
    public static class LocalBuglyConfig {
        private String appId;
        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }
    }

    private LocalTIMSdkConfig timsdk;
    public void setTimsdk(LocalTIMSdkConfig timsdk) {
        this.timsdk = timsdk;
    }

    public LocalTIMSdkConfig getTimsdk() {
        return timsdk;
    }

    /**
     * Unlike the other service holders, this app id is an int, so it reads as 0 when never set.
     */
    public static class LocalTIMSdkConfig {
        private int appId;
        public void setAppId(int appId) {
            this.appId = appId;
        }

        public int getAppId() {
            return appId;
        }
    }

    private LocalAgoraConfig agora;
    public void setAgora(LocalAgoraConfig agora) {
        this.agora = agora;
    }

    public LocalAgoraConfig getAgora() {
        return agora;
    }

    public static class LocalAgoraConfig{
        private String appId;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }
    }

    private LocalUmengConfig umeng;
    public void setUmeng(LocalUmengConfig umeng) {
        this.umeng = umeng;
    }

    public LocalUmengConfig getUmeng() {
        return umeng;
    }

    /**
     * Carries an app key and its own channel string, kept apart from the top-level channelCode.
     */
    public static class LocalUmengConfig{
        private String appkey;
        private String channel;

        public void setAppkey(String appkey) {
            this.appkey = appkey;
        }

        public String getAppkey() {
            return appkey;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getChannel() {
            return channel;
        }
    }

    private LocalBaiDuMapConfig baiDuMap;
    public void setBaiDuMap(LocalBaiDuMapConfig baiDuMap) {
        this.baiDuMap = baiDuMap;
    }

    public LocalBaiDuMapConfig getBaiDuMap() {
        return baiDuMap;
    }

    public static class LocalBaiDuMapConfig {
        private String apiKey;
        public void setApiKey(String apiKey) {
            this.apiKey = apiKey;
        }

        public String getApiKey() {
            return apiKey;
        }
    }

    private LocalWeChatConfig weChat;
    public void setWeChat(LocalWeChatConfig weChat) {
        this.weChat = weChat;
    }

    public LocalWeChatConfig getWeChat() {
        return weChat;
    }

    public static class LocalWeChatConfig {
        private String appId;
        private String appSecret;
        /** Base URL of WeChat's open platform API (sns/oauth2/...); null for WeChat's own. */
        private String apiUrl;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppSecret(String appSecret) {
            this.appSecret = appSecret;
        }

        public String getAppSecret() {
            return appSecret;
        }

        /**
         * There is no setter for apiUrl, so users of this class can only read it.
         */
        public String getApiUrl() {
            return apiUrl;
        }
    }

    private LocalQQConfig qq;
    public void setQq(LocalQQConfig qq) {
        this.qq = qq;
    }

    public LocalQQConfig getQq() {
        return qq;
    }

    /**
     * Holds only an app id, with no secret field as LocalWeChatConfig has.
     */
    public static class LocalQQConfig {
        private String appId;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }
    }

    /**
     * Reads false until setEnableThirdLogin(true) is called, and enableThirdShare below behaves
     * the same way.
     */
    private boolean enableThirdLogin;

    public void setEnableThirdLogin(boolean enable) {
        enableThirdLogin = enable;
    }

    public boolean getEnableThirdLogin() {
        return enableThirdLogin;
    }

    private boolean enableThirdShare;

    public void setEnableThirdShare(boolean enable) {
        enableThirdShare = enable;
    }

    public boolean getEnableThirdShare() {
        return enableThirdShare;
    }

    /**
     * Has only a getter, so no method here can assign it; it reads null unless it is filled by
     * some means other than this class's methods.
     */
    private LocalPhoneAuthConfig phoneAuth;

    public LocalPhoneAuthConfig getPhoneAuth() {
        return phoneAuth;
    }

    /**
     * The one-key phone login service's secret.
     */
    public static class LocalPhoneAuthConfig {
        /**
         * Also getter-only, so it reads null unless filled from outside this class's methods.
         */
        private String appSecret;

        public String getAppSecret() {
            return appSecret;
        }
    }

    /**
     * Getter-only like phoneAuth, and none of the four strings inside it has a setter either.
     */
    private LocalNUIConfig nui;

    public LocalNUIConfig getNui() {
        return nui;
    }

    /**
     * The speech recognition service's keys.
     */
    public static class LocalNUIConfig {
        private String accessKey;
        private String accessSecret;
        private String appKey;
        /** Base URL of the speech token service (CreateToken); null for Aliyun's own. */
        private String tokenUrl;

        public String getAccessKey() {
            return accessKey;
        }

        public String getAccessSecret() {
            return accessSecret;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getTokenUrl() {
            return tokenUrl;
        }
    }
}
