package com.evdarex.datacenter.http.modules.business.voice.room.common;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigColumnBean;

import io.reactivex.Single;

/**
 * What every kind of voice room shares.
 */
public final class Api {
    private static final String PATH = "business/voice/room/common/";

    private Api() {
    }

    /**
     * The room columns and their topics.
     */
    public static Single<ConfigColumnBean> configColumn() {
        return HttpClient.getInstance().post(PATH + "configColumn", ConfigColumnBean.class);
    }
}
