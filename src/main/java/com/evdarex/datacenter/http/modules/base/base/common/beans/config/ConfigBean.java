package com.evdarex.datacenter.http.modules.base.base.common.beans.config;

/**
 * Where files the server names by relative path are.
 */
public class ConfigBean {
    private String fileServerUrl;

    public String getFileServerUrl() {
        return fileServerUrl;
    }
}
