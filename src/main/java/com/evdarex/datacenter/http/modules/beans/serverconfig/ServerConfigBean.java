package com.evdarex.datacenter.http.modules.beans.serverconfig;

/**
 * Where the server is (api and push addresses) and the newest app version. The app ships one in
 * its config and refreshes it from the server config url.
 */
public class ServerConfigBean {
    private String apiUrl;
    private String mqttUrl;
    private AndroidBean android;

    public String getApiUrl() {
        return apiUrl;
    }

    public String getMqttUrl() {
        return mqttUrl;
    }

    public AndroidBean getAndroid() {
        return android;
    }
}
