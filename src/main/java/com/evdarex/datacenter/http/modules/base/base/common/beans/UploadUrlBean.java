package com.evdarex.datacenter.http.modules.base.base.common.beans;

/**
 * Where to put a file: the url its bytes go to (good for one upload) and the path it then has on
 * the file server.
 */
public class UploadUrlBean {
    private String url;
    private String path;

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }
}
