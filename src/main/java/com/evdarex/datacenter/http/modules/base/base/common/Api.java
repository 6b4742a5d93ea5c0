/*
 * Each call posts to the shared client under the base/base/common/ path, passes parameters as
 * name, value pairs and returns the answer's data as the named bean type.
 */
package com.evdarex.datacenter.http.modules.base.base.common;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.base.common.beans.config.ConfigBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.BannersBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.TimeBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.UploadUrlBean;

import io.reactivex.Single;

/**
 * The server's settings for the app, and its clock.
 */
public final class Api {
    private static final String PATH = "base/base/common/";

    private Api() {
    }

    public static Single<ConfigBean> config() {
        // No parameters, so the request body is an empty JSON object.
        return HttpClient.getInstance().post(PATH + "config", ConfigBean.class);
    }

    public static Single<TimeBean> time() {
        return HttpClient.getInstance().post(PATH + "time", TimeBean.class);
    }

    /**
     * Asks where to upload a file.
     */
    public static Single<UploadUrlBean> uploadUrl(String fileName) {
        // The answer gives the url the bytes go to, for example through HttpClient.upload, and the
        // path the file has afterwards on the file server.
        return HttpClient.getInstance().post(PATH + "uploadUrl", UploadUrlBean.class, "fileName", fileName);
    }

    /**
     * @param position 0 the room home, 1 the world page
     */
    public static Single<BannersBean> banners(int position) {
        return HttpClient.getInstance().post(PATH + "banners", BannersBean.class, "position", position);
    }
}
