package com.evdarex.datacenter.http.modules.base.base.common.beans.config;

/**
 * Where files the server names by relative path are.
 */
public class ConfigBean {
    private String fileServerUrl;
    /** Whether the home page shows the task centre button. */
    private boolean showUserTaskBtn;
    /** Whether the home page shows the red-packet balance button. */
    private boolean showRedPacketBtn;

    public String getFileServerUrl() {
        return fileServerUrl;
    }

    /** The page that explains the wealth and charm levels; may be empty. */
    private String levelExplain;

    public String getLevelExplain() {
        return levelExplain;
    }

    public boolean getShowUserTaskBtn() {
        return showUserTaskBtn;
    }

    public boolean getShowRedPacketBtn() {
        return showRedPacketBtn;
    }

    /** The small world's rules page; may be empty. */
    private String smallWorldNorm;

    public String getSmallWorldNorm() {
        return smallWorldNorm;
    }
}
