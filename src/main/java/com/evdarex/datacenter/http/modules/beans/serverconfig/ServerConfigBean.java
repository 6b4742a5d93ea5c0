package com.evdarex.datacenter.http.modules.beans.serverconfig;

/**
 * Where the server is (api and push addresses) and the newest app version. The app ships one in
 * its config and refreshes it from the server config url.
 */
public class ServerConfigBean {
    private String apiUrl;
    private String mqttUrl;
    private AndroidBean android;
    private DataBean data;

    public String getApiUrl() {
        return apiUrl;
    }

    public String getMqttUrl() {
        return mqttUrl;
    }

    public AndroidBean getAndroid() {
        return android;
    }

    /**
     * The app's settings in the config; empty ones when the config has none.
     */
    public DataBean getData() {
        return data != null ? data : new DataBean();
    }

    /**
     * Settings of the app: the anchor sign-up page (empty: no sign-up).
     */
    public static class DataBean {
        private String anchorApply;

        public String getAnchorApply() {
            return anchorApply;
        }
    }
}
