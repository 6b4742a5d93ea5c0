package com.evdarex.datacenter.http.modules.base.base.common;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.base.common.beans.config.ConfigBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.TimeBean;

import io.reactivex.Single;

/**
 * The server's settings for the app, and its clock.
 */
public final class Api {
    private static final String PATH = "base/base/common/";

    private Api() {
    }

    public static Single<ConfigBean> config() {
        return HttpClient.getInstance().post(PATH + "config", ConfigBean.class);
    }

    public static Single<TimeBean> time() {
        return HttpClient.getInstance().post(PATH + "time", TimeBean.class);
    }
}
