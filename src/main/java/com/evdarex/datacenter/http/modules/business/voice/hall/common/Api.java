package com.evdarex.datacenter.http.modules.business.voice.hall.common;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

import io.reactivex.Single;

/**
 * The voice hall's settings.
 */
public final class Api {
    private static final String PATH = "business/voice/hall/common/";

    private Api() {
    }

    public static Single<ConfigBean> config() {
        return HttpClient.getInstance().post(PATH + "config", ConfigBean.class);
    }
}
